/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.business.login;

import android.content.Context;

/**
 * Holds the login adaptor the application hands it and delegates every call to it.
 */
public class AlinkLoginBusiness {

    private static final AlinkLoginBusiness instance = new AlinkLoginBusiness();

    private IAlinkLoginAdaptor adaptor;

    public static AlinkLoginBusiness getInstance() {
        return instance;
    }

    public void setLoginAdaptor(IAlinkLoginAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    public void login(Context context, IAlinkLoginCallback callback) {
        adaptor.login(context, callback);
    }

    public boolean isLogin() {
        return adaptor.isLogin();
    }

    public void logout(Context context, IAlinkLoginCallback callback) {
        adaptor.logout(context, callback);
    }

    /**
     * The session id ALinkBusinessEx sends to the server (the adaptor's, i.e. the Fog token).
     */
    public String getSessionID() {
        return adaptor.getSessionID();
    }
}
