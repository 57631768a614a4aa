// Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project from its callers; it does not sign in itself.
package com.sina.weibo.sdk.auth;

/** Outcome of a Weibo sign-in. */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
