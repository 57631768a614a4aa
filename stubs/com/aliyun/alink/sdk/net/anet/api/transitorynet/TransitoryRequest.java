/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import java.util.HashMap;
import java.util.Map;

/**
 * One device-cloud call: a method name and its parameters.
 */
public class TransitoryRequest {

    private String method;
    private Map<String, Object> params = new HashMap<>();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
