/*
 * Wraps okhttp3 calls for the Fog API. Each public method builds a Request (GET with query
 * parameters, plain GET, POST or PUT) and adds a bearer token header when a token is given. send
 * then enqueues the request on the one shared client. okhttp runs the call off the main thread,
 * and send and failure post the outcome to the main looper, so FogCallBack methods run on the main
 * thread. Failures are normalised into JSON holding "message", with code -1 for network errors.
 */
package io.synevia.sdk.fog.httputils;

import android.os.Handler;
import android.os.Looper;

import io.synevia.sdk.fog.callback.FogCallBack;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the Fog requests with okhttp3 and hands the outcome to the FogCallBack on the main thread.
 * The token, when given, travels in the header "Authorization: Bearer <token>".
 */
public class HttpSendParam {

    /**
     * A single static client, so every instance of this class shares one connection pool and
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public void doHttpGet(String url, Map<String, Object> params, FogCallBack fogcallback) {
        // The overloads without a token delegate with null, which makes request skip the
        // Authorization header.
        doHttpGet(url, params, fogcallback, null);
    }

    public void doHttpGet(String url, Map<String, Object> params, FogCallBack fogcallback, String token) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Values are stringified, so {"page": 2} becomes ?page=2 and a null value is sent as
            // the text null.
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        send(request(builder.build().toString(), token).get().build(), fogcallback);
    }

    public void doHttpGetNoParams(String url, FogCallBack fogcallback) {
        doHttpGetNoParams(url, fogcallback, null);
    }

    public void doHttpGetNoParams(String url, FogCallBack fogcallback, String token) {
        send(request(url, token).get().build(), fogcallback);
    }

    public void doHttpPost(String url, RequestBody body, FogCallBack fogcallback) {
        doHttpPost(url, body, fogcallback, null);
    }

    public void doHttpPost(String url, RequestBody body, FogCallBack fogcallback, String token) {
        send(request(url, token).post(body).build(), fogcallback);
    }

    public void doHttpPut(String url, RequestBody body, FogCallBack fogcallback) {
        doHttpPut(url, body, fogcallback, null);
    }

    public void doHttpPut(String url, RequestBody body, FogCallBack fogcallback, String token) {
        send(request(url, token).put(body).build(), fogcallback);
    }

    private Request.Builder request(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            // A header call, so this replaces any Authorization value already on the builder.
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    private void send(Request request, final FogCallBack fogcallback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null; String.valueOf turns that into the text "null" so
                // messageJson still gets a string.
                failure(fogcallback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on okhttp's thread before posting, because the body can be consumed only
                // once and must not be read on the main thread.
                final String body = response.body().string();
                final int code = response.code();
                if (response.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fogcallback.onSuccess(body);
                        }
                    });
                } else {
                    // An empty error body becomes "HTTP 404" for a 404, so the callback never
                    // receives an empty message.
                    failure(fogcallback, code, body.length() > 0 ? body : "HTTP " + code);
                }
            }
        });
    }

    private void failure(final FogCallBack fogcallback, final int code, String text) {
        final String result = messageJson(text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fogcallback.onFailure(code, result);
            }
        });
    }

    /**
     * A reply body that is already JSON holding "message" is passed on as it is; any other text
     * is wrapped as {"message": text}.
     */
    private String messageJson(String text) {
        try {
            // A body such as {"message":"bad code"} is passed through unchanged; {"error":"x"} has
            // no "message" key and gets wrapped.
            if (new JSONObject(text).has("message")) {
                return text;
            }
        } catch (JSONException e) {
            // not JSON: wrapped below
        }
        try {
            // Wraps plain text, so "HTTP 500" becomes {"message":"HTTP 500"}.
            return new JSONObject().put("message", text).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
