/*
 * Exercises Fog SDK calls that no screen makes, against the Cloud server started before each test.
 * reply and status pass each call a FogCallBack that records which branch fired, the body and, on
 * failure, the code, then wait through Cloud until an answer came; reply parses the body as JSON.
 * The first test checks code 0 for good input, HTTP 401 for a stale token and error codes for bad
 * values; the second checks that a missing parameter reaches onFailure with -1 before the call
 * returns.
 */
package com.fenlevia.fmartandroid.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlevia.fmartandroid.Cloud;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The Fog calls no screen makes: good input answers code 0, bad input an error, a missing parameter fails at once. */
@RunWith(RobolectricTestRunner.class)
public class FogCallsTest {

    /**
     * Fixed bytes sent as a base64 data URL and compared byte for byte with what the upload URL
     * serves.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Before
    public void setUp() {
        Cloud.start();
    }

    @Test
    public void goodInputAnswersCode0AndBadInputAnErrorCode() throws Exception {
        String phone = Cloud.loginNewUser();
        String token = token();
        Fog fog = new Fog();

        assertEquals(0, addFeedback("滤网", "滤网在哪里买").getIntValue("code"));
        // With token "stale" the call reaches onFailure with HTTP 401.
        assertEquals(401, status(cb -> fog.addFeedback("滤网", "滤网在哪里买", cb, "stale")));

        // Requests an SMS code so Cloud has one for this phone.
        reply(cb -> fog.getVerifyCode(phone, cb));
        String code = Cloud.smsCode(phone);
        assertEquals(0, reply(cb -> fog.checkVerifyCode(phone, code, "fmart", cb)).getIntValue("code"));
        // Any code other than the real one (000000, or 111111 if the real one is 000000) answers
        // 10000.
        assertEquals(10000, reply(cb -> fog.checkVerifyCode(phone, code.equals("000000") ? "111111" : "000000", "fmart", cb)).getIntValue("code"));

        JSONObject valid = reply(cb -> fog.checkToken(token, cb));
        assertEquals(0, valid.getIntValue("code"));
        // A valid token's message names the account's phone.
        assertEquals(phone, valid.getJSONObject("message").getString("account"));
        assertEquals(10000, reply(cb -> fog.checkToken("stale", cb)).getIntValue("code"));

        assertEquals(0, reply(cb -> fog.resetPassword("newPass88", cb, token)).getIntValue("code"));
        // After the reset with the current token, getToken with the new password and type "0"
        // succeeds.
        assertEquals(0, reply(cb -> fog.getToken(phone, "newPass88", "0", cb)).getIntValue("code"));
        assertEquals(401, status(cb -> fog.resetPassword("newPass88", cb, "stale")));

        JSONObject uploaded = reply(cb -> fog.uploadImg("data:image/png;base64," + Base64.getEncoder().encodeToString(PNG), cb));
        assertEquals(0, uploaded.getIntValue("code"));
        // The upload's message is a URL; reading it must give back the same bytes.
        try (InputStream in = new URL(uploaded.getString("message")).openStream()) {
            assertArrayEquals(PNG, readAll(in));
        }
        // A string that is not a data URL answers 10002.
        assertEquals(10002, reply(cb -> fog.uploadImg("not an image", cb)).getIntValue("code"));
    }

    @Test
    public void missingParameterFailsThroughIllegalCallBackWithoutRequest() {
        Fog fog = new Fog();
        for (Consumer<FogCallBack> call : Arrays.<Consumer<FogCallBack>>asList(
                cb -> fog.addFeedback("t", "", cb, "token"),
                cb -> fog.addFeedback("t", "content", cb, null),
                cb -> fog.checkVerifyCode("13900000000", "123456", null, cb),
                cb -> fog.checkToken("", cb),
                cb -> fog.resetPassword(null, cb, "token"),
                cb -> fog.uploadImg("", cb))) {
            final Object[] got = new Object[2];
            // No Cloud.waitFor follows, so got is filled only if onFailure ran inside the call
            // itself.
            call.accept(new FogCallBack() { // no looper is run: a request could not have answered yet
                public void onSuccess(String s) {
                    got[0] = "success";
                }

                public void onFailure(int i, String s) {
                    got[0] = i;
                    got[1] = s;
                }
            });
            // -1 with a JSON body whose message is "illegal parameters".
            assertEquals(-1, got[0]);
            assertEquals("illegal parameters", JSON.parseObject((String) got[1]).getString("message"));
        }
    }

    /** Adds a feedback entry as the logged-in user (its stored token) and returns the reply. */
    static JSONObject addFeedback(String title, String content) {
        // Sends with the token the logged-in user stored.
        return reply(cb -> new Fog().addFeedback(title, content, cb, token()));
    }

    private static String token() {
        // Null if no user is logged in.
        return new SharedPrefsUtil(RuntimeEnvironment.getApplication()).getValue(Constants.SP_FILE, Constants.SP_TOKEN, null);
    }

    /** The body of a call that must reach onSuccess. */
    private static JSONObject reply(Consumer<FogCallBack> call) {
        Object[] got = run(call);
        // got[0] is true only from onSuccess; the body is in the message so a failure shows what
        // came back.
        assertEquals("onSuccess expected: " + got[1], true, got[0]);
        return JSON.parseObject((String) got[1]);
    }

    /** The HTTP status of a call that must reach onFailure. */
    private static int status(Consumer<FogCallBack> call) {
        Object[] got = run(call);
        assertNotNull(got[1]);
        assertEquals(false, got[0]);
        // The code handed to onFailure, e.g. 401 for a stale token.
        return (Integer) got[2];
    }

    private static Object[] run(Consumer<FogCallBack> call) {
        // Slot 0 is the branch that fired, 1 the body, 2 the failure code; the wait below ends
        // once slot 0 is set.
        final Object[] got = new Object[3];
        call.accept(new FogCallBack() {
            public void onSuccess(String s) {
                got[0] = true;
                got[1] = s;
            }

            public void onFailure(int i, String s) {
                got[0] = false;
                got[1] = s;
                got[2] = i;
            }
        });
        Cloud.waitFor("reply", () -> got[0] != null);
        return got;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096-byte chunks until read reports end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
