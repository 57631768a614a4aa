/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

/**
 * The answer to a TransitoryRequest: data is the reply's "data" as parsed (JSONObject, JSONArray
 * or String).
 */
public class TransitoryResponse {

    public Object data;
}
