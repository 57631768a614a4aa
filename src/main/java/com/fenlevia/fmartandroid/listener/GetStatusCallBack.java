/*
 * Gets the result of a TransitoryRequest: either its response or an AError.
 */
package com.fenlevia.fmartandroid.listener;

import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public interface GetStatusCallBack {

	void onSuccess(TransitoryRequest request, TransitoryResponse response);

	void onFailure(TransitoryRequest request, AError error);
}
