// Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project from its callers; it does not sign in itself.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * authorize starts the Weibo app's sign-in screen (ACTION_AUTH) for a result with REQUEST_CODE;
 * authorizeCallBack turns that screen's answer into the listener call: RESULT_OK with a string extra
 * uid (and access_token, refresh_token, expires_in) -> onSuccess; RESULT_OK without uid -> onFailure
 * (extras error_code, error_description); anything else -> cancel.
 */
public class SsoHandler {
    public static final String ACTION_AUTH = "com.sina.weibo.sdk.AUTH";
    public static final int REQUEST_CODE = 32973;

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(WbAuthListener listener) {
        mListener = listener;
        try {
            mActivity.startActivityForResult(new Intent(ACTION_AUTH), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null) {
            mListener.cancel();
        } else if (extras.getString("uid") == null) {
            mListener.onFailure(new WbConnectErrorMessage(extras.getString("error_code"), extras.getString("error_description")));
        } else {
            mListener.onSuccess(new Oauth2AccessToken(extras));
        }
    }
}
