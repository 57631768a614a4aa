// Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project from its callers; it does not sign in itself.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Keeps the Weibo token in the shared preferences file com_weibo_sdk_android. */
public class AccessTokenKeeper {
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("uid", token.mUid)
                .putString("access_token", token.mToken)
                .putString("refresh_token", token.mRefreshToken)
                .putString("expires_in", token.mExpiresIn)
                .apply();
    }
}
