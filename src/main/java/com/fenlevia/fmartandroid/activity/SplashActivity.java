/*
 * Splash screen that decides whether the saved login can be renewed before it opens
 * MainTabActivity. onCreate reads the access token and refresh token from the "share_data"
 * preferences, and initView branches on whether the access token is present. With a token,
 * toRefreshToken sends the refresh token through Fog. Its callbacks save new tokens or wipe the
 * stored credentials, then post REFRESH_TOKEN_SUCCESS or REFRESH_TOKEN_FAIL to handler, which
 * opens MainTabActivity. Without a token, the splash waits one second and then opens
 * MainTabActivity. Each handled outcome finishes the splash so it leaves the back stack.
 */
package com.fenlevia.fmartandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.BaseBean;
import com.fenlevia.fmartandroid.entity.bean.LoginBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

public class SplashActivity extends BaseActivity {

    private LoginBean loginBean;
    private String token;
    /**
     * Message codes handled in handler's switch; the two values only need to differ from each
     * other.
     */
    private static final int REFRESH_TOKEN_SUCCESS = 100;
    private static final int REFRESH_TOKEN_FAIL = 200;
    private SharedPrefsUtil sph;
    private BaseBean baseBean;
    private String refresh_token;
    private Fog fog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //初始化Fog
        fog = new Fog();
        sph = new SharedPrefsUtil(this);
        // A missing key yields null, which sends initView down the no-token branch.
        token = sph.getValue("share_data", "mToken", null);
        refresh_token = sph.getValue("share_data", "mRefreshToken", null);
        // The token check runs once per splash: a refresh token is spent by its first use.
        initView();
    }

    private void initView() {
        if (BaseUtils.isNotNull(token)) {
            //刷新token
            toRefreshToken();
        } else {
            // This Handler is bound to the main looper because onCreate runs there; the 1000 ms
            // delay keeps the splash visible for one second.
            new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message arg0) {
                    Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                    return false;
                }
            }).sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 刷新token
     */
    private void toRefreshToken() {
        fog.refreshToken(refresh_token, new FogCallBack() {

            @Override
            public void onSuccess(String message) {
                Log.d("token_success", message);
                // The reply is first parsed as BaseBean only to read its code; the full LoginBean
                // parse happens only when the code is 0.
                baseBean = JSON.parseObject(message, BaseBean.class);
                if (baseBean.getCode() == 0) {
                    loginBean = JSON.parseObject(message, LoginBean.class);
                    sph.putValue("share_data", "mRefreshToken", loginBean.getMessage().getRefresh_token());
                    sph.putValue("share_data", "mToken", loginBean.getMessage().getToken());
                    sph.putValue("share_data", "mClientid", loginBean.getMessage().getToken());
                    // The result goes through handler instead of starting activities directly, so
                    // navigation runs on the looper the activity was created on.
                    BaseUtils.sendMessage(handler, REFRESH_TOKEN_SUCCESS, "");
                }else {
                    // A non-zero code is treated like a transport failure: the stored username,
                    // password, tokens and client id are all overwritten with null.
                    sph.putValue("share_data", "mUsername", null);
                    sph.putValue("share_data", "mPassword", null);
                    sph.putValue("share_data", "mRefreshToken", null);
                    sph.putValue("share_data", "mToken", null);
                    sph.putValue("share_data", "mClientid", null);
                    BaseUtils.sendMessage(handler, REFRESH_TOKEN_FAIL, "");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d("token_fail", message);
                sph.putValue("share_data", "mUsername", null);
                sph.putValue("share_data", "mPassword", null);
                sph.putValue("share_data", "mRefreshToken", null);
                sph.putValue("share_data", "mToken", null);
                sph.putValue("share_data", "mClientid", null);
                BaseUtils.sendMessage(handler, REFRESH_TOKEN_FAIL, "");
            }
        });
    }

    /**
     * Receives refresh results through BaseUtils.sendMessage. On failure it shows a toast and opens
     * the main tabs logged out.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TOKEN_SUCCESS:
                    // After a successful refresh the splash still stays up for 1000 ms before
                    // opening the main tabs.
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message arg0) {
                            Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                            startActivity(intent);
                            finish();
                            return false;
                        }
                    }).sendEmptyMessageDelayed(0, 1000);
                    break;
                case REFRESH_TOKEN_FAIL:
                    BaseUtils.showShortToast(SplashActivity.this, "Token失效,请重新登录");
                    // On failure the main tabs open at once, with no delay.
                    startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
                    finish();
                    break;
            }
            // Returning true marks the message as handled by this callback.
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        // Drops messages still queued on handler. The separate one-second Handlers created in
        // initView and in the success case are not cleared by this call.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
