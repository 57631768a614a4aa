/*
 * Lists the devices bound to the current account in a pull-to-refresh list and opens the details
 * screen for a tapped row. Loading runs from initData to initEquioment, which requests the list,
 * parses "data" into userDevicesList and posts to handler, which then sets a new adapter. A reload
 * is also triggered by a pull, by an OnDeviceListRefreshManager callback and by a pushed
 * "open.deviceBindRelChange" command. A tap fetches details, starts DeviceDetailsActivity with
 * them and the adapter's update info for that position, and remembers the position so an
 * EB_DISMISS_RED_POINT event can hide that row's badge.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.adapter.DeviceManageAdapter;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.bean.DeviceDetailsBean;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.listener.OnDeviceListRefreshListener;
import com.fenlevia.fmartandroid.listener.manager.OnDeviceListRefreshManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.fenlevia.fmartandroid.view.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.QBadgeView;

/**
 * 设备列表
 */
public class DeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnDeviceListRefreshListener, IOnPushListener {
    /**
     * Posted by initEquioment after a successful load and handled by handler.
     */
    private final static int GET_EQUIPMENT_LIST_SUCCESS = 1000;
    private SharedPrefsUtil sph;
    private PullToRefreshScrollView mRefreshScrollView;
    private ListViewForScrollView mListview;
    /**
     * Replaced on every successful load. onItemClick indexes it by list position, so it must stay
     * in step with the adapter.
     */
    private ArrayList<UserDevicesBean> userDevicesList;
    private DeviceManageAdapter mDeviceManageAdapter;
    private DeviceDetailsBean deviceDetailsBean;
    /**
     * Position of the last opened row, -1 until a tap's detail request succeeds.
     */
    private int mCurrentSelectItemIndex=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Registers this activity as the manager singleton's device-list refresh listener, so
        // onDeviceListRefreshListener can trigger reloads.
        OnDeviceListRefreshManager.getInstance().setDeviceListRefreshListener(this);
        sph = new SharedPrefsUtil(this);
        initView();
        initListener();
        initData();
    }

    public void initListener()
    {
        EventBus.getDefault().register(this);
        // Registers for SDK pushes. Because filter returns true, every pushed command reaches
        // onCommand.
        EventDispatcher.getInstance().registerOnPushListener(this, true);
    }

    private void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("设备管理");
        initScrollView();
        mListview = (ListViewForScrollView) findViewById(R.id.mListview);
        mListview.setOnItemClickListener(this);
    }


    private void initData()
    {
        // Reads the token from "share_data" under "mToken", defaulting to null.
        String mToken = sph.getValue("share_data", "mToken", null);
        // Loads only with a stored token or an active login session; otherwise the list is left as
        // it is and a pull ends at once.
        if (!BaseUtils.isNull(mToken) || AlinkLoginBusiness.getInstance().isLogin()) {
            initEquioment();
        } else {
            closeWaiting();
        }
    }

    private void initEquioment()
    {
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod(getString(R.string.core_devices_getbyuser));
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                // Ends the pull spinner on both success and failure.
                closeWaiting();
                String tempJson= JSON.toJSONString(transitoryResponse);
                Log.i("message_obj",tempJson);
                String message_obj=JSON.parseObject(tempJson).getString("data");
                // The parsed list is cast to ArrayList and kept as the backing data for the
                // adapter and for onItemClick.
                userDevicesList = (ArrayList)JSON.parseArray(message_obj, UserDevicesBean.class);
                BaseUtils.sendMessage(handler, GET_EQUIPMENT_LIST_SUCCESS,"");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                closeWaiting();
            }
        });
    }

    /**
     * 监听的消息获取：红点去除
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissRedPoint(final MessageEvent message){
        if(message.getMsgCode()==Constants.EB_DISMISS_RED_POINT){
            // getChildAt counts only the rows currently laid out, so the first visible position is
            // subtracted. For example, position 7 with first visible 5 gives child 2.
            QBadgeView badgeView = (QBadgeView)mListview.getChildAt(mCurrentSelectItemIndex - mListview.getFirstVisiblePosition()).findViewById(R.id.badge_view);
            badgeView.hide(false);
        }
    }

    private void initScrollView() {
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll);
        // Pulls only from the top, which matches the mode check in onRefresh.
        mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开即刻刷新");
        changeRefreshTime();

        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Updates the last-updated label each time a pull starts.
                changeRefreshTime();
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    initData();


                }


            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void changeRefreshTime() {
        // Formats the current moment as an abbreviated date and time in the device locale.
        String label = DateUtils.formatDateTime(this,
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        mRefreshScrollView.getLoadingLayoutProxy(true, false)
                .setLastUpdatedLabel(label);
    }

    private void closeWaiting() {
        mRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        TransitoryRequest transitoryRequestCom=new TransitoryRequest();
        transitoryRequestCom.setMethod(getString(R.string.core_device_getdetail));
        transitoryRequestCom.putParam("uuid", userDevicesList.get(position).getUuid());
        ALinkBusinessEx bizCom=new ALinkBusinessEx();
        bizCom.request(transitoryRequestCom, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                String tempJson= JSON.toJSONString(transitoryResponse);
                String message_obj=JSON.parseObject(tempJson).getString("data");
                Log.i("nicename_test",message_obj);
                deviceDetailsBean = JSON.parseObject(message_obj, DeviceDetailsBean.class);
                Intent intent=new Intent(DeviceListActivity.this, DeviceDetailsActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("deviceDetailsBean", deviceDetailsBean);
                // Takes the update info from the adapter at the same position, which assumes the
                // adapter keeps the list's order.
                bundle.putSerializable("deviceUpdateInfo",mDeviceManageAdapter.getDeviceUpdateInfos().get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                // Stored only after navigation starts, so a failed detail request keeps the
                // previous value.
                mCurrentSelectItemIndex=position;
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.i("aError","onFailed");
            }
        });
    }

    private  Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case GET_EQUIPMENT_LIST_SUCCESS:
                    // A fresh adapter is built for each load. A null list clears the adapter.
                    if (BaseUtils.isNotNull(userDevicesList)) {
                        mDeviceManageAdapter = new DeviceManageAdapter(DeviceListActivity.this, userDevicesList);
                        mListview.setAdapter(mDeviceManageAdapter);
                    }else{
                        mListview.setAdapter(null);
                    }
                    break;
            }
            return true;
        }
    }
    );


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }


    @Override
    public boolean filter(String content) {
        // Accepts every pushed message.
        return true;
    }

    @Override
    public void onCommand(String data) {
         try {
             // A parse error is caught and logged. Any method other than open.deviceBindRelChange
             // is ignored.
             JSONObject jsonObject = JSON.parseObject(data);
             String method= jsonObject.getString("method");
             if("open.deviceBindRelChange".equals(method)){
                 initData();
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Pairs with both registrations in initListener, and handler drops any pending list
        // message.
        EventDispatcher.getInstance().unregisterOnPushListener(this);
    }

    @Override
    public void onDeviceListRefreshListener() {
        // Invoked through OnDeviceListRefreshManager, which the details screen calls after a
        // successful unbind.
        initData();
    }
}
