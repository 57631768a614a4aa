/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.business.login;

public interface IAlinkLoginCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
