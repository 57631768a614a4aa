package io.synevia.sdk.fog.callback;

/**
 * Result of a Fog request. onSuccess gets the reply body; onFailure gets the HTTP code (or -1)
 * and a JSON body holding "message".
 */
public interface FogCallBack {

    void onSuccess(String message);

    void onFailure(int code, String message);
}
