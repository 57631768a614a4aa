/*
 * Shows a device's firmware state from the DeviceUpdateInfo passed in the intent and, when its
 * latest flag is "1", drives an upgrade to a result. Tapping update sends an OTA request, and an
 * accepted request starts a Timer that queries device status every 2 seconds on a background
 * thread. Each result is parsed into the shared mDeviceStatusBean field and signalled to mHandler
 * as GET_PROGRESS; on the main thread handleMessage checks online state and battery, then
 * updateProgressStatus maps the status code to the progress text and bar. For descriptions
 * starting with "wifi" the percentage is simulated and kept in shared preferences, so reopening
 * the page resumes it.
 */
package com.fenlevia.fmartandroid.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.bean.DeviceStatusBean;
import com.fenlevia.fmartandroid.entity.bean.DeviceUpdateInfo;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.DeviceUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.fenlevia.fmartandroid.view.CustomDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class FirmwareUpdateActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private TextView mTvTitle;
    private LinearLayout mLineBack;
    private Button mBtnUpdate;
    private DeviceUpdateInfo mDeviceUpdateInfo;
    /**
     * Created only in startUpdateTimer; handleMessage and updateProgressStatus cancel it without a
     * null check, relying on GET_PROGRESS being posted only from its task.
     */
    private Timer mTimer;
    /**
     * Must exist before the timer's first successful query posts to it.
     */
    private Handler mHandler;
    /**
     * Written by the timer's network callback and read by handleMessage after the GET_PROGRESS
     * message; each poll replaces it whole.
     */
    private DeviceStatusBean mDeviceStatusBean;
    private static final int GET_PROGRESS = 1;
    private LinearLayout mlayUpdated;
    private ConstraintLayout mlayUpdating;
    private TextView mTvCurrentVersion;
    private TextView mTvWaitUpateVersion;
    private TextView mTvUpdateContent;
    private TextView mTvUpdateProgress;
    private SeekBar mSeekBar;
    private SharedPrefsUtil sp;
    /**
     * Climbs by 2 per in-progress poll up to 60 and is mirrored under
     * share_data/wifiVirtualPercent.
     */
    private int mWifiVirtualPercent = 0;
    /**
     * Limits the low-battery check to the first poll result; handleMessage clears it after the
     * first GET_PROGRESS, whichever branch ran.
     */
    private boolean firstGetProgress = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.actionbar_title);
        mLineBack = (LinearLayout) findViewById(R.id.actionbar_back);
        mlayUpdated = (LinearLayout) findViewById(R.id.linelay_updated);
        mlayUpdating = (ConstraintLayout) findViewById(R.id.conslay_updating);
        mTvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        mTvWaitUpateVersion = (TextView) findViewById(R.id.tv_wait_update_version);
        mTvUpdateContent = (TextView) findViewById(R.id.tv_update_content);
        mTvUpdateProgress = (TextView) findViewById(R.id.tv_progress);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mBtnUpdate = (Button) findViewById(R.id.btn_update);
    }

    public void initListener() {
        mLineBack.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);
    }

    public void initData() {
        sp = new SharedPrefsUtil(this);
        mTvTitle.setText(getString(R.string.device_update));
        // If the extra is missing this is null and the next line throws a NullPointerException.
        mDeviceUpdateInfo = (DeviceUpdateInfo) getIntent().getSerializableExtra("deviceUpdateInfo");
        // "1".equals also handles a null flag, which falls into the else branch and shows only the
        // up-to-date panel.
        if ("1".equals(mDeviceUpdateInfo.getLatest())) {
            mlayUpdated.setVisibility(View.GONE);
            mlayUpdating.setVisibility(View.VISIBLE);
            mTvCurrentVersion.setText(mDeviceUpdateInfo.getCurrentVersion());
            mTvWaitUpateVersion.setText(mDeviceUpdateInfo.getVersion());
            mTvUpdateContent.setText(mDeviceUpdateInfo.getDesc());
            // Status "1" resumes a running upgrade without a new request; the handler is made
            // before the timer so the first poll has a target.
            if ("1".equals(mDeviceUpdateInfo.getmUpdateStatus())) {
                showUpateProgress();
                startHandler();
                startUpdateTimer();
                if (mDeviceUpdateInfo.getDesc().startsWith("wifi")) {
                    String percent = sp.getValue("share_data", "wifiVirtualPercent","0");
                    // Integer.valueOf throws NumberFormatException on non-integer text; the "0"
                    // default covers a missing key.
                    mWifiVirtualPercent = Integer.valueOf(percent);
                    mTvUpdateProgress.setText("已更新"+mWifiVirtualPercent+"%");
                    mSeekBar.setProgress(mWifiVirtualPercent);
                }
            }
        } else {
            mlayUpdated.setVisibility(View.VISIBLE);
            mlayUpdating.setVisibility(View.GONE);
        }
    }

    /**
     * Each call replaces mHandler; Handler(this) binds to the calling thread's Looper, the main
     * thread here, and routes messages to handleMessage.
     */
    public void startHandler() {
        mHandler = new Handler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.btn_update:
                requestUpdate();
                // The timer that posts to this handler starts only from requestUpdate's success
                // reply.
                startHandler();
                showUpateProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_PROGRESS:
                // An offline device stops polling first; battery is checked only on the first
                // result, e.g. "10" stops polling while "11" lets progress through.
                if ("off".equals(mDeviceStatusBean.getOnlineState().getValue())) {
                    Toast.makeText(this,getString(R.string.device_off),Toast.LENGTH_SHORT).show();
                    mTimer.cancel();
                    dismissUpateProgress();
                } else if (firstGetProgress && Integer.valueOf(mDeviceStatusBean.getBatteryStatus().getValue()) <= 10) {
                    //低电量
                    Toast.makeText(this,getString(R.string.update_tip),Toast.LENGTH_SHORT).show();
                    mTimer.cancel();
                    dismissUpateProgress();
                } else {
                    updateProgressStatus();
                }
                firstGetProgress = false;
                break;
            default:
                break;
        }
        // Returning false lets Handler's own handleMessage run too, which does nothing for a plain
        // Handler.
        return false;
    }

    private void updateProgressStatus() {
        String status = mDeviceStatusBean.getUpdateStatus().getValue();
        // "0" keeps the view as is and any unlisted code is ignored; in both cases polling
        // continues.
        switch (status) {
            case "0"://等待升级
                break;
            case "1"://正在升级
                if (mDeviceUpdateInfo.getDesc().startsWith("wifi")) {
                    // The device percentage is not read here; from 0 the value reaches 60 after 30
                    // polls, about a minute, then holds, and since the cap is tested before
                    // adding, a stored 59 ends at 61.
                    if (mWifiVirtualPercent < 60) {
                        mWifiVirtualPercent += 2;
                    }
                    // Saved every poll so initData can resume from it if the page is reopened
                    // mid-upgrade.
                    sp.putValue("share_data", "wifiVirtualPercent", ""+mWifiVirtualPercent);
                    mTvUpdateProgress.setText("已更新"+mWifiVirtualPercent+"%");
                    mSeekBar.setProgress(mWifiVirtualPercent);
                } else {
                    String progress = mDeviceStatusBean.getUpgradePercentage().getValue();
                    // A non-integer value throws NumberFormatException; SeekBar clamps values
                    // outside its range.
                    int percent = Integer.valueOf(progress);
                    mTvUpdateProgress.setText("已更新" + percent + "%");
                    mSeekBar.setProgress(percent);
                }
                break;
            case "2"://升级成功
                mTvUpdateProgress.setText("已更新100%");
                mSeekBar.setProgress(100);
                // Cancelling stops further polls while 100% stays on screen.
                mTimer.cancel();
                //延迟3秒关闭进度以显示100%
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mlayUpdated.setVisibility(View.VISIBLE);
                        mlayUpdating.setVisibility(View.GONE);
                        // Resetting the stored value makes the next simulated upgrade start from
                        // 0.
                        sp.putValue("share_data", "wifiVirtualPercent", "0");
                    }
                }, 3000);
                // The red-point event is posted at once, not after the delay.
                dismissUpdateRedPoint();
                break;
            case "3"://升级失败
                mTimer.cancel();
                showFailedDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Subscribers on the default EventBus receive this event with the EB_DISMISS_RED_POINT code.
     */
    private void dismissUpdateRedPoint() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setMsgCode(Constants.EB_DISMISS_RED_POINT);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Its button hides the progress text and shows the update button again for a retry; the
     * SeekBar keeps its visibility.
     */
    public void showFailedDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setMessage("升级失败!").setNegativeButton
                (("好的"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        mTvUpdateProgress.setVisibility(View.GONE);
                        mBtnUpdate.setVisibility(View.VISIBLE);
                    }
                });
        CustomDialog dialog = customBuilder.create();
        dialog.show();
    }

    /**
     * The first query runs at once on the Timer's own thread and then every 2000 ms; views are
     * touched only through mHandler.
     */
    public void startUpdateTimer() {
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                DeviceUtils.getDeviceInfo(FirmwareUpdateActivity.this.getString(R.string.core_device_get_status), mDeviceUpdateInfo.getUuid(), new DeviceUtils.GetStatusCallBack() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        // The SDK response is serialised back to JSON and its "data" field
                        // reparsed to build the status bean.
                        String jsonString = JSON.toJSONString(transitoryResponse);
                        String data = JSON.parseObject(jsonString).getString("data");
                        mDeviceStatusBean = JSON.parseObject(data, DeviceStatusBean.class);
                        mHandler.sendEmptyMessage(GET_PROGRESS);
                    }

                    @Override
                    public void onFailure(TransitoryRequest transitoryRequest, AError error) {

                    }
                });
            }
        };
        mTimer.schedule(timerTask, 0, 2000);
    }

    @Override
    protected void onDestroy() {
        // Polling ends with the page.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void showUpateProgress() {
        mBtnUpdate.setVisibility(View.GONE);
        mTvUpdateProgress.setVisibility(View.VISIBLE);
        mSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showUpateProgress when polling stops early for an offline device or low battery.
     */
    private void dismissUpateProgress() {
        mBtnUpdate.setVisibility(View.VISIBLE);
        mTvUpdateProgress.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
    }

    /**
     * Asks for the device with this uuid to be upgraded to the offered version. Polling starts once
     * the request is accepted, so no reading from before it is taken for this upgrade; a refused
     * request shows the failure.
     */
    public void requestUpdate() {
        TransitoryRequest request = new TransitoryRequest();
        // The OTA method name comes from a string resource; version and uuid come from the
        // intent's DeviceUpdateInfo.
        request.setMethod(getString(R.string.ota_upgrade));
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", mDeviceUpdateInfo.getVersion());
        params.put("uuid", mDeviceUpdateInfo.getUuid());
        request.setParams(params);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                // Polling ends with the page, also when it closed before this reply.
                if (!isDestroyed()) {
                    startUpdateTimer();
                }
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                showFailedDialog();
            }
        });
    }
}
