package com.fenlevia.fmartandroid;

import android.content.Context;
import android.os.Looper;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.helper.FSLoginAdapterImpl;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.helper.Configuration;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the stubs/ cloud server and runs the main looper while the app's requests to it
 * are under way.
 */
public final class Cloud {
    /** The seeded robots (stubs/data/cloud.json): uuid and the QR key printed on each. */
    public static final String R1 = "8D4F2A61C93B4E7DA1F0B25C6E7A9011", R1_QR = "FLV-R1-7K3Q9X";
    public static final String S2 = "3B7E90D2F4A84C1B9E6D05A7C2F18342", S2_QR = "FLV-S2-4M8T2W";
    public static final String OFFLINE = "A15C6E3D8B2F4907B3D1E8C46F0A5573", OFFLINE_QR = "FLV-R1-2H6P5N";

    private static final AtomicInteger PHONES = new AtomicInteger();

    private Cloud() {
    }

    public static void start() {
        CloudServer.start();
    }

    /** Runs the action while the server drops the requests to this path unanswered, as a broken connection does. */
    public static void dropping(String path, Runnable action) {
        HttpServer server = server();
        server.createContext(path, HttpExchange::close);
        try {
            action.run();
        } finally {
            server.removeContext(path);
        }
    }

    /** Runs the action while the server holds each device-cloud request for this method for millis before it answers. */
    public static void delaying(String method, long millis, Runnable action) {
        HttpServer server = server();
        Method serve;
        try {
            serve = CloudServer.class.getDeclaredMethod("serve", HttpExchange.class);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
        serve.setAccessible(true);
        server.createContext("/alink", ex -> {
            String body;
            try (Scanner s = new Scanner(ex.getRequestBody(), "UTF-8")) {
                body = s.useDelimiter("\\A").next();
            }
            try {
                if (body.contains("\"" + method + "\"")) {
                    Thread.sleep(millis);
                }
                ex.setStreams(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), null);
                serve.invoke(null, ex);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IOException(e);
            }
        });
        try {
            action.run();
        } finally {
            server.removeContext("/alink");
        }
    }

    private static HttpServer server() {
        try {
            Field f = CloudServer.class.getDeclaredField("server");
            f.setAccessible(true);
            return (HttpServer) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock) until done holds, or fails after about 10 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for about 300 ms of real time, so that replies under way land. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Advances the main looper's clock, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A phone number no other test has used on this server. */
    public static String newPhone() {
        return String.format("139%04d%04d", (int) (System.nanoTime() / 1000 % 10000), PHONES.incrementAndGet());
    }

    /** The newest SMS code the server "sent" to the phone (its outbox stands for the phone's inbox). */
    public static String smsCode(String phone) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Configuration.BASE_URL + "/sms?account=" + phone).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                String body = s.useDelimiter("\\A").next();
                return com.alibaba.fastjson.JSON.parseObject(body).getString("message");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Makes a new account and logs it in through the app's own login path (an SMS-code login, which creates
     * the account, as the register screen does). Returns its phone number.
     */
    public static String loginNewUser() {
        final String phone = newPhone();
        final boolean[] sent = {false};
        new Fog().getVerifyCode(phone, new FogCallBack() {
            @Override
            public void onSuccess(String body) {
                sent[0] = true;
            }

            @Override
            public void onFailure(int code, String body) {
                throw new AssertionError(body);
            }
        });
        waitFor("verify code", () -> sent[0]);
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtil sph = new SharedPrefsUtil(context);
        sph.putValue(Constants.SP_FILE, Constants.SP_USERNAME, phone);
        FSLoginAdapterImpl.setPassword(smsCode(phone));
        sph.putValue(Constants.SP_FILE, Constants.SP_LOGIN_TYPE, "1");
        final int[] result = {-1};
        AlinkLoginBusiness.getInstance().login(context, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                result[0] = 0;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor("login", () -> result[0] == 0);
        return phone;
    }

    /** A device-cloud request as the logged-in user, through the device SDK stand-in; returns its data. */
    public static Object call(String method, String... keysAndValues) {
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod(method);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.putParam(keysAndValues[i], keysAndValues[i + 1]);
        }
        final Object[] reply = new Object[1];
        final boolean[] done = {false};
        new ALinkBusinessEx().request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest r, TransitoryResponse response) {
                reply[0] = response.data;
                done[0] = true;
            }

            @Override
            public void onFailed(TransitoryRequest r, AError error) {
                reply[0] = new AssertionError(method + ": " + error.getMsg());
                done[0] = true;
            }
        });
        waitFor(method, () -> done[0]);
        if (reply[0] instanceof AssertionError) {
            throw (AssertionError) reply[0];
        }
        return reply[0];
    }

    /** Binds a robot to the logged-in user by a QR key (the robot's own, or a share key). */
    public static void bind(String qrKey) {
        call("mtop.openalink.app.core.user.scanqr", "qrKey", qrKey);
    }
}
