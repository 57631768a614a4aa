/*
 * Binds a third-party account, passed in as the open_id and open_type extras, to a phone number
 * confirmed by an SMS code. UI work from SDK and Timer callbacks goes through one Handler. Submit
 * posts 291, which saves the phone and code as login credentials and starts an Alink login. Login
 * success posts 292, which calls bindPhone with the stored token, and a bind code of 0 posts 293,
 * which refreshes other screens and closes both this screen and the login screen. Each failure
 * path ends in 294, which closes the loading dialog and shows a toast.
 */
package com.fenlevia.fmartandroid.activity.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.helper.FSLoginAdapterImpl;
import com.fenlevia.fmartandroid.listener.manager.OnMineRefreshManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.DialogUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "BindPhoneActivity";
    private EditText editPhone, editCode;
    private TextView txtCode, submit;
    private SharedPrefsUtil sph;
    private Dialog dialogLoading;
    /**
     * Read from the code field on submit and reused as the login password in case 291, so it must
     * be set before 291 is sent.
     */
    private String openId, openType, verifyCode;
    private Timer timer;
    private Fog fog;
    /**
     * Seconds left on the resend countdown. It is decremented on the Timer thread, read in case
     * 295, and reset to 60 when it reaches 0.
     */
    private int second = 60;

    /**
     * Built during field initialization, so it runs on the thread that creates the activity; SDK
     * and Timer callbacks reach the views only by posting here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressLint("DefaultLocale")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // log in with the phone number and code, then bind
                case 291:
                    // Credentials go into shared prefs and the login adapter before login is
                    // started: the phone number becomes the username and the SMS code the
                    // password.
                    sph.putValue("share_data", "open_type", "0");
                    sph.putValue("share_data", "mUsername", editPhone.getText().toString().trim());
                    FSLoginAdapterImpl.setPassword(verifyCode);
                    sph.putValue("share_data", "login_type", "1");
                    AlinkLoginBusiness.getInstance().login(BindPhoneActivity.this,
                            new IAlinkLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    BaseUtils.sendMessage(handler, 292, "");
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    // The failure text is parsed as JSON, and its "message" field
                                    // is passed on for the toast.
                                    String message = JSON.parseObject(msg).getString("message");
                                    BaseUtils.sendMessage(handler, 294, message);
                                }
                            });
                    break;

                case 292:
                    bindPhone();
                    break;

                case 293:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(BindPhoneActivity.this, "绑定成功");
                    // Notifies the listener managers so other screens reload after the account
                    // changes.
                    OnMineRefreshManager.getInstance().doOnMineRefreshListener();
                    OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
                    OnRefreshViewManager.getInstance().doOnRefreshViewListener();
                    finish();
                    // LoginActivity.activity is a static reference to the login screen; closing it
                    // as well takes the user past the whole login flow.
                    LoginActivity.activity.finish();
                    break;

                // shows the text carried in msg.obj
                case 294:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(BindPhoneActivity.this, msg.obj.toString());
                    break;

                // countdown tick of the resend button
                case 295:
                    // Example: after the first tick second is 59, so the button reads 59秒后重新发送. On
                    // the sixtieth tick it reaches 0, shows 0 briefly, and is then reset below.
                    txtCode.setText(String.format("%d秒后重新发送", second));
                    if (second <= 0) {
                        second = 60;
                        timer.cancel();
                        // a cancelled Timer cannot be scheduled again
                        timer = new Timer();
                        txtCode.setText("获取验证码");
                        txtCode.setBackgroundResource(R.drawable.yellow_get_code_bg);
                        txtCode.setEnabled(true);
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        openId = getIntent().getStringExtra("open_id");
        openType = getIntent().getStringExtra("open_type");
        fog = new Fog();
        sph = new SharedPrefsUtil(this);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPhone.addTextChangedListener(this);
        editCode = (EditText) findViewById(R.id.edit_code);
        txtCode = (TextView) findViewById(R.id.txt_code);
        txtCode.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        timer = new Timer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The loading dialog is created before validation, so the empty-code branch has to
                // close it again.
                dialogLoading = DialogUtils.createLoadingDialog(this, "正在绑定...");
                verifyCode = editCode.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    BaseUtils.showShortToast(BindPhoneActivity.this, "请输入验证码");
                    DialogUtils.closeDialog(dialogLoading);
                } else {
                    // Starts the login-then-bind chain through the handler rather than calling the
                    // SDK directly.
                    BaseUtils.sendMessage(handler, 291, "");
                }
                break;

            case R.id.txt_code:
                getVerifyCode();
                txtCode.setBackgroundResource(R.drawable.gray_get_code_bg);
                txtCode.setEnabled(false);
                // The first tick runs at once (delay 0), then every 1000 ms; each tick decrements
                // second and posts 295. The button stays disabled until case 295 sees 0, which
                // also keeps a second task from being scheduled on the running Timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        second--;
                        handler.sendEmptyMessage(295);
                    }
                }, 0, 1000);
                break;

            default:
                break;
        }
    }

    private void getVerifyCode() {
        fog.getVerifyCode(editPhone.getText().toString().trim(), new FogCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, s);
                BaseBean baseBean = JSON.parseObject(s, BaseBean.class);
                Log.d(TAG, String.valueOf(baseBean.getCode()));
                if (baseBean.getCode() == 0) {
                    BaseUtils.sendMessage(handler, 294, "验证码已发送");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                String message = JSON.parseObject(s).getString("message");
                BaseUtils.sendMessage(handler, 294, message);
            }
        });
    }

    private void bindPhone() {
        Log.d(TAG, "绑定手机号");
        // The token is read from the "mToken" pref under "share_data" when this runs, after the
        // login in case 291 has succeeded, with null when absent.
        fog.bindPhone(openId, openType, sph.getValue("share_data", "mToken", null), new FogCallBack() {
            @Override
            public void onSuccess(String s) {
                BaseBean baseBean = JSON.parseObject(s, BaseBean.class);
                Log.d(TAG, String.valueOf(baseBean.getCode()));
                if (baseBean.getCode() == 0) {
                    BaseUtils.sendMessage(handler, 293, "");
                } else {
                    // A non-zero code sends the response's "message" field to the toast via 294.
                    BaseUtils.sendMessage(handler, 294, JSON.parseObject(s).getString("message"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                String message = JSON.parseObject(s).getString("message");
                BaseUtils.sendMessage(handler, 294, message);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the phone field has this watcher, so a non-empty phone alone enables submit; an
        // empty code is caught in onClick instead.
        if (TextUtils.isEmpty(editPhone.getText().toString())) {
            submit.setBackgroundResource(R.drawable.gray_bg);
            submit.setEnabled(false);
        } else {
            submit.setBackgroundResource(R.drawable.yellow_bg);
            submit.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running countdown so no more 295 messages are posted once the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
