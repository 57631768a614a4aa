/*
 * Stand-in for the outside device-cloud SDK (com.aliyun.alink), written for this project from its
 * callers; the stand-in talks to the stubs/ cloud server.
 */
package com.aliyun.alink.business.alink;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import io.synevia.sdk.fog.helper.Configuration;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a TransitoryRequest to the server: POST BASE_URL/alink with the session id as bearer token
 * and the body {"method", "params"}. The reply {"code", "data"|"msg", "pushes"} reaches the
 * listener on the main thread; its pushes then go to EventDispatcher's listeners.
 */
public class ALinkBusinessEx {

    public interface IListener {

        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    public void request(final TransitoryRequest request, final IListener listener) {
        JSONObject body = new JSONObject();
        body.put("method", request.getMethod());
        body.put("params", request.getParams());
        Request httpRequest = new Request.Builder()
                .url(Configuration.BASE_URL + "/alink")
                .header("Authorization", "Bearer " + AlinkLoginBusiness.getInstance().getSessionID())
                .post(RequestBody.create(JSON_TYPE, body.toJSONString()))
                .build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(request, listener, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject parsed = null;
                try {
                    parsed = JSON.parseObject(text);
                } catch (Exception e) {
                    // not a JSON object: reported below
                }
                if (parsed == null) {
                    failed(request, listener, "HTTP " + response.code());
                    return;
                }
                final JSONObject reply = parsed;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.getIntValue("code") == 0) {
                            TransitoryResponse transitoryResponse = new TransitoryResponse();
                            transitoryResponse.data = reply.get("data");
                            listener.onSuccess(request, transitoryResponse);
                        } else {
                            AError error = new AError();
                            error.setMsg(reply.getString("msg"));
                            listener.onFailed(request, error);
                        }
                    }
                });
                final JSONArray pushes = reply.getJSONArray("pushes");
                if (pushes != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Object push : pushes) {
                                EventDispatcher.getInstance().dispatch(JSON.toJSONString(push));
                            }
                        }
                    });
                }
            }
        });
    }

    private void failed(final TransitoryRequest request, final IListener listener, String msg) {
        final AError error = new AError();
        error.setMsg(msg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(request, error);
            }
        });
    }
}
