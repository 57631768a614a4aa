/*
 * Drives each account flow through its real screens under Robolectric against the Cloud server,
 * which setUp starts before every test. Static helpers build screens, type into fields, click, and
 * wait on toasts or shared preferences; newAccount and boundOpenId prepare accounts through Fog
 * calls and then drop the stored session, so each test starts logged out. Every login screen built
 * by login() is recorded in LOGINS so closeLogins can destroy it after the test. Results are read
 * back from the latest toast, the next started activity and the SP_FILE preferences, and
 * AccountRulesTest reuses several of these helpers statically.
 */
package com.fenlevia.fmartandroid.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevia.fmartandroid.Cloud;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.activity.MainTabActivity;
import com.fenlevia.fmartandroid.activity.SplashActivity;
import com.fenlevia.fmartandroid.activity.login.BindPhoneActivity;
import com.fenlevia.fmartandroid.activity.login.ForgetPasswordActivity;
import com.fenlevia.fmartandroid.activity.login.LoginActivity;
import com.fenlevia.fmartandroid.activity.login.RegisterActivity;
import com.fenlevia.fmartandroid.activity.message.MessageActivity;
import com.fenlevia.fmartandroid.activity.userinfo.UserNameActivity;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.fenlevia.fmartandroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each run from its own screen against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Password for the accounts these tests create; it passes the form rule (letters and digits),
     * and stored(PW) checks that it never lands in preferences after a login.
     */
    private static final String PW = "abc12345";

    /** Login screens built here; destroyed after each test, as Android destroys finished ones. */
    private static final List<ActivityController<LoginActivity>> LOGINS = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts the Cloud server ahead of any helper or screen in the test.
        Cloud.start();
    }

    @After
    public void closeLogins() {
        // Destroys each LoginActivity controller that login() recorded, as Android destroys
        // finished screens.
        for (ActivityController<LoginActivity> c : LOGINS) {
            c.destroy();
        }
        // LOGINS is static, so without clearing, the next test would destroy these controllers
        // again; thirdPartyLoginsReachOpenIdLogin also calls this mid-test, so the after-test call
        // only sees screens built after that.
        LOGINS.clear();
    }

    // ------------------------------------------------------------------ helpers

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Fires the view's click listener directly, as a tap would; the id must be in this
        // activity's layout or findViewById returns null.
        a.findViewById(id).performClick();
    }

    static void expectToast(String text) {
        try {
            // Polls through Cloud.waitFor until the latest toast equals the text, so toasts raised
            // by server answers on other threads are caught.
            Cloud.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // On timeout, rethrows with the toast actually shown, so a failure reads like "wanted
            // success; the latest toast: wrong password".
            throw new AssertionError(e.getMessage() + "; the latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static SharedPrefsUtil sph() {
        // A new SharedPrefsUtil over the Robolectric application on each call; pref and
        // forgetSession both go through it.
        return new SharedPrefsUtil(RuntimeEnvironment.getApplication());
    }

    static String pref(String key) {
        // Default null, so tests can assertNull on keys the app has cleared.
        return sph().getValue(Constants.SP_FILE, key, null);
    }

    /** Whether any stored value is this text. */
    static boolean stored(String text) {
        // Scans every value in SP_FILE (mode 0 is Context.MODE_PRIVATE) for an exact match, under
        // any key, so a typed password is caught wherever it might be written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_FILE, 0).getAll().containsValue(text);
    }

    /** Drops the stored session as the Mine tab's logout does, without a screen. */
    static void forgetSession() {
        // Writes null for all seven session keys, open id and open type included, so the next
        // login starts without a stored session.
        for (String key : new String[]{Constants.SP_TOKEN, Constants.SP_REFRESH_TOKEN, Constants.SP_CLIENTID,
                Constants.SP_USERNAME, Constants.SP_PASSWORD, Constants.SP_OPEN_ID, Constants.SP_OPEN_TYPE}) {
            sph().putValue(Constants.SP_FILE, key, null);
        }
    }

    /**
     * The one-element array lets the anonymous callback report back to a local; callers poll
     * flag[0] through Cloud.waitFor.
     */
    static FogCallBack done(final boolean[] flag) {
        return new FogCallBack() {
            @Override
            public void onSuccess(String body) {
                flag[0] = true;
            }

            @Override
            public void onFailure(int code, String body) {
                // A refusal during setup throws with the server's body instead of setting the
                // flag.
                throw new AssertionError(body);
            }
        };
    }

    /** A new account with a password, logged out again; returns its phone. */
    static String newAccount(String password) {
        // Logs in a fresh phone through Cloud, which leaves a token in SP_FILE for the password
        // call below.
        String phone = Cloud.loginNewUser();
        boolean[] set = {false};
        // The token is read at call time, so this must come after loginNewUser and before
        // forgetSession, or setPassword would get null.
        new Fog().setPassword(password, done(set), pref(Constants.SP_TOKEN));
        // Waits for the server's confirmation before dropping the session; otherwise the password
        // might not be set yet when the test logs in with it.
        Cloud.waitFor("password set", () -> set[0]);
        forgetSession();
        return phone;
    }

    /** An open id of the given type bound to a new account (with the robots of these QR keys), logged out again. */
    static String boundOpenId(String openType, String... qrKeys) {
        // A fresh id per call, e.g. type "3" gives "3-" followed by a new phone.
        String openId = openType + "-" + Cloud.newPhone();
        Cloud.loginNewUser();
        // Binds each given QR key's robot to the new account before the open id is attached;
        // thirdPartyLoginsReachOpenIdLogin passes R1_QR and later sees that robot on the device
        // tab.
        for (String key : qrKeys) {
            Cloud.bind(key);
        }
        boolean[] bound = {false};
        // Attaches the open id and type to the logged-in account; here the callback is the last
        // argument, unlike setPassword.
        new Fog().bindPhone(openId, openType, pref(Constants.SP_TOKEN), done(bound));
        Cloud.waitFor("open id bound", () -> bound[0]);
        forgetSession();
        return openId;
    }

    static LoginActivity login(Intent intent) {
        // A null intent is a plain launch; a header click passes the intent that main started.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, intent);
        // Recorded before setup(), so closeLogins destroys the controller even if setup throws.
        LOGINS.add(c);
        return c.setup().get();
    }

    /** Taps the QQ icon and answers the QQ sign-in screen with this open id. */
    static void qqLogin(LoginActivity login, String openId) {
        // Taps the QQ icon, which starts a screen for result.
        click(login, R.id.image_qq);
        ShadowActivity.IntentForResult qq = shadowOf(login).getNextStartedActivityForResult();
        // Checks the action and request code the login screen used, since receiveResult below must
        // match them.
        assertEquals("com.tencent.tauth.LOGIN", qq.intent.getAction());
        assertEquals(11101, qq.requestCode);
        // Hands back RESULT_OK with an openid extra through onActivityResult, as the QQ screen
        // returning would.
        shadowOf(login).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("openid", openId));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the next started intent, so a second call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from that same intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on a fresh login screen and returns the toast that came back. */
    static String passwordLogin(String phone, String password) {
        // A new login screen per call, so one screen's state doesn't carry into the next login.
        LoginActivity login = login(null);
        type(login, R.id.phoneNumber, phone);
        type(login, R.id.password, password);
        // Clears older toasts; otherwise the wait below would end at once on a toast from earlier
        // in the test.
        ShadowToast.reset();
        click(login, R.id.loginBtn);
        Cloud.waitFor("login answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static TextView text(Fragment f, int id) {
        // Needs the fragment created and shown, or getView() returns null.
        return (TextView) f.getView().findViewById(id);
    }

    static Fragment fragment(MainTabActivity main, String tag) {
        // Null if no fragment was added under that tag.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static MainTabActivity mainWithMineTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Visits the device tab, then the Mine tab, so both fragments exist before tests look them
        // up by tag.
        main.setCurrentTab("Device_Fragment");
        main.setCurrentTab("Mine_Fragment");
        // Idles through Cloud so the tabs' first loads can land before the test reads them.
        Cloud.idleFor(10);
        return main;
    }

    static String nameOf(String phone) {
        // Expected default name: the prefix plus the last four digits, e.g. a phone ending in 5678
        // gives 用户5678.
        return "用户" + phone.substring(phone.length() - 4);
    }

    // ------------------------------------------------------------------ jobs

    /** A stored token is refreshed once (new pair, main screen); a refused one is cleared with a toast, logged out. */
    @Test
    public void launchRefreshesStoredTokenOrClearsRefusedOne() {
        // Stores a token pair; the old pair is kept to compare after the splash's refresh.
        Cloud.loginNewUser();
        String oldToken = pref(Constants.SP_TOKEN), oldRefresh = pref(Constants.SP_REFRESH_TOKEN);
        // leaving the splash within its wait and coming back does not spend the refresh token again
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop()
                .restart().start().resume().get();
        // Waits until the splash has started its next screen, then settles Cloud so any second
        // refresh from the restarted lifecycle would land before the checks.
        Cloud.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Cloud.settle();
        // No toast means the refresh was accepted; a refused one toasts, as the second half
        // checks.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A refresh replaces both tokens and also writes the new token as SP_CLIENTID.
        assertNotEquals(oldToken, pref(Constants.SP_TOKEN));
        assertEquals(pref(Constants.SP_TOKEN), pref(Constants.SP_CLIENTID));
        assertNotEquals(oldRefresh, pref(Constants.SP_REFRESH_TOKEN));

        // the old refresh token was spent by that refresh, so the server refuses it now
        sph().putValue(Constants.SP_FILE, Constants.SP_REFRESH_TOKEN, oldRefresh);
        // Its refresh uses the already-spent token put back just above, so the server refuses it.
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        expectToast("Token失效,请重新登录");
        // A refusal clears these five login keys; open id and open type are not checked here.
        for (String key : new String[]{Constants.SP_TOKEN, Constants.SP_REFRESH_TOKEN, Constants.SP_CLIENTID,
                Constants.SP_USERNAME, Constants.SP_PASSWORD}) {
            assertNull(key, pref(key));
        }
        // Even when refused, the splash still opens the main screen and finishes itself.
        assertEquals(MainTabActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refused.isFinishing());
    }

    /** Password login from the side-menu header; every tab then shows the user. */
    @Test
    public void passwordLoginFromSideMenuShowsUserInMenuAndTabs() {
        // An account with PW, logged out, so the side menu, the Mine tab and the device tab all
        // start logged out.
        String phone = newAccount(PW);
        MainTabActivity main = mainWithMineTab();
        Fragment left = fragment(main, "left_frg"), mine = fragment(main, "Mine_Fragment");
        // no_login is the device tab's logged-out view; it shows while there is no session.
        View noLogin = fragment(main, "Device_Fragment").getView().findViewById(R.id.no_login);
        TextView header = text(left, R.id.name);
        assertEquals("点击登录", header.getText().toString());
        assertEquals("点击登录", text(mine, R.id.mine_name).getText().toString());
        assertEquals(View.VISIBLE, noLogin.getVisibility());

        header.performClick();
        // Kept so the login result can be handed back to main at the end.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = login(toLogin.intent);
        View button = login.findViewById(R.id.loginBtn);
        // Phone only filled, button gray; with the password too it turns yellow. 12345678901 is
        // filled but fails the phone rule.
        type(login, R.id.phoneNumber, "12345678901");
        assertEquals("gray", button.getTag());
        type(login, R.id.password, PW);
        assertEquals("yellow", button.getTag());
        button.performClick();
        // The phone check answers synchronously, so the toast is read without waiting.
        assertEquals(login.getString(R.string.phone_tip), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phoneNumber, phone);
        // ab_1 fails the password rule: four characters, with an underscore.
        type(login, R.id.password, "ab_1");
        button.performClick();
        assertEquals(login.getString(R.string.pwd_tip), ShadowToast.getTextOfLatestToast());
        // Well-formed but wrong, so it reaches the server and the toast is awaited.
        type(login, R.id.password, "wrong999");
        button.performClick();
        expectToast("账号或者密码错误");
        type(login, R.id.password, PW);
        button.performClick();
        expectToast("账号登录成功");
        // After success, the password is in no preference, and the screen finishes with RESULT_OK
        // for its caller.
        assertFalse(stored(PW));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Hands main the result the login screen set, as returning to it would.
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        String name = nameOf(phone);
        // Waits because both names and no_login update after the result arrives.
        Cloud.waitFor("names shown", () -> name.equals(header.getText().toString())
                && name.equals(text(mine, R.id.mine_name).getText().toString()) && noLogin.getVisibility() == View.GONE);

        // A second login while a session is stored gets the already-logged-in toast instead.
        assertEquals("账号已登录", passwordLogin(phone, PW));
    }

    /** Register from the login screen (after an unbound QQ attempt), then log in later with that password. */
    @Test
    public void registerMakesAccountThatLogsInLater() {
        LoginActivity login = login(null);
        // An unbound QQ id takes the bind branch, which starts a bind screen.
        qqLogin(login, "qq-" + Cloud.newPhone());
        expectToast("账号未绑定手机号，请先绑定");
        // Pops that bind intent so next() below finds the register screen.
        shadowOf(login).getNextStartedActivity();
        click(login, R.id.register);
        RegisterActivity register = next(login, RegisterActivity.class);
        String phone = Cloud.newPhone();
        type(register, R.id.phoneNumber, phone);
        click(register, R.id.getCode);
        expectToast(register.getString(R.string.code_tip));
        TextView getCode = register.findViewById(R.id.getCode);
        // Asking for a code disables the button and starts a countdown text.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新发送"));
        String code = Cloud.smsCode(phone);
        // A code that must differ from the real one: 111111 if the real code is 000000, otherwise
        // 000000, so this submit is wrong.
        type(register, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.password, PW);
        click(register, R.id.submit);
        expectToast("验证码有误，请重新输入");
        type(register, R.id.code, code);
        click(register, R.id.submit);
        expectToast("注册成功");
        // The loading dialog is closed once registration answers.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(stored(PW));
        assertTrue(register.isFinishing());
        // Registering finishes the login screen that opened it, too.
        assertTrue(login.isFinishing());

        // Drops any session registration stored, so the login below is a real login and not the
        // already-logged-in answer.
        forgetSession();
        assertEquals("账号登录成功", passwordLogin(phone, PW));
    }

    /**
     * Forgot password (after an unbound QQ attempt) sets a new one and logs in; only the new one works.
     * A broken connection says so and closes the loading dialog.
     */
    @Test
    public void forgotPasswordReplacesOldPassword() {
        String phone = newAccount(PW);
        LoginActivity login = login(null);
        qqLogin(login, "qq-" + Cloud.newPhone());
        expectToast("账号未绑定手机号，请先绑定");
        // Pops the bind intent from the QQ attempt, so next() finds the forgot-password screen.
        shadowOf(login).getNextStartedActivity();
        click(login, R.id.forgetPassword);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.phoneNumber, phone);
        click(forget, R.id.getCode);
        expectToast(forget.getString(R.string.code_tip));
        type(forget, R.id.code, Cloud.smsCode(phone));
        type(forget, R.id.password, "new54321");
        // While Cloud drops requests to /fog/login, submit must end in the reset-failed toast.
        Cloud.dropping("/fog/login", () -> {
            click(forget, R.id.submit);
            expectToast("重置密码失败");
        });
        // The failure path still closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The same form again with the connection back.
        click(forget, R.id.submit);
        expectToast("重置密码成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(stored("new54321"));
        assertTrue(forget.isFinishing());
        // A successful reset also logs in, leaving a token.
        assertNotNull(pref(Constants.SP_TOKEN));

        forgetSession();
        // The old password is refused and only the new one logs in.
        assertEquals("账号或者密码错误", passwordLogin(phone, PW));
        assertEquals("账号登录成功", passwordLogin(phone, "new54321"));
    }

    /**
     * Weibo goes through its sign-in screen and a bound uid logs in (the device tab shows its robot);
     * WeChat is not installed (the loading dialog closes), its cancel closes its screen and its auth answer
     * with an unbound id asks for a phone. A password login on the same screen afterwards still works.
     */
    @Test
    public void thirdPartyLoginsReachOpenIdLogin() {
        // Type "3" is what the Weibo path sends; the account behind it owns the R1 robot.
        String uid = boundOpenId("3", Cloud.R1_QR);
        LoginActivity login = login(null);
        click(login, R.id.image_wb);
        ShadowActivity.IntentForResult weibo = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo.sdk.AUTH", weibo.intent.getAction());
        // The request code the Weibo screen was started with, which receiveResult below must
        // match.
        assertEquals(32973, weibo.requestCode);
        shadowOf(login).receiveResult(weibo.intent, Activity.RESULT_OK, new Intent().putExtra("uid", uid));
        expectToast("账号登录成功");
        assertTrue(login.isFinishing());
        // Destroys the finished login screen now and clears LOGINS, so the after-test call doesn't
        // repeat it.
        closeLogins();
        MainTabActivity main = mainWithMineTab();
        // Back to the device tab, whose title shows the bound robot once it loads.
        main.setCurrentTab("Device_Fragment");
        TextView title = text(fragment(main, "Device_Fragment"), R.id.actionbar_title);
        Cloud.waitFor("the robot on the device tab", () -> title.getText().toString().equals("芬莱维亚扫地机器人R1"));

        forgetSession();
        // A password account for the login on the same screen at the end.
        String phone = newAccount(PW);
        login = login(null);
        click(login, R.id.image_wx);
        // WeChat is not installed in the test runtime, so the click toasts at once and leaves no
        // loading dialog.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // WXEntryActivity is built directly and handed a cancel answer; it finishes itself.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wx.onResp(answer);
        assertTrue(wx.isFinishing());

        // A second click, then an OK answer with a fresh open id, drives open-id login on the
        // still-open login screen.
        click(login, R.id.image_wx);
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.openId = "wx-" + Cloud.newPhone();
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
        expectToast("账号未绑定手机号，请先绑定");
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bind screen gets the WeChat open id and open_type "2".
        assertEquals(answer.openId, bind.getStringExtra("open_id"));
        assertEquals("2", bind.getStringExtra("open_type"));

        // The same login screen still logs in by password after the WeChat branch.
        type(login, R.id.phoneNumber, phone);
        type(login, R.id.password, PW);
        click(login, R.id.loginBtn);
        expectToast("账号登录成功");
    }

    /** An unbound QQ open id is bound to a phone by SMS code and then logs in directly. */
    @Test
    public void bindPhoneBindsQqOpenIdThatThenLogsIn() {
        String qqId = "qq-" + Cloud.newPhone();
        LoginActivity login = login(null);
        qqLogin(login, qqId);
        expectToast("账号未绑定手机号，请先绑定");
        // The unbound answer starts BindPhoneActivity; next() builds it from that intent.
        BindPhoneActivity bind = next(login, BindPhoneActivity.class);

        String phone = Cloud.newPhone();
        type(bind, R.id.edit_phone, phone);
        click(bind, R.id.submit);
        // Without a code the submit is refused synchronously, with no loading dialog left showing.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(bind, R.id.txt_code);
        expectToast("验证码已发送");
        type(bind, R.id.edit_code, Cloud.smsCode(phone));
        click(bind, R.id.submit);
        expectToast("绑定成功");
        assertTrue(bind.isFinishing());
        // Binding finishes both the bind screen and the login screen.
        assertTrue(login.isFinishing());

        forgetSession();
        login = login(null);
        // With no stored session, the now-bound QQ id logs straight in.
        qqLogin(login, qqId);
        expectToast("账号登录成功");
    }

    /** The Mine tab logged out and in, its rows, and logout through the adaptor. */
    @Test
    public void mineTabShowsUserOpensRowsAndLogsOut() {
        MainTabActivity main = mainWithMineTab();
        Fragment mine = fragment(main, "Mine_Fragment");
        text(mine, R.id.mine_name).performClick();
        // Logged out, tapping the name opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String phone = Cloud.loginNewUser();
        // A new main screen after login, so its tabs read the stored session.
        main = mainWithMineTab();
        mine = fragment(main, "Mine_Fragment");
        TextView name = text(mine, R.id.mine_name), header = text(fragment(main, "left_frg"), R.id.name);
        View noLogin = fragment(main, "Device_Fragment").getView().findViewById(R.id.no_login);
        Cloud.waitFor("logged-in tabs", () -> nameOf(phone).equals(name.getText().toString()) && noLogin.getVisibility() == View.GONE);
        // The head image is the head_photo resource.
        assertEquals(R.mipmap.head_photo, shadowOf(((ImageView) mine.getView().findViewById(R.id.mine_head)).getDrawable()).getCreatedFromResId());
        mine.getView().findViewById(R.id.mine_message).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        name.performClick();
        Intent rename = shadowOf(main).getNextStartedActivity();
        // Logged in, tapping the name opens the rename screen with the current name as the
        // userName extra.
        assertEquals(UserNameActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals(nameOf(phone), rename.getStringExtra("userName"));

        mine.getView().findViewById(R.id.mine_logout).performClick();
        // Logout clears the token, client id and user name.
        expectToast("已退出登录");
        assertNull(pref(Constants.SP_TOKEN));
        assertNull(pref(Constants.SP_CLIENTID));
        assertNull(pref(Constants.SP_USERNAME));
        // Both the Mine tab and the side menu go back to the logged-out label, the logout row
        // hides and no_login shows.
        assertEquals("点击登录", name.getText().toString());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.mine_logout).getVisibility());
        assertEquals("点击登录", header.getText().toString());
        assertEquals(View.VISIBLE, noLogin.getVisibility());
    }

    /** Renaming from the Mine tab; the tab and the side menu show the new name. */
    @Test
    public void userNameChangeShowsInMineTabAndSideMenu() {
        Cloud.loginNewUser();
        MainTabActivity main = mainWithMineTab();
        Fragment mine = fragment(main, "Mine_Fragment");
        TextView name = text(mine, R.id.mine_name), header = text(fragment(main, "left_frg"), R.id.name);
        // Waits for the name to load before tapping it.
        Cloud.waitFor("user name", () -> name.getText().length() > 0);
        name.performClick();
        UserNameActivity rename = next(main, UserNameActivity.class);
        // The delete button empties the field; saving an empty name is refused synchronously.
        click(rename, R.id.delete);
        click(rename, R.id.actionbar_right);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // Leading and trailing spaces are trimmed: "  扫地小能手 " is saved and shown as 扫地小能手.
        type(rename, R.id.etUserName, "  扫地小能手 ");
        click(rename, R.id.actionbar_right);
        expectToast("修改用户名成功");
        assertTrue(rename.isFinishing());
        // Both the Mine tab and the side menu update after the rename screen finishes.
        Cloud.waitFor("new name shown", () -> "扫地小能手".equals(name.getText().toString())
                && "扫地小能手".equals(header.getText().toString()));
    }
}
