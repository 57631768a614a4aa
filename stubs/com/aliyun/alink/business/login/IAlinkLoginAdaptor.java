/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.business.login;

import android.content.Context;

/**
 * The app's login: AlinkLoginBusiness hands every login question to it.
 */
public interface IAlinkLoginAdaptor {

    void login(Context context, IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);

    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();

    void refreshSession(Context context, int refreshType, IAlinkLoginCallback callback);

    void setInitResultCallback(IAlinkLoginCallback initCallback);

    String getAccountType();
}
