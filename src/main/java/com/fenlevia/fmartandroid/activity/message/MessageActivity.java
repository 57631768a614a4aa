package com.fenlevia.fmartandroid.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.adapter.DeviceMessageAdapter;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.NoticeSummaryBean;
import com.fenlevia.fmartandroid.entity.bean.MessageBean;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.google.gson.Gson;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 消息界面
 * 设备消息
 * 信息服务消息
 * 活动消息
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Views and state for the three message sections: device messages, service messages and
     * activity messages.
     */
    private LinearLayout mBack;
    private RelativeLayout mLayoutServiceMsg;
    private RelativeLayout mLayoutActMsg;
    private ImageView mImgAct;
    private ImageView mImgMotice;
    private DeviceMessageAdapter mDeviceMessageAdapter;
    private ListView mLvDeviceMsg;
    private TextView mTvActMsg;
    private TextView mTvNoticeMsg;
    private TextView mTvTitle;
    private TextView mTvActTime;
    private TextView mTvNoticeTime;
    private NoticeSummaryBean mNoticeSummaryBean;
    private String mToken;
    private Badge mActBadge;
    private Badge mServiceBadge;
    private ArrayList<UserDevicesBean> mUserDevicesList;

    private ArrayList<MessageBean> mMessageBeanArrayLimit = new ArrayList<>();
    /**
     * -1 until a device row is tapped. Used to find that row's badge when DeviceMessageActivity
     * posts code 2.
     */
    private int mCurrentDeviceIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mTvTitle = findViewById(R.id.actionbar_title);
        mBack = findViewById(R.id.actionbar_back);
        mLvDeviceMsg = findViewById(R.id.lv_robot);
        mLayoutServiceMsg = findViewById(R.id.layout_serviceMsg);
        mLayoutActMsg = findViewById(R.id.layout_actMsg);
        mImgAct = findViewById(R.id.img_act);
        mImgMotice = findViewById(R.id.img_notice);
        mTvActMsg = findViewById(R.id.tv_act_msg);
        mTvNoticeMsg = findViewById(R.id.tv_notice_msg);
        mTvActTime = findViewById(R.id.tv_act_time);
        mTvNoticeTime = findViewById(R.id.tv_notice_time);

    }

    /**
     * 初始化监听
     */
    public void initListener() {
        mBack.setOnClickListener(this);
        mLvDeviceMsg.setOnItemClickListener(this);
        mLayoutServiceMsg.setOnClickListener(this);
        mLayoutActMsg.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so dismissRedPoint receives events only
        // while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void initData() {

        mTvTitle.setText(getString(R.string.my_message));

        // Null when no token is stored. It is passed to the summary request as is.
        mToken = new SharedPrefsUtil(this).getValue("share_data", "mToken", null);

        initEquioment();
        getLatestServiceMsg();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Remembered so the badge on this row can be hidden when the device page reports its
        // messages as read.
        mCurrentDeviceIndex = position;

        Intent intent = new Intent(this, DeviceMessageActivity.class);
        // The position indexes mUserDevicesList, the same list the adapter was built from.
        intent.putExtra("uuid", mUserDevicesList.get(position).getUuid());
        intent.putExtra("deviceName", mUserDevicesList.get(position).getDisplayName());
        startActivity(intent);
    }

    //获取消息服务汇总
    public void getLatestServiceMsg() {
        //默认不显示红点

        Fog fog = new Fog();
        fog.getActServiceSummary(new FogCallBack() {
            @Override
            public void onSuccess(String s) {
                mNoticeSummaryBean = new Gson().fromJson(s, NoticeSummaryBean.class);


                NoticeSummaryBean.MessageBean message = mNoticeSummaryBean.getMessage();
                // A badge is created only when its unread count is above 0. Otherwise the field
                // stays null, which dismissRedPoint checks for.
                if (message.getUnreadNotice() > 0) {
                    mActBadge = new QBadgeView(MessageActivity.this).bindTarget(mImgAct).setBadgeText(message.getUnreadNotice() + "").setShowShadow(false).setGravityOffset(0, 0, true);
                }
                if (message.getUnreadReply() > 0) {
                    mServiceBadge = new QBadgeView(MessageActivity.this).bindTarget(mImgMotice).setBadgeText(message.getUnreadReply() + "").setShowShadow(false).setGravityOffset(0, 0, true);
                }

                // When content is empty, the texts from the layout are left in place.
                if (!TextUtils.isEmpty(message.getContentNotice())) {
                    mTvActMsg.setText(message.getContentNotice().trim());
                    mTvActTime.setText(message.getContentNoticeTime());
                }
                if (!TextUtils.isEmpty(message.getContentReply())) {
                    mTvNoticeMsg.setText(message.getContentReply().trim());
                    mTvNoticeTime.setText(message.getContentReplyTime());
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        }, mToken);
    }

    //接收红点消失通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissRedPoint(MessageEvent event) {

        // getChildAt takes the index among visible rows. For example, if row 5 was tapped and row
        // 3 is the first visible row, it takes child 2. A row that is not laid out (or no tapped
        // row) has no badge to hide; the row shows the read state when it is bound again.
        if (event.getMsgCode() == Constants.EB_DISMISS_DEVICE_MSG_RED_POINT) {

            View row = mLvDeviceMsg.getChildAt(mCurrentDeviceIndex - mLvDeviceMsg.getFirstVisiblePosition());
            if (row != null) {
                ((QBadgeView) row.findViewById(R.id.badge_view)).hide(false);
            }

        }
        // Code 3 hides the activity-message badge and code 4 the service-message badge. Each does
        // nothing if its badge was never created.
        if (event.getMsgCode() == Constants.EB_DISMISS_ACT_RED_POINT) {
            if (mActBadge == null) return;
            mActBadge.hide(false);
        }
        if (event.getMsgCode() == Constants.EB_DISMISS_SERVICE_RED_POINT) {
            if (mServiceBadge == null) return;

            mServiceBadge.hide(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.layout_serviceMsg:
                Intent intent = new Intent(this, ServiceMessageActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_actMsg:
                Intent intent2 = new Intent(this, ActMessageActivity.class);
                startActivity(intent2);
            default:
                break;
        }
    }


    private void initEquioment() {

        // 构造request
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod(this.getString(R.string.core_devices_getbyuser));

        // 执行native调用
        ALinkBusinessEx businessEx = new ALinkBusinessEx();
        businessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                String str = JSON.toJSONString(response);

                JSONObject res = JSON.parseObject(str);
                String dataStr = res.getString("data");

                mUserDevicesList = (ArrayList) JSON.parseArray(dataStr, UserDevicesBean.class);
                // A null or empty device list clears the list view's adapter.
                if (BaseUtils.isNotNull(mUserDevicesList)) {
                    mDeviceMessageAdapter = new DeviceMessageAdapter(MessageActivity.this, mUserDevicesList);
                    mLvDeviceMsg.setAdapter(mDeviceMessageAdapter);
                } else {
                    mLvDeviceMsg.setAdapter(null);
                }
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
            }
        });


    }


}
