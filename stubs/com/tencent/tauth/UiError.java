// Stand-in for the QQ sign-in SDK (com.tencent.tauth), written for this project from its callers; it does not sign in itself.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
