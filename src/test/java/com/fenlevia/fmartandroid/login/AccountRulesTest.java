/*
 * Checks the rules the account screens rest on: the branches of the app's FSLoginAdapterImpl,
 * reached through AlinkLoginBusiness login and logout, and the phone and password patterns in
 * RegularUtils. The adaptor reads the user name, login type, open type and open id from SP_FILE
 * and the password given to FSLoginAdapterImpl.setPassword, so tests write those first and then
 * call run. Accounts and bound open ids come from AccountJobsTest's helpers, against the Cloud
 * server started before each test.
 */
package com.fenlevia.fmartandroid.login;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.fenlevia.fmartandroid.Cloud;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.helper.FSLoginAdapterImpl;
import com.fenlevia.fmartandroid.utils.RegularUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenlevia.fmartandroid.login.AccountJobsTest.boundOpenId;
import static com.fenlevia.fmartandroid.login.AccountJobsTest.forgetSession;
import static com.fenlevia.fmartandroid.login.AccountJobsTest.newAccount;
import static com.fenlevia.fmartandroid.login.AccountJobsTest.pref;
import static com.fenlevia.fmartandroid.login.AccountJobsTest.sph;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: the login adaptor's branches and the form rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        Cloud.start();
    }

    static void put(String key, String value) {
        sph().putValue(Constants.SP_FILE, key, value);
    }

    /** Runs AlinkLoginBusiness login or logout (so the app's FSLoginAdapterImpl); returns "ok" or "code message". */
    static String run(boolean login) {
        // Holds the callback's answer; a failure becomes "code message", e.g. code 10001 with
        // message m gives "10001 m".
        final String[] result = {null};
        IAlinkLoginCallback callback = new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailure(int code, String msg) {
                result[0] = code + " " + msg;
            }
        };
        if (login) {
            AlinkLoginBusiness.getInstance().login(RuntimeEnvironment.getApplication(), callback);
        } else {
            AlinkLoginBusiness.getInstance().logout(RuntimeEnvironment.getApplication(), callback);
        }
        // Waits through Cloud until one of the callbacks fired.
        Cloud.waitFor("adaptor answer", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void adaptorPicksLoginByOpenTypeAndStoresSessionOnlyOnCodeZero() {
        String phone = newAccount("abc12345");
        put(Constants.SP_USERNAME, phone);
        FSLoginAdapterImpl.setPassword("wrong999");
        // A wrong password answers code 10001.
        assertTrue(run(true).startsWith("10001 "));
        FSLoginAdapterImpl.setPassword("000000");
        put(Constants.SP_LOGIN_TYPE, "1");
        // Login type "1" with password 000000 answers 10000, resets the stored login type to "0"
        // and leaves no session.
        assertTrue(run(true).startsWith("10000 "));
        assertEquals("0", pref(Constants.SP_LOGIN_TYPE));
        assertFalse(AlinkLoginBusiness.getInstance().isLogin());

        FSLoginAdapterImpl.setPassword("abc12345");
        // The right password logs in, stores a refresh token and makes SP_TOKEN the session id.
        assertEquals("ok", run(true));
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
        assertNotNull(pref(Constants.SP_REFRESH_TOKEN));
        assertEquals(pref(Constants.SP_TOKEN), AlinkLoginBusiness.getInstance().getSessionID());

        // logout fails while a session is stored and succeeds once the keys are cleared
        assertEquals("0 ", run(false));
        forgetSession();
        assertEquals("ok", run(false));

        // open_type other than "0": open-id login, whatever name and password are stored
        String bound = boundOpenId("1");
        put(Constants.SP_USERNAME, phone);
        FSLoginAdapterImpl.setPassword("abc12345");
        put(Constants.SP_OPEN_TYPE, "1");
        put(Constants.SP_OPEN_ID, "qq-" + Cloud.newPhone());
        assertTrue(run(true).startsWith("10000 "));
        assertFalse(AlinkLoginBusiness.getInstance().isLogin());
        put(Constants.SP_OPEN_ID, bound);
        // With /fog/openlogin dropped, the adaptor answers code -1.
        Cloud.dropping("/fog/openlogin", () -> assertTrue(run(true).startsWith("-1 ")));
        assertEquals("ok", run(true));
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
    }

    @Test
    public void phoneAndPasswordRules() {
        for (String phone : new String[]{"13012345678", "19987654321"}) {
            // Accepted: eleven digits starting 13 or 19.
            assertTrue(phone, RegularUtils.isPhone(phone));
        }
        for (String phone : new String[]{"12912345678", "1391234567", "139123456789", "1391234567a", "", null}) {
            // Refused: a 129 prefix, ten or twelve digits, a letter, empty and null.
            assertFalse(phone, RegularUtils.isPhone(phone));
        }
        for (String pw : new String[]{"abc123", "A1b2C3d4E5f6G7h8"}) {
            // Accepted: letters and digits from six to sixteen characters.
            assertTrue(pw, RegularUtils.isPassWord(pw));
        }
        for (String pw : new String[]{"abc12", "A1b2C3d4E5f6G7h8i", "abc_123", "abc 123", "密码abc123", null}) {
            // Refused: five or seventeen characters, an underscore, a space, non-Latin letters and
            // null.
            assertFalse(pw, RegularUtils.isPassWord(pw));
        }
    }
}
