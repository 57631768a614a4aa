/*
 * Registers an account from a phone number, an SMS verification code and a password, then signs
 * the user in. Tapping the code button checks the phone, starts a 60-second countdown and asks fog
 * for a code. The submit button only acts while all three fields hold text. Submitting trades the
 * phone and code for a token with fog.getToken, stores the password with fog.setPassword using
 * that token, saves the username and then logs in through AlinkLoginBusiness. The request
 * callbacks report back by posting message codes to handler, which closes the loading dialog,
 * shows a toast and finishes screens on success.
 */
package com.fenlevia.fmartandroid.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.BaseBean;
import com.fenlevia.fmartandroid.entity.bean.LoginBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.helper.FSLoginAdapterImpl;
import com.fenlevia.fmartandroid.listener.manager.OnMineRefreshManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.DialogUtils;
import com.fenlevia.fmartandroid.utils.RegularUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import java.util.Locale;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView getCode, submit;
    private EditText phoneNumber, code, password;
    private Fog fog; // 调云
    private BaseBean baseBean;
    private LoginBean loginBean;
    /**
     * Message codes that the request callbacks post to handler to choose what the UI does next.
     */
    private static final int CHECK_PHONE_SUCCESS = 100;
    private static final int CHECK_PASSWORD_FAIL = 200;
    private static final int CHECK_CODE_SUCCESS = 300;
    private static final int CHECK_CODE_FAIL = 400;
    private static final int SEND_CODE_SUCCESS = 500;
    private static final int SEND_CODE_FAIL = 600;
    private static final int REGISTER_PASSWORD_SUCCESS = 700;
    private static final int REGISTER_PASSWORD_FAIL = 800;
    private static final int LOGIN_SUCCESS = 900;
    private static final int LOGIN_FAIL = 1000;
    private static final int ACCOUNT_HAS_LOGIN = 1100;
    /**
     * Created in toReister just before the token request, and closed by the handler cases that end
     * a registration attempt.
     */
    private Dialog dialogLoading;

    private SharedPrefsUtil sph;
    /**
     * Built while the activity is constructed, so it is bound to that thread's looper, the main
     * thread, and request callbacks can hand UI work to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_CODE_FAIL:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(RegisterActivity.this, "验证码有误，请重新输入");
                    break;
                case SEND_CODE_SUCCESS:
                    BaseUtils.showShortToast(RegisterActivity.this, getString(R.string.code_tip));
                    break;
                case SEND_CODE_FAIL:
                    // SEND_CODE_FAIL carries the text from fog's onFailure as msg.obj, so the
                    // toast shows fog's own message.
                    BaseUtils.showShortToast(RegisterActivity.this, (String) msg.obj);
                    break;
                case CHECK_PASSWORD_FAIL:
                    BaseUtils.showShortToast(RegisterActivity.this, getString(R.string.pwd_tip));
                    break;
                case REGISTER_PASSWORD_SUCCESS:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(RegisterActivity.this, "注册成功");
                    finish();
                    break;
                case REGISTER_PASSWORD_FAIL:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(RegisterActivity.this, "注册失败");
                    break;
                // The login after registration succeeded, so the mine, slide and view refresh
                // listeners are triggered. Then the login screen held in LoginActivity.activity is
                // closed, and this screen too.
                case LOGIN_SUCCESS:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(RegisterActivity.this, "注册成功");
                    OnMineRefreshManager.getInstance().doOnMineRefreshListener();
                    OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
                    OnRefreshViewManager.getInstance().doOnRefreshViewListener();
                    LoginActivity.activity.finish();
                    finish();
                    break;
                case LOGIN_FAIL:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(RegisterActivity.this, "注册失败");
                    break;
                case ACCOUNT_HAS_LOGIN:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(RegisterActivity.this, "账号已登录");
                    break;
                default:
                    break;
            }
            // Returning true marks the message as handled.
            return true;
        }
    });

    // 设置按钮倒计时
    CountDownTimer timer = new CountDownTimer(61050, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick disables and greys the button, so a second code request cannot start
            // until onFinish enables it again.
            getCode.setEnabled(false);
            getCode.setBackgroundResource(R.drawable.gray_get_code_bg);
            // The cast binds to millisUntilFinished before the division, so the label shows whole
            // seconds minus one. The first tick near 61050 ms gives 61 - 1 = 60. The extra 50 ms
            // keeps it at 60 even if that tick lands slightly late, for example 61040 / 1000 = 61.
            // A tick at 30020 ms shows 29.
            getCode.setText(String.format(Locale.CANADA, "%d秒后重新发送", (int) millisUntilFinished / 1000 - 1));
            getCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_normal_gray));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is clickable again with its yellow style and
            // original label.
            getCode.setEnabled(true);
            getCode.setBackgroundResource(R.drawable.yellow_get_code_bg);
            getCode.setText("获取验证码");
            getCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.white));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        fog = new Fog();
        // sph is used later to save the username and login type once setPassword succeeds.
        sph = new SharedPrefsUtil(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("注册");
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        phoneNumber.addTextChangedListener(this);
        code = (EditText) findViewById(R.id.code);
        code.addTextChangedListener(this);
        password = (EditText) findViewById(R.id.password);
        password.addTextChangedListener(this);
        getCode = (TextView) findViewById(R.id.getCode);
        getCode.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.submit);
        // Submit starts grey with tag "gray". onClick goes by the tag, not the background, and
        // onTextChanged switches both together.
        submit.setBackgroundResource(R.drawable.gray_bg);
        submit.setTag("gray");
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // 获取验证码
            case R.id.getCode:
                toGetCode();
                break;
            // 提交
            case R.id.submit:
                // Only the "yellow" tag, set while all three fields are non-empty, lets a tap
                // start registration. Taps on a grey button do nothing.
                if ("yellow".equals(v.getTag())) {
                    toReister();
                }
                break;
            default:
                break;
        }
    }

    // 获取验证码
    private void toGetCode() {
        // The empty check short-circuits before RegularUtils.isPhone. A rejected number shows the
        // phone hint and starts no countdown.
        if (phoneNumber.getText().length() > 0 && RegularUtils.isPhone(phoneNumber.getText().toString())) {
            // The countdown starts before the request is sent and keeps running whatever fog
            // answers.
            timer.start();
            fog.getVerifyCode(phoneNumber.getText().toString(), new FogCallBack() {
                @Override
                public void onSuccess(String message) {
                    Log.d("message", message);
                    baseBean = JSON.parseObject(message, BaseBean.class);
                    Log.d("success", String.valueOf(baseBean.getCode()));
                    // Only body code 0 counts as sent. Any other code is just logged and posts
                    // nothing, so no toast appears.
                    if (baseBean.getCode() == 0) {
                        BaseUtils.sendMessage(handler, SEND_CODE_SUCCESS, "");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    BaseUtils.sendMessage(handler, SEND_CODE_FAIL, message);
                }
            });
        } else {
            BaseUtils.showShortToast(this, getString(R.string.phone_tip));
        }
    }

    // 注册
    private void toReister() {
        // All three inputs are trimmed, so surrounding spaces neither fail the checks nor reach
        // fog.
        final String inputPhoneNumber = phoneNumber.getText().toString().trim();
        final String inputCode = code.getText().toString().trim();
        final String inputPassword = password.getText().toString().trim();
        // The checks run in order: phone, then code, then password. Only the first failure is
        // reported, and none of these branches opens the loading dialog.
        if (!RegularUtils.isPhone(inputPhoneNumber)) {
            BaseUtils.showShortToast(this, getString(R.string.phone_tip));
        } else if (inputCode.length() == 0) {
            BaseUtils.showShortToast(this, "请输入验证码");
        } else if (!RegularUtils.isPassWord(inputPassword)) {
            BaseUtils.sendMessage(handler, CHECK_PASSWORD_FAIL, "");
        } else {
            // The dialog is kept in a field so that whichever handler case ends this attempt can
            // close it.
            dialogLoading = DialogUtils.createLoadingDialog(this, "注册中");
            fog.getToken(inputPhoneNumber, inputCode, "1", new FogCallBack() {
                @Override
                public void onSuccess(String message) {
                    baseBean = JSON.parseObject(message, BaseBean.class);
                    // Body code 0 means the code was accepted, and the same reply is parsed again
                    // as LoginBean to get the token. Code 10000 is shown as a wrong verification
                    // code and any other code as a failed registration. A failed request is also
                    // shown as a wrong code.
                    if (baseBean.getCode() == 0) {
                        loginBean = JSON.parseObject(message, LoginBean.class);
                        // setPassword reads the token from loginBean, so loginBean must be
                        // assigned first, as the line above does.
                        setPassword(inputPassword, inputPhoneNumber);
                    } else if (baseBean.getCode() == 10000) {
                        BaseUtils.sendMessage(handler, CHECK_CODE_FAIL, "");
                    } else {
                        BaseUtils.sendMessage(handler, REGISTER_PASSWORD_FAIL, "");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    BaseUtils.sendMessage(handler, CHECK_CODE_FAIL, "");
                }
            });
        }
    }

    private void setPassword(final String inputPassword, final String inputPhoneNumber) {
        // 设置密码发送请求
        fog.setPassword(inputPassword, new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.d("注册success", message);
                // Only body code 0 moves on. The phone is then saved as mUsername and open_type as
                // "0" in the "share_data" prefs, and the password is handed to FSLoginAdapterImpl
                // before the login starts.
                if (JSON.parseObject(message, BaseBean.class).getCode() == 0) {// 请求成功
                    sph.putValue("share_data", "mUsername", inputPhoneNumber);
                    FSLoginAdapterImpl.setPassword(inputPassword);
                    sph.putValue("share_data", "open_type", "0");
                    // 登录
                    if (AlinkLoginBusiness.getInstance().isLogin()) // 已经登录
                    {
                        // If an Alink session already exists, no new login is attempted and the
                        // user is told the account is already logged in.
                        BaseUtils.sendMessage(handler, ACCOUNT_HAS_LOGIN, "");
                    } else// 去登录
                    {
                        // Only a successful login finishes both screens, through LOGIN_SUCCESS. A
                        // login failure is shown as a failed registration.
                        AlinkLoginBusiness.getInstance().login(RegisterActivity.this, new IAlinkLoginCallback() {

                            @Override
                            public void onSuccess() {

                                BaseUtils.sendMessage(handler, LOGIN_SUCCESS, "");

                            }

                            @Override
                            public void onFailure(int code, String message) {

                                BaseUtils.sendMessage(handler, LOGIN_FAIL, "");

                            }
                        });
                    }
                } else {
                    BaseUtils.sendMessage(handler, REGISTER_PASSWORD_FAIL, "");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                BaseUtils.sendMessage(handler, REGISTER_PASSWORD_FAIL, "");
            }
        }, loginBean.getMessage().getToken());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All three fields share this watcher, so an edit to any of them recomputes the button
        // state from all three.
        if (phoneNumber.getText().toString().trim().length() != 0 && password.getText().toString().trim().length() != 0
                && code.getText().toString().trim().length() != 0) {
            submit.setBackgroundResource(R.drawable.yellow_bg);
            submit.setTag("yellow");
        } else {
            submit.setBackgroundResource(R.drawable.gray_bg);
            submit.setTag("gray");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        // Drops messages still queued for handler and stops further ticks, so neither touches
        // views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
        super.onDestroy();
    }
}
