// Stand-in for the QQ sign-in SDK (com.tencent.tauth), written for this project from its callers; it does not sign in itself.
package com.tencent.tauth;

/** Outcome of a QQ sign-in. */
public interface IUiListener {
    /** o is a JSONObject holding the sign-in screen's answer (openid, access_token, ...). */
    void onComplete(Object o);

    void onError(UiError uiError);

    void onCancel();
}
