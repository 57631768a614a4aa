/*
 * Implements the Alink login adaptor by fetching tokens from a Fog client and keeping them in the
 * "share_data" shared preferences. login picks a path from the stored "open_type": "0" (or
 * missing) sends the stored user name, the static password and the login type to getToken, and any
 * other value sends the stored open id and type to getTokenByOpenId. A reply whose code is 0 is
 * parsed again as LoginBean, and its refresh token and token are saved; the token is written under
 * both "mToken" and "mClientid". getSessionID, getUserID, getNickName and isLogin all read
 * "mClientid" through getSPH, so they yield null or false until login or init has supplied a
 * context.
 */
package com.fenlevia.fmartandroid.helper;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.Environment;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.fenlevia.fmartandroid.entity.bean.BaseBean;
import com.fenlevia.fmartandroid.entity.bean.LoginBean;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

/**
 * 用户登陆的 adapter实现类
 *
 */
public class FSLoginAdapterImpl implements IAlinkLoginAdaptor {

    private String TAG = "FS_LOG";
    /**
     * Set by login and init; getSPH needs it to be non-null to build the preferences helper.
     */
    private Context mContext;

    /**
     * Refilled from the "mUsername" preference on each name-and-password login.
     */
    private String mUserName = null;
    /**
     * The password (or SMS code) of the next name-and-password login. The login screens hand it
     * over in memory; it is never stored.
     */
    private static String mPassword = null;

    /**
     * Replaced by a new helper on every getSPH call; the login callbacks read this field when they
     * run, not when the request was sent.
     */
    SharedPrefsUtil sph;
    /**
     * One client per adapter, used by both token paths.
     */
    Fog fog = new Fog();
    /**
     * Holds the last parsed reply; both login paths and both callbacks overwrite it.
     */
    private BaseBean baseBean;
    private LoginBean loginBean;


    /**
     * 登录
     *
     * @param context
     * @param callback
     */
    @Override
    public void login(Context context, final IAlinkLoginCallback callback) {
        Log.d(TAG, "Login");
        mContext = context;
        // Rebuilds sph from the given context. This only returns early when context is null.
        if (getSPH() == false) {
            return;
        }

        // A missing key defaults to "0", so a fresh install takes the name-and-password path.
        if (sph.getValue("share_data", "open_type", "0").equals("0")) {

            mUserName = sph.getValue("share_data", "mUsername", null);
            String loginRype = sph.getValue("share_data", "login_type", "0");
            Log.d(TAG, "登陆方式：" + loginRype);
            // The password is whatever setPassword last stored, which may still be null if it was
            // never called.
            fog.getToken(mUserName, mPassword, loginRype, new FogCallBack() {
                @Override
                public void onSuccess(String msg) {
                    Log.d("login_message", "token response received");
                    // "login_type" is reset to "0" on success and on failure, so any other login
                    // type applies to one attempt only.
                    sph.putValue("share_data", "login_type", "0");
                    // The reply is parsed first just for its code: code 0 saves the tokens and
                    // reports success, and code 5, for example, reports onFailure(5, reply) with
                    // the raw reply text.
                    baseBean = JSON.parseObject(msg, BaseBean.class);
                    if (baseBean.getCode() == 0) {
                        loginBean = JSON.parseObject(msg, LoginBean.class);
                        sph.putValue("share_data", "mRefreshToken", loginBean.getMessage().getRefresh_token());
                        sph.putValue("share_data", "mToken", loginBean.getMessage().getToken());
                        // "mClientid" gets the token as well, and this key is the one that isLogin
                        // and the id and name getters read.
                        sph.putValue("share_data", "mClientid", loginBean.getMessage().getToken());
                        callback.onSuccess();
                    } else {
                        callback.onFailure(baseBean.getCode(), msg);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    sph.putValue("share_data", "login_type", "0");
                    if (callback != null) {
                        callback.onFailure(errorCode, msg);
                    }
                }
            });
        } else {
            String openId = sph.getValue("share_data", "open_id", null);
            String type = sph.getValue("share_data", "open_type", "1");
            fog.getTokenByOpenId(openId, type, new FogCallBack() {
                @Override
                public void onSuccess(String s) {
                    // Handles the reply like the name-and-password path, but leaves "login_type"
                    // as it is.
                    Log.d(TAG, "三方登陆结果 received");
                    baseBean = JSON.parseObject(s, BaseBean.class);
                    if (baseBean.getCode() == 0) {
                        loginBean = JSON.parseObject(s, LoginBean.class);
                        sph.putValue("share_data", "mRefreshToken", loginBean.getMessage().getRefresh_token());
                        sph.putValue("share_data", "mToken", loginBean.getMessage().getToken());
                        sph.putValue("share_data", "mClientid", loginBean.getMessage().getToken());
                        callback.onSuccess();
                    } else {
                        callback.onFailure(baseBean.getCode(), s);
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.d(TAG, "登陆出错=" + s);
                    if (callback != null) {
                        callback.onFailure(i, s);
                    }
                }
            });
        }
    }

    /**
     * Sets the password (or SMS code) that the next name-and-password login sends.
     */
    public static void setPassword(String password) {
        // Static, so it is shared by all instances and stays set for later logins until it is
        // replaced.
        mPassword = password;
    }

    /**
     * 登出
     *
     * @param context
     * @param callback
     */
    @Override
    public void logout(Context context, IAlinkLoginCallback callback) {

        Log.d(TAG, "logout");

        // Reports success only when the Alink singleton already says the user is logged out;
        // otherwise it fails with code 0 and an empty message. The stored tokens are not cleared
        // here.
        if (!AlinkLoginBusiness.getInstance().isLogin()) {
            Log.d("tag", "账号登出成功");
            callback.onSuccess();
        } else {
            callback.onFailure(0, "");
        }
    }

    @Override
    public String getSessionID() {

        if (getSPH() == false) {
            return null;
        }
        String str = sph.getValue("share_data", "mClientid", null);
        // Logs only whether a value exists, never the value itself.
        Log.d("getSessionID", str != null ? "<hidden>" : "null");

        return str;
    }

    @Override
    public String getUserID() {

        // Returns the same stored token as getSessionID.
        return getSPH() ? sph.getValue("share_data", "mClientid", null) : null;
    }

    @Override
    public String getNickName() {

        return getSPH() ? sph.getValue("share_data", "mClientid", null) : null;
    }

    @Override
    public String getAvatarUrl() {

        Log.d(TAG, "getAvatarUrl");

        return "";
    }

    /**
     * 是否已经登录成功
     *
     * @return
     */
    @Override
    public boolean isLogin() {

        Log.d("tag_isLogin", "isLogin");

        // True whenever a context is set and any "mClientid" value is stored; the token itself is
        // not checked.
        return getSPH() && sph.getValue("share_data", "mClientid", null) != null;
    }


    /**
     * 刷新登录时用到的信息
     *
     * @param context
     * @param refreshType
     * @param callback
     */
    @Override
    public void refreshSession(Context context, int refreshType, IAlinkLoginCallback callback) {

        Log.d(TAG, "refreshSession");

        // No refresh happens: the context and refreshType are ignored and success is reported at
        // once.
        if (callback != null) {
            callback.onSuccess();
        }
    }


    /**
     * Set through setInitResultCallback and notified by init after the callback that init
     * receives.
     */
    IAlinkLoginCallback initCallback;

    /**
     * 设置初始化结果回调接口
     *
     * @param initCallback
     */
    @Override
    public void setInitResultCallback(IAlinkLoginCallback initCallback) {
        Log.d(TAG, "setInitResultCallback");
        this.initCallback = initCallback;
    }

    /**
     * 获取账号类型
     *
     * @return "fenlevia"
     */
    @Override
    public String getAccountType() {
        Log.d(TAG, "getAccountType");
        return "fenlevia";
    }


    public void init(Context context, Environment environment, IAlinkLoginCallback prInitCallback) {
        mContext = context;
        // Stores the context first, so getters called from these callbacks can already read
        // preferences.
        prInitCallback.onSuccess();
        if (this.initCallback != null) {
            this.initCallback.onSuccess();
        }
    }

    /**
     * Builds a fresh helper from mContext on each call; false means no context has been set yet.
     */
    private boolean getSPH() {
        Log.d(TAG, "mContext == null ? " + (mContext == null));
        if (mContext != null) {
            sph = new SharedPrefsUtil(mContext);
        } else {
            return false;
        }
        return true;
    }


}
