/*
 * Signs a user in either with a phone number and password or through QQ, WeChat or Weibo, and on
 * success notifies three refresh managers and finishes with RESULT_OK. The account path validates
 * the fields, stores the username, password and open type, and calls AlinkLoginBusiness.login.
 * Each third-party callback records openID and then reaches getToken, which stores open_id and
 * open_type and makes the same login call. Login results are posted as messages to the handler,
 * which closes the loading dialog and shows the outcome. openType is set on each click, openID is
 * set by the SDK callback, and dialogLoading is shared across these steps. The WeChat receiver and
 * the EventBus subscription are registered in onCreate and released in onDestroy.
 */
package com.fenlevia.fmartandroid.activity.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.application.FenleviaApplication;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.bean.QQLoginInfo;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.helper.FSLoginAdapterImpl;
import com.fenlevia.fmartandroid.listener.manager.OnMineRefreshManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.DialogUtils;
import com.fenlevia.fmartandroid.utils.RegularUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    //自定义Handler消息标识
    private static final int LOGIN_FAIL = 100;
    private static final int LOGIN_SUCCESS = 200;
    private static final int THIRD_LOGIN = 300;
    /**
     * LOGIN_FAIL shows the String carried in msg.obj, while LOGIN_FAIL_ACCOUNT_PWD ignores msg.obj
     * and shows a fixed text.
     */
    private static final int LOGIN_FAIL_ACCOUNT_PWD = 101;
    /**
     * Static reference set in onCreate; it is used as the Context for the Weibo SsoHandler and for
     * AccessTokenKeeper.
     */
    public static LoginActivity activity = null;
    //view
    private TextView loginBtn;
    private EditText phoneNumber, password;
    private String TAG = "LoginActivity";
    private SharedPrefsUtil sph;
    /**
     * Built during field initialisation without an explicit Looper, so it handles messages on the
     * thread that creates the activity. Login callbacks post their results here and let this
     * callback update the UI.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FAIL://登录失败
                    DialogUtils.closeDialog(dialogLoading);
                    // Every sender of LOGIN_FAIL passes a String, so the cast holds.
                    BaseUtils.showShortToast(LoginActivity.this, (String) msg.obj);
                    break;
                case LOGIN_SUCCESS://登录成功
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(LoginActivity.this, "账号登录成功");
                    // The listeners are notified before finish() so the screens behind this one
                    // can reload for the signed-in user.
                    OnMineRefreshManager.getInstance().doOnMineRefreshListener();
                    OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
                    OnRefreshViewManager.getInstance().doOnRefreshViewListener();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case THIRD_LOGIN://三方登录
                    // Third-party success reaches the shared token login through this message,
                    // used by the QQ and Weibo callbacks.
                    getToken();
                    break;
                case LOGIN_FAIL_ACCOUNT_PWD:
                    DialogUtils.closeDialog(dialogLoading);
                    BaseUtils.showShortToast(LoginActivity.this, "账号或者密码错误");
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });
    private Tencent mTencent;
    private String openID;
    /**
     * "0" for account login, "1" QQ, "2" WeChat, "3" Weibo; it is saved under open_type in
     * share_data.
     */
    private String openType;
    /**
     * Replaced by a new loading dialog on each login click, then closed by whichever callback or
     * handler branch ends that attempt.
     */
    private Dialog dialogLoading;
    private WXLoginBroadcastReceiver wxLoginBroadcastReceiver;
    private SsoHandler mSsoHandler;///微博认证授权回调类。

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Assigned before the SsoHandler is created, because that constructor receives this
        // reference.
        activity = LoginActivity.this;
        mTencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mSsoHandler = new SsoHandler(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.MSG_WX_LOGIN);
        wxLoginBroadcastReceiver = new WXLoginBroadcastReceiver();
        // Local broadcast registration for the WeChat result; it must be matched by the unregister
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxLoginBroadcastReceiver, intentFilter);
        sph = new SharedPrefsUtil(this);
        // Needed for cancelDialog to receive MessageEvents.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView t = (TextView) findViewById(R.id.actionbar_title);
        t.setText("登录");
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        phoneNumber.addTextChangedListener(this);
        password = (EditText) findViewById(R.id.password);
        password.addTextChangedListener(this);
        loginBtn = (TextView) findViewById(R.id.loginBtn);
        loginBtn.setBackgroundResource(R.drawable.gray_bg);
        // The tag, not the background, is what onClick checks. It starts as "gray" until the text
        // watcher sees both fields filled.
        loginBtn.setTag("gray");
        loginBtn.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forgetPassword).setOnClickListener(this);
        findViewById(R.id.image_wb).setOnClickListener(this);
        findViewById(R.id.image_wx).setOnClickListener(this);
        findViewById(R.id.image_qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.loginBtn://账号登录
                openType = "0";
                // A click while the tag is "gray" (either field empty after trimming) does
                // nothing.
                if ("yellow".equals(loginBtn.getTag())) {
                    String mPhoneNumber = phoneNumber.getText().toString().trim();
                    String mPassword = password.getText().toString().trim();
                    // Format checks run before any dialog is created, so these early returns leave
                    // nothing to close.
                    if (!RegularUtils.isPhone(mPhoneNumber)) {
                        BaseUtils.showShortToast(this, getString(R.string.phone_tip));
                        return;
                    }
                    if (!RegularUtils.isPassWord(mPassword)) {
                        BaseUtils.showShortToast(this, getString(R.string.pwd_tip));
                        return;
                    }
                    dialogLoading = DialogUtils.createLoadingDialog(this, "登录中");
                    // Username, password and open type "0" are stored before the login call and
                    // stay stored whether or not it succeeds.
                    sph.putValue("share_data", "mUsername", mPhoneNumber);
                    FSLoginAdapterImpl.setPassword(mPassword);
                    sph.putValue("share_data", "open_type", openType);
                    //如果第一次登录成功之后，就无需再进行登录。
                    if (AlinkLoginBusiness.getInstance().isLogin()) {
                        // The dialog was already created above, so it has to be closed on this
                        // early return too.
                        DialogUtils.closeDialog(dialogLoading);
                        BaseUtils.showShortToast(this, "账号已登录");
                        return;
                    }
                    AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
                        @Override
                        public void onSuccess() {
                            BaseUtils.sendMessage(handler, LOGIN_SUCCESS, "");
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            DialogUtils.closeDialog(dialogLoading);
                            // errorMessage is read as a JSON object for its "message" field, but
                            // that text is dropped by the LOGIN_FAIL_ACCOUNT_PWD branch.
                            JSONObject jb = JSON.parseObject(errorMessage);
                            String failMessage = jb.getString("message");
                            BaseUtils.sendMessage(handler, LOGIN_FAIL_ACCOUNT_PWD, failMessage);
                        }
                    });
                }
                break;
            case R.id.forgetPassword:
                toForgetPage();
                break;
            case R.id.register:
                toRegisterPage();
                break;
            case R.id.image_qq:
                // openType is set before the SDK flow starts so getToken can persist it after the
                // callback returns.
                openType = "1";
                dialogLoading = DialogUtils.createLoadingDialog(this, "登录中");
                qqLogin();
                break;
            case R.id.image_wx:
                openType = "2";
                dialogLoading = DialogUtils.createLoadingDialog(this, "登录中");
                wxLogin();
                break;
            case R.id.image_wb:
                openType = "3";
                dialogLoading = DialogUtils.createLoadingDialog(this, "登录中");
                wbLogin();
                break;
            default:
                break;
        }
    }

    /**
     * QQ登录
     */
    private void qqLogin() {
        Log.d(TAG, "QQ登陆：" + mTencent.isSessionValid());
        // When a session is already valid, only the dialog is closed: no login runs and no message
        // is sent.
        if (!mTencent.isSessionValid()) {
            // The QQ result returns through onActivityResult, which forwards it to loginListener.
            mTencent.login(this, "all", loginListener);
        } else {
            DialogUtils.closeDialog(dialogLoading);
        }
    }

    /**
     * QQ登陆回调
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            DialogUtils.closeDialog(dialogLoading);
            Log.d(TAG, "onComplete");
            // The callback object's string form is parsed as JSON into QQLoginInfo, and only its
            // openid is kept.
            QQLoginInfo info = JSON.parseObject(String.valueOf(o), QQLoginInfo.class);
            openID = info.getOpenid();
            BaseUtils.sendMessage(handler, THIRD_LOGIN, "");
        }

        @Override
        public void onError(UiError uiError) {
            DialogUtils.closeDialog(dialogLoading);
            Log.d(TAG, "onError=" + uiError.toString());
            // Failure text is prefixed and shown as a toast through LOGIN_FAIL; cancel below only
            // closes the dialog.
            BaseUtils.sendMessage(handler, LOGIN_FAIL, "登录失败：" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            DialogUtils.closeDialog(dialogLoading);
            Log.d(TAG, "QQ cancel");
        }
    };

    /**
     * 微信登录
     */
    private void wxLogin() {
        Log.d(TAG, "微信登陆");
        // Guards both a missing API instance and an uninstalled app; either case shows a toast and
        // closes the dialog.
        if (FenleviaApplication.getInstance().mWxApi != null && FenleviaApplication.getInstance().mWxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wxlogin_fenlevia";
            // The result does not come back here; it arrives later as a local broadcast with
            // action MSG_WX_LOGIN.
            FenleviaApplication.getInstance().mWxApi.sendReq(req);
        } else {
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show();
            DialogUtils.closeDialog(dialogLoading);
        }
    }

    /**
     * Lets other components close the loading dialog through EventBus on the main thread; other
     * message codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelDialog(MessageEvent messageEvent) {
        if (messageEvent.getMsgCode() == Constants.EB_CANCEL_DIALOG) {
            DialogUtils.closeDialog(dialogLoading);
        }
    }

    /**
     * Only code -1 is a failure, shown with the "msg" extra. Any other code is treated as success
     * with "msg" taken as the open id, including the default 51 when no code extra exists, e.g.
     * code 0 with msg "abc" sets openID to "abc".
     */
    private class WXLoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case Constants.MSG_WX_LOGIN:
                        DialogUtils.closeDialog(dialogLoading);
                        int code = intent.getIntExtra("code", 51);
                        switch (code) {
                            case -1:
                                BaseUtils.sendMessage(handler, LOGIN_FAIL, intent.getStringExtra("msg"));
                                break;
                            default:
                                openID = intent.getStringExtra("msg");
                                Log.d(TAG, "id=" + openID);
                                // Called directly from the receiver rather than through the
                                // THIRD_LOGIN message that the QQ and Weibo paths use.
                                getToken();
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * 微博登录
     */
    private void wbLogin() {
        Log.d(TAG, "微博登陆");
        // The Weibo result is delivered through onActivityResult, which passes it to
        // authorizeCallBack.
        mSsoHandler.authorize(new WbAuthListener() {//授权登录
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                DialogUtils.closeDialog(dialogLoading);
                // The token is persisted, and its uid becomes the open id for getToken.
                AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);
                openID = oauth2AccessToken.getUid();
                BaseUtils.sendMessage(handler, THIRD_LOGIN, "");
                Log.d(TAG, "授权成功");
            }

            @Override
            public void cancel() {
                DialogUtils.closeDialog(dialogLoading);
                Log.d(TAG, "weibo cancel");
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                DialogUtils.closeDialog(dialogLoading);
                Log.d(TAG, "onFailure=" + wbConnectErrorMessage.toString());
                BaseUtils.sendMessage(handler, LOGIN_FAIL, "登录失败：" + wbConnectErrorMessage.getErrorMessage());
            }
        });
    }

    /**
     * 获取Token,自动登录
     */
    private void getToken() {
        Log.d(TAG, "三方登陆获取Token");
        // open_id and open_type are written before the login call, so they reflect the chosen
        // provider when the call runs.
        sph.putValue("share_data", "open_id", openID);
        sph.putValue("share_data", "open_type", openType);
        Log.d(TAG, "params:openID=" + openID + "  openType=" + openType);
        // The same login entry point as the account path, reached here after the provider values
        // are stored.
        AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "登陆成功");
                DialogUtils.closeDialog(dialogLoading);
                BaseUtils.sendMessage(handler, LOGIN_SUCCESS, "");
            }

            @Override
            public void onFailure(int code, String info) {
                DialogUtils.closeDialog(dialogLoading);
                Log.d(TAG, "getToken=" + info);
                // info is read as JSON, and its "message" field becomes the default failure text.
                JSONObject jb = JSON.parseObject(info);
                String failMessage = jb.getString("message");
                // For code 10000, BindPhoneActivity opens with the open id and type, and the toast
                // text is replaced. The failure message is still posted, so this screen stays open
                // behind the binding screen.
                if (code == 10000) {
                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                    intent.putExtra("open_id", openID);
                    intent.putExtra("open_type", openType);
                    failMessage = "账号未绑定手机号，请先绑定";
                    startActivity(intent);
                }
                BaseUtils.sendMessage(handler, LOGIN_FAIL, failMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the Weibo handler, while only the QQ request code reaches the
        // Tencent SDK.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        //QQ登录请求码
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    private void toForgetPage() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    private void toRegisterPage() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //什么都不做
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on edits to either field and checks both, e.g. phone "13800000000" with password "
        // " trims to length 0 and stays gray.
        if (phoneNumber.getText().toString().trim().length() == 0 || password.getText().toString().trim().length() == 0) {
            loginBtn.setBackgroundResource(R.drawable.gray_bg);
            loginBtn.setTag("gray");
        } else {
            loginBtn.setBackgroundResource(R.drawable.yellow_bg);
            loginBtn.setTag("yellow");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //什么都不做
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so a late result cannot show a toast or call finish() on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (wxLoginBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxLoginBroadcastReceiver);
        }
        // Matches the registration in onCreate so the bus stops delivering events to this
        // instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
