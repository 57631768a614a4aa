/*
 * Exercises the Fog SDK client and the device-request path against the local cloud server without
 * building any activity: an SMS-code login, binding a robot by QR key and listing it, and how
 * error replies and unreachable hosts reach a FogCallBack. Each test starts the server first.
 * Tests that need a session make a fresh account with Cloud.loginNewUser, whose phone numbers do
 * not repeat, so accounts never clash between tests.
 */
package com.fenlevia.fmartandroid.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.fenlevia.fmartandroid.Cloud;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.httputils.HttpSendParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Fog SDK and the device SDK stand-in against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Before
    public void setUp() {
        Cloud.start();
    }

    @Test
    public void codeLoginMakesAccountAndAdaptorStoresTokens() {
        Cloud.loginNewUser();
        SharedPrefsUtil sph = new SharedPrefsUtil(RuntimeEnvironment.getApplication());
        // The login adapter is expected to have written the token to the app's shared preferences,
        // and that same value must be the session id the device SDK reports.
        String token = sph.getValue(Constants.SP_FILE, Constants.SP_TOKEN, null);
        assertTrue(token != null && !token.isEmpty());
        assertEquals(token, AlinkLoginBusiness.getInstance().getSessionID());
        assertTrue(sph.getValue(Constants.SP_FILE, Constants.SP_REFRESH_TOKEN, null) != null);
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
    }

    @Test
    public void bindingRobotByQrKeyListsIt() {
        Cloud.loginNewUser();
        // The reply data comes back as an untyped object, so it is written out with fastjson and
        // parsed again to get a JSONArray; a fresh account starts with zero devices.
        assertEquals(0, JSON.parseArray(JSON.toJSONString(Cloud.call("mtop.openalink.app.core.devices.getbyuser"))).size());
        Cloud.bind(Cloud.S2_QR);
        JSONArray devices = JSON.parseArray(JSON.toJSONString(Cloud.call("mtop.openalink.app.core.devices.getbyuser")));
        assertEquals(1, devices.size());
        assertEquals(Cloud.S2, devices.getJSONObject(0).getString("uuid"));
    }

    /** What the callers branch on: code 10000 in a reply, and onFailure with a JSON "message" when no server answers. */
    @Test
    public void errorsReachCallersAsTheyParseThem() {
        final String[] reply = new String[2];
        // The open id is made unique with newPhone, so no account is bound to it; the server's
        // code 10000 arrives through onSuccess, and the "failure " prefix would make a wrong
        // branch fail the JSON parse below.
        new Fog().getTokenByOpenId("unbound-" + Cloud.newPhone(), "1", new FogCallBack() {
            @Override
            public void onSuccess(String body) {
                reply[0] = body;
            }

            @Override
            public void onFailure(int code, String body) {
                reply[0] = "failure " + body;
            }
        });
        // Port 1 on the loopback host normally has no listener, so the connection fails and the
        // SDK is expected to pass onFailure a JSON body with a non-empty message.
        new HttpSendParam().doHttpGetNoParams("http://127.0.0.1:1/fog/userinfo", new FogCallBack() {
            @Override
            public void onSuccess(String body) {
                reply[1] = "success " + body;
            }

            @Override
            public void onFailure(int code, String body) {
                reply[1] = body;
            }
        }, "token");
        // Both requests run at once; waitFor keeps idling the main looper between checks, for up
        // to about 10 s, until both slots are filled.
        Cloud.waitFor("both replies", () -> reply[0] != null && reply[1] != null);
        assertEquals(10000, JSON.parseObject(reply[0]).getIntValue("code"));
        assertTrue(JSON.parseObject(reply[1]).getString("message").length() > 0);
    }
}
