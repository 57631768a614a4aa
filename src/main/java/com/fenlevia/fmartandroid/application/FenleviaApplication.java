package com.fenlevia.fmartandroid.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.Environment;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.helper.FSLoginAdapterImpl;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The manifest's application. Registers the app with WeChat and hands the login adaptor to
 * AlinkLoginBusiness, so every AlinkLoginBusiness login/isLogin/logout goes through
 * FSLoginAdapterImpl (and so through Fog).
 */
public class FenleviaApplication extends Application {

    private static final String TAG = "FenleviaApplication";

    /**
     * The application context, set in onCreate. Null before the application is created.
     */
    public static Context mContext;

    private static FenleviaApplication instance;

    /**
     * WeChat API registered with Constants.WX_APP_ID; WXEntryActivity hands WeChat's answers to it.
     */
    public IWXAPI mWxApi;

    public static FenleviaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        registerToWX();
        initLogin();
    }

    private void registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        mWxApi.registerApp(Constants.WX_APP_ID);
    }

    /**
     * init must come before the adaptor is used: it gives the adaptor the context it reads the
     * stored session with.
     */
    private void initLogin() {
        FSLoginAdapterImpl adaptor = new FSLoginAdapterImpl();
        adaptor.init(this, Environment.ONLINE, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "login adaptor ready");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "login adaptor init failed: " + code + " " + msg);
            }
        });
        AlinkLoginBusiness.getInstance().setLoginAdaptor(adaptor);
    }
}
