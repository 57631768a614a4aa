/*
 * Edits the user's name. onCreate reads the saved token and the current name from the launching
 * intent, then fills the field with the cursor at the end. Save trims the text and sends it as the
 * "user_name" field only if it is not empty. The SDK callback does no UI work itself; it posts a
 * result code to the handler. On success the handler shows a toast, notifies both refresh managers
 * and closes the screen. A failure or a non-zero reply code shows a failure toast and leaves the
 * screen open.
 */
package com.fenlevia.fmartandroid.activity.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.BaseBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.listener.manager.OnMineRefreshManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

public class UserNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUserName;
    private String userName;
    /**
     * Message codes sent from the SDK callback to the handler; only these two values are handled.
     */
    private static final int UPDATE_USER_NAME_SUCCESS = 100;
    private static final int UPDATE_USER_NAME_FAIL = 200;
    /**
     * The handler is created while the activity is constructed on the main thread, so its callback
     * runs there whatever thread the SDK reply comes from.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_USER_NAME_SUCCESS:
                    BaseUtils.showShortToast(UserNameActivity.this, "修改用户名成功");
                    OnMineRefreshManager.getInstance().doOnMineRefreshListener();
                    OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
                    finish();
                    break;
                case UPDATE_USER_NAME_FAIL:
                    BaseUtils.showShortToast(UserNameActivity.this, "修改失败");
                    break;
            }
            // Returning true marks the message handled, including codes that match no case.
            return true;
        }
    });
    private BaseBean baseBean;
    private Fog fog;
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
        fog = new Fog();
        SharedPrefsUtil spu = new SharedPrefsUtil(this);
        // Stays null when no token was saved; it is sent to the update call unchanged.
        token = spu.getValue("share_data", "mToken", null);
        // The "userName" extra must be present, because initView calls length() on it to place the
        // cursor.
        userName = getIntent().getStringExtra("userName");
        initView();
    }

    private void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("用户名");
        TextView actionbar_right = (TextView) findViewById(R.id.actionbar_right);
        actionbar_right.setText("保存");
        actionbar_right.setOnClickListener(this);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etUserName.setText(userName);
        etUserName.setSelection(userName.length());
        findViewById(R.id.delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                toSubmit();
                break;
            case R.id.delete:
                // Clearing only empties the field; nothing is sent until Save is pressed.
                etUserName.setText("");
                break;
        }
    }

    private void toSubmit() {
        // A name made only of whitespace trims to length 0 and is rejected with a toast.
        if (etUserName.getText().toString().trim().length() > 0) {
            fog.updateUserInfo(token, "user_name", etUserName.getText().toString().trim(), new FogCallBack() {
                @Override
                public void onSuccess(String s) {
                    Log.d("message_up", s);
                    baseBean = JSON.parseObject(s, BaseBean.class);
                    // Only code 0 counts as success; any other code takes the same path as a
                    // network failure.
                    if (baseBean.getCode() == 0) {
                        BaseUtils.sendMessage(handler, UPDATE_USER_NAME_SUCCESS, "");
                    } else {
                        BaseUtils.sendMessage(handler, UPDATE_USER_NAME_FAIL, "");
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    BaseUtils.sendMessage(handler, UPDATE_USER_NAME_FAIL, "");
                }
            });
        }else {
            BaseUtils.showShortToast(this,"用户名不能为空");
        }
    }
}
