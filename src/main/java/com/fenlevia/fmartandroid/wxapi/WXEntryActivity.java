package com.fenlevia.fmartandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenlevia.fmartandroid.application.FenleviaApplication;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls this screen back with the answer to LoginActivity's SendAuth request. It hands
 * the answer to LoginActivity and closes:
 * success -> local broadcast Constants.MSG_WX_LOGIN with "code" 0 and "msg" the open id (the
 * auth code when WeChat sent no open id); cancel -> EventBus MessageEvent
 * Constants.EB_CANCEL_DIALOG; any other error -> the broadcast with "code" -1 and "msg" the
 * error text.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Anything that is not a WeChat answer closes the screen at once.
        if (!FenleviaApplication.getInstance().mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "errCode=" + resp.errCode + " type=" + resp.getType());
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String openId = resp.openId;
                    if (openId == null || openId.length() == 0) {
                        openId = ((SendAuth.Resp) resp).code;
                    }
                    sendLoginBroadcast(0, openId);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EventBus.getDefault().post(new MessageEvent(Constants.EB_CANCEL_DIALOG, "微信登录已取消"));
                    break;
                default:
                    sendLoginBroadcast(-1, "登录失败：" + (resp.errStr != null ? resp.errStr : String.valueOf(resp.errCode)));
                    break;
            }
        }
        finish();
    }

    private void sendLoginBroadcast(int code, String msg) {
        Intent intent = new Intent(Constants.MSG_WX_LOGIN);
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
