package com.fenlevia.fmartandroid.utils;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

/**
 * Device-cloud queries about one device.
 */
public class DeviceUtils {

    /**
     * Outcome of getDeviceInfo: the app's status callback, under the name the callers use.
     */
    public interface GetStatusCallBack extends com.fenlevia.fmartandroid.listener.GetStatusCallBack {
    }

    /**
     * Sends the device-cloud request named method with the single param uuid, e.g. the status
     * (R.string.core_device_get_status) or the firmware info (R.string.ota_upgrade_info). The
     * callback runs on the main thread.
     */
    public static void getDeviceInfo(String method, String uuid, final GetStatusCallBack callBack) {
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod(method);
        transitoryRequest.putParam("uuid", uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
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
}
