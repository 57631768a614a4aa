/*
 * Shows one device's details, received through the intent, and offers its QR code, nickname,
 * member and firmware-update pages plus unbinding. onCreate reads the serialized DeviceDetailsBean
 * and registers on EventBus. initData then reads the incoming DeviceUpdateInfo, decides from a
 * shared-preferences flag whether to show the update marker, and starts an OTA-info request
 * chained to a status request that refresh mDeviceUpdateInfo. Unbinding asks for confirmation,
 * sends the request and routes the outcome through a Handler, where success notifies three refresh
 * managers, posts an offline event and finishes. onDestroy clears pending Handler messages and
 * unregisters from EventBus.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.activity.FirmwareUpdateActivity;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.bean.DeviceDetailsBean;
import com.fenlevia.fmartandroid.entity.bean.DeviceStatusBean;
import com.fenlevia.fmartandroid.entity.bean.DeviceUpdateInfo;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.listener.manager.OnDeviceListRefreshManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.DeviceUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.fenlevia.fmartandroid.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备详情页面
 *
 */
public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created in onCreate before initData, which reads the per-device update-read flag through it.
     */
    private SharedPrefsUtil sph;
    private RelativeLayout re_qr;
    private TextView tv_nickname,tv_member,tv_model,tv_identify;
    private ImageView img;
    private TextView mTvUpdate;
    private TextView mTvNewVersion;
    private LinearLayout mLineUpdate;
    /**
     * Passed by toNicknamePage and matched in onActivityResult to pick up the edited nickname.
     */
    public static final int REQUEST_CODE_NICKNAME = 10;
    /**
     * Set from the "deviceDetailsBean" extra. Uuid, names, flags and members are all read from it,
     * so the extra must be present when the activity starts.
     */
    private DeviceDetailsBean deviceDetailsBean;
    /**
     * Starts as the "deviceUpdateInfo" extra. getLatestUpDateInfo replaces it with the parsed OTA
     * response, and getDeviceStatus adds update status and percentage. toUpdatePage hands it on.
     */
    private DeviceUpdateInfo mDeviceUpdateInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        sph = new SharedPrefsUtil(this);
        deviceDetailsBean = (DeviceDetailsBean) getIntent().getSerializableExtra("deviceDetailsBean");
        // Views are looked up first because initData and setView write into them.
        initView();
        initListener();
        initData();
        setView();
    }

    /**
     * Posts an EB_OFFLINE_DEV event carrying this device's uuid on the default EventBus. The
     * Handler calls it after a successful unbind, just before finish.
     */
    public void tryToOffLineDev(){
        MessageEvent messageEvent=new MessageEvent();
        messageEvent.setMsgCode(Constants.EB_OFFLINE_DEV);
        messageEvent.setMsgContent(deviceDetailsBean.getUuid());
        EventBus.getDefault().post(messageEvent);
    }

    public void initListener()
    {
        // Lets dismissRedPoint receive events. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("设备详情");
        re_qr = (RelativeLayout) findViewById(R.id.re_qr);
        re_qr.setOnClickListener(this);
        findViewById(R.id.re_nickname).setOnClickListener(this);
        findViewById(R.id.re_member).setOnClickListener(this);
        mTvUpdate=(TextView)findViewById(R.id.txt_update);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_member = (TextView) findViewById(R.id.tv_member);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_identify = (TextView) findViewById(R.id.tv_identify);
        img = (ImageView) findViewById(R.id.img);
        mLineUpdate=(LinearLayout)findViewById(R.id.line_update);
        mLineUpdate.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        mTvNewVersion=(TextView)findViewById(R.id.txt_version);
    }

    public void initData()
    {
        mDeviceUpdateInfo=(DeviceUpdateInfo)getIntent().getSerializableExtra("deviceUpdateInfo");
        // The key is "_dev_update_read" plus the uuid in the "share_data" file, defaulting to "".
        // A device never marked read therefore counts as unread.
        String isRead=sph.getValue("share_data", "_dev_update_read"+deviceDetailsBean.getUuid(), "");
        // The marker shows only when getLatest is "1" and the read flag is not "1". For example,
        // latest "1" with flag "" shows it, while flag "1" leaves visibility as the layout set it.
        if("1".equals(mDeviceUpdateInfo.getLatest())&&!"1".equals(isRead)){
            mTvUpdate.setVisibility(View.VISIBLE);
        }
        // Refreshes the version text and status in the background without opening the firmware
        // page.
        getLatestUpDateInfo(mDeviceUpdateInfo.getUuid(),false);
    }

    private void setView(){
        // The QR row stays only when managerFlag is exactly "0". Any other value, including null,
        // hides it.
        if(!"0".equals(deviceDetailsBean.getManagerFlag())){
            re_qr.setVisibility(View.GONE);
        }
        // Glide shows a placeholder while loading and an error image on failure, and caches on
        // disk. Without a thumbnail, the bundled device image is used.
        if(BaseUtils.isNotNull(deviceDetailsBean.getThumbnail())){
            Glide.with(this).load(deviceDetailsBean.getThumbnail()).error(R.drawable.ic_default_image)
                    .placeholder(R.drawable.ic_default_image_white).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
        }else{
            img.setImageResource(R.mipmap.device_img);
        }
        // Falls back to the device name when the nickname is null or empty.
        if(!TextUtils.isEmpty(deviceDetailsBean.getNickName())){
            tv_nickname.setText(deviceDetailsBean.getNickName());
        }else{
            tv_nickname.setText(deviceDetailsBean.getName());
        }
        // The member count is the size of relAccounts; for example, three related accounts show
        // "3".
        tv_member.setText(String.valueOf(deviceDetailsBean.getRelAccounts().size()));
        tv_model.setText(deviceDetailsBean.getOriginModel());
        tv_identify.setText(deviceDetailsBean.getMac());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.re_qr: //二维码
                toDeviceCodePage();
                break;
            case R.id.re_nickname: //设备昵称
                toNicknamePage();
                break;
            case R.id.re_member: //设备成员
                toMemberPage();
                break;
            case R.id.line_update:
                // Refetches OTA info and status instead of reusing the held info. The firmware
                // page opens only if both requests succeed.
                getLatestUpDateInfo(mDeviceUpdateInfo.getUuid(),true);
                break;
            case R.id.quit: //解绑设备
                toRelieve();
                break;
        }
    }

    public static final int RELIEVE_SUCCESS=20;
    public static final int RELIEVE_FAIL=30;
    /**
     * Built as a field while the activity is constructed on the main thread. SDK results sent here
     * therefore run toasts, listeners and finish on that thread.
     */
    private  Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case RELIEVE_SUCCESS:
                    BaseUtils.showShortToast(DeviceDetailsActivity.this,"解绑成功");
                    // Tells the device-list, slide and view refresh listeners to reload before
                    // posting the offline event and closing this screen.
                    OnDeviceListRefreshManager.getInstance().doDeviceListRefreshListener();
                    OnRefreshSlideManager.getInstance().doOnRefreshSlideListener();
                    OnRefreshViewManager.getInstance().doOnRefreshViewListener();
                    tryToOffLineDev();
                    finish();
                    break;
                case RELIEVE_FAIL:
                    BaseUtils.showShortToast(DeviceDetailsActivity.this,"解绑失败");
                    break;
            }
            return true;
        }
    }
    );

    private void toRelieve(){
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        // The confirm label sits on the negative button and runs the unbind. The cancel label on
        // the positive button only dismisses.
        customBuilder.setMessage("你确定要解除绑定吗！")
                .setNegativeButton("确定",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Unbinds by this device's uuid, using the method name from a string
                        // resource. Both outcomes are forwarded to handler rather than touching
                        // views here.
                        TransitoryRequest transitoryRequestRel=new TransitoryRequest();
                        transitoryRequestRel.setMethod(getString(R.string.core_user_unbinddevice));
                        transitoryRequestRel.putParam("uuid",deviceDetailsBean.getUuid());
                        ALinkBusinessEx bizRel=new ALinkBusinessEx();
                            bizRel.request(transitoryRequestRel, new ALinkBusinessEx.IListener() {
                                @Override
                                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                                    BaseUtils.sendMessage(handler,RELIEVE_SUCCESS,"");
                                }

                                @Override
                                public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                                    BaseUtils.sendMessage(handler,RELIEVE_FAIL,"");
                                }
                            });
                    }
                }).setPositiveButton("取消",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = customBuilder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_NICKNAME: //昵称设置返回
                // Any returned data updates the label, whatever the resultCode. With no data, the
                // old nickname stays.
                if (BaseUtils.isNotNull(data)) {
                    final String deviceNickname = data.getStringExtra("device_nickname");
                    tv_nickname.setText(deviceNickname);
                }
                break;
        }
    }

    private void toDeviceCodePage() {
        Intent intent = new Intent(this, DeviceCodeActivity.class);
       Bundle bundle=new Bundle();
        bundle.putSerializable("deviceDetailsBean", deviceDetailsBean);
        intent.putExtras(bundle);
        // Passes the nickname currently displayed, or an empty string when the label text is null.
        intent.putExtra("nickname", BaseUtils.isNull(tv_nickname.getText())?"":tv_nickname.getText());
        startActivity(intent);
    }


    private void toNicknamePage() {
        Intent intent = new Intent(this, DeviceNicknameActivity.class);
        intent.putExtra("uuid", deviceDetailsBean.getUuid());
        intent.putExtra("model",BaseUtils.isNull(deviceDetailsBean)?"":deviceDetailsBean.getModel());
        intent.putExtra("nickname",BaseUtils.isNull(tv_nickname.getText())?"":tv_nickname.getText());
        // The edited nickname returns through onActivityResult under REQUEST_CODE_NICKNAME.
        startActivityForResult(intent, REQUEST_CODE_NICKNAME);
    }

    private void toMemberPage() {
        Intent intent = new Intent(this, DeviceMemberActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("deviceDetailsBean", deviceDetailsBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void toUpdatePage() {
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.putExtra("deviceUpdateInfo",mDeviceUpdateInfo);
        startActivity(intent);
    }


    /**
     * Runs on the main thread. It hides the update marker when an EB_DISMISS_RED_POINT event
     * arrives while the marker is visible, and ignores other codes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissRedPoint(MessageEvent message){
        if(message.getMsgCode()==Constants.EB_DISMISS_RED_POINT&&mTvUpdate.getVisibility()==View.VISIBLE){
            mTvUpdate.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending unbind results so no toast or finish runs after destruction. The
        // unregister pairs with initListener.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the OTA info and replaces mDeviceUpdateInfo with the parsed "data" object, then
     * chains getDeviceStatus. With openUpdatePage true, the firmware page opens only after both
     * requests succeed. A failure in either is ignored, so the click then does nothing.
     */
    public void getLatestUpDateInfo(String uuid,final boolean openUpdatePage){
        DeviceUtils.getDeviceInfo(this.getString(R.string.ota_upgrade_info), uuid, new DeviceUtils.GetStatusCallBack() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                // The response is serialized back to JSON so that its "data" field can be
                // re-parsed as a DeviceUpdateInfo.
                String tempJson= JSON.toJSONString(transitoryResponse);
                String message_obj=JSON.parseObject(tempJson).getString("data");
                mDeviceUpdateInfo = JSON.parseObject(message_obj, DeviceUpdateInfo.class);
                // Sets the uuid from the details bean so the chained status request and the
                // firmware page use this device.
                mDeviceUpdateInfo.setUuid(deviceDetailsBean.getUuid());
                // Shows the new version when present, otherwise the current one. For example,
                // version "" with currentVersion "1.2" shows "1.2".
                if(!TextUtils.isEmpty(mDeviceUpdateInfo.getVersion())){
                    mTvNewVersion.setText(""+mDeviceUpdateInfo.getVersion());
                }else{
                    mTvNewVersion.setText(""+mDeviceUpdateInfo.getCurrentVersion());
                }
                // Chained here so the status request runs only after mDeviceUpdateInfo holds the
                // fresh OTA info and uuid.
                getDeviceStatus(openUpdatePage);
            }

            @Override
            public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

            }
        });
    }

    /**
     * Requests device status via DeviceUtils and copies update status and upgrade percentage into
     * mDeviceUpdateInfo. It opens the firmware page only when asked, and a failure is ignored.
     */
    public void getDeviceStatus(final boolean openUpdatePage){
        // The uuid comes from mDeviceUpdateInfo, which getLatestUpDateInfo set just before calling
        // this.
        DeviceUtils.getDeviceInfo(getString(R.string.core_device_get_status), mDeviceUpdateInfo.getUuid(), new DeviceUtils.GetStatusCallBack() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                String tempJson= JSON.toJSONString(transitoryResponse);
                String message_obj=JSON.parseObject(tempJson).getString("data");
                // The "data" field is re-parsed as a DeviceStatusBean; only its update status and
                // upgrade percentage values are kept.
                DeviceStatusBean mDeviceStatusBean = JSON.parseObject(message_obj, DeviceStatusBean.class);
                mDeviceUpdateInfo.setmUpdateStatus(mDeviceStatusBean.getUpdateStatus().getValue());
                mDeviceUpdateInfo.setmUpgradePercentage(mDeviceStatusBean.getUpgradePercentage().getValue());
                if(openUpdatePage){
                    toUpdatePage();
                }
            }

            @Override
            public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

            }
        });
    }
}
