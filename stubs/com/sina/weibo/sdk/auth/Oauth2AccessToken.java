// Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project from its callers; it does not sign in itself.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** The token the Weibo sign-in screen answered with (its extras uid, access_token, refresh_token, expires_in). */
public class Oauth2AccessToken {
    final String mUid;
    final String mToken;
    final String mRefreshToken;
    final String mExpiresIn;

    public Oauth2AccessToken(Bundle bundle) {
        mUid = bundle.getString("uid");
        mToken = bundle.getString("access_token");
        mRefreshToken = bundle.getString("refresh_token");
        mExpiresIn = bundle.getString("expires_in");
    }

    public String getUid() {
        return mUid;
    }
}
