package io.synevia.sdk.fog.helper;

import io.synevia.sdk.fog.callback.FogCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunc {

    /**
     * True when every parameter is non-null and non-empty.
     */
    public boolean checkPara(String... params) {
        for (String param : params) {
            if (param == null || param.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports illegal (missing or empty) parameters to the callback.
     */
    public void illegalCallBack(FogCallBack fogcallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("message", "illegal parameters");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fogcallback.onFailure(-1, json.toString());
    }
}
