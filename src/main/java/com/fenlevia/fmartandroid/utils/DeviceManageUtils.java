package com.fenlevia.fmartandroid.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.listener.GetStatusCallBack;

/**
 * Changes a device's status through the device cloud.
 */
public class DeviceManageUtils {

    private static final String TAG = "DeviceManageUtils";

    /**
     * Device-cloud method that sets status properties.
     */
    private static final String METHOD_SET_STATUS = "mtop.openalink.app.core.device.set.status";

    /**
     * Sets the properties in propsJson on the device uuid. propsJson maps property names to
     * {"value": "..."}, e.g. {"Pause":{"value": "1"}}; several properties may be set at once. The
     * request carries the params uuid and setParams (that object). The callback runs on the main
     * thread.
     */
    public static void setStatus(Context context, String uuid, String propsJson, final GetStatusCallBack callBack) {
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(buildRequest(uuid, propsJson), new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                callBack.onSuccess(transitoryRequest, transitoryResponse);
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                callBack.onFailure(transitoryRequest, aError);
            }
        });
    }

    /**
     * Same request as setStatus; the outcome is only logged. The new status reaches the screens
     * through the device-status push.
     */
    public static void setStatusNoCallBack(Context context, String uuid, String propsJson) {
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(buildRequest(uuid, propsJson), new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Log.d(TAG, "set status done: " + transitoryRequest.getParams());
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.d(TAG, "set status failed: " + aError.getMsg());
            }
        });
    }

    private static TransitoryRequest buildRequest(String uuid, String propsJson) {
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod(METHOD_SET_STATUS);
        transitoryRequest.putParam("uuid", uuid);
        transitoryRequest.putParam("setParams", JSON.parseObject(propsJson));
        return transitoryRequest;
    }
}
