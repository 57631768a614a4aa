// Stand-in for the QQ sign-in SDK (com.tencent.tauth), written for this project from its callers; it does not sign in itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login starts the QQ app's sign-in screen (ACTION_LOGIN, extras app_id and scope) for a result
 * with REQUEST_LOGIN; onActivityResultData turns that screen's answer into the listener call:
 * RESULT_OK with extras (openid, access_token, expires_in, ...) -> onComplete(JSONObject of the extras);
 * RESULT_OK with an extra error_code (and error_msg) -> onError; anything else -> onCancel.
 */
public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** This stand-in keeps no session, so every login goes through the sign-in screen. */
    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra("app_id", mAppId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError("QQ is not installed"));
        }
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null) {
            listener.onCancel();
        } else if (extras.containsKey("error_code")) {
            listener.onError(new UiError(extras.getString("error_msg")));
        } else {
            JSONObject json = new JSONObject();
            try {
                for (String key : extras.keySet()) {
                    json.put(key, extras.get(key));
                }
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
                return;
            }
            listener.onComplete(json);
        }
    }
}
