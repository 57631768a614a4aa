/*
 * Shows and controls one robot cleaner for the logged-in user. With a stored token it fetches the
 * device list, picks a device into uuid and displayName, and fetches that device's status. Network
 * callbacks, push messages and EventBus events store their results in fields and post a code to
 * the handler, which calls refreshStatus and its per-field setters to update the views. Buttons
 * send JSON property commands through DeviceManageUtils and change their views only when the
 * command succeeds, with view tags "0" and "1" holding selection state. Opening the map loads
 * route points in 200-point batches, then a Timer polls for new points every 3 s until cleaning
 * stops or the fragment pauses.
 */
package com.fenlevia.fmartandroid.fragment.tab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.activity.FirmwareUpdateActivity;
import com.fenlevia.fmartandroid.activity.MainTabActivity;
import com.fenlevia.fmartandroid.activity.device.DevCleanHistoryDetailActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceScanActivity;
import com.fenlevia.fmartandroid.activity.login.LoginActivity;
import com.fenlevia.fmartandroid.application.FenleviaApplication;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.bean.DeviceStatusBean;
import com.fenlevia.fmartandroid.entity.bean.DeviceUpdateInfo;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.listener.GetStatusCallBack;
import com.fenlevia.fmartandroid.listener.OnRefreshViewListener;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.DeviceManageUtils;
import com.fenlevia.fmartandroid.utils.DeviceUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.fenlevia.fmartandroid.view.CustomDialog;
import com.fenlevia.fmartandroid.view.CustomTimePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mxchip.roobitmap.AreaBean;
import com.mxchip.roobitmap.AreaRoomView;
import com.mxchip.roobitmap.MapListenter;

import io.synevia.sdk.fog.helper.Configuration;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The implemented interfaces split the inputs: clicks for ordinary buttons, touches for the four
 * direction buttons, OnRefreshViewListener for refresh requests from elsewhere in the app,
 * IOnPushListener for pushed device messages, and MapListenter for the cleaned area reported by
 * the map view.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, OnRefreshViewListener, IOnPushListener, MapListenter {
    private TextView actionbar_title;
    private ImageView actionbar_add;
    private ImageView actionbar_scan;
    private RelativeLayout relative_open_time;
    private ImageView open_pause;
    private TextView btn_sleep;
    private RelativeLayout sleep_status;
    private RelativeLayout sleep_status_on;
    private RelativeLayout re_order;
    private RelativeLayout re_mode_planning;
    private RelativeLayout re_mode_point;
    private RelativeLayout re_mode_edgeways;
    private RelativeLayout re_mode_motion;
    private RelativeLayout re_auto;
    private RelativeLayout re_strong;
    private RelativeLayout no_login;
    private RelativeLayout no_device;
    private RelativeLayout off_status;
    private RelativeLayout error_status;
    private ScrollView scrollView;
    private TextView error_name;
    private TextView error_solve;

    private TextView open_time;
    private TextView work_mode;
    private TextView auto;
    private TextView strong;
    private TextView electric_text;
    private ImageView electric_img;
    private Button btn_top;
    private Button btn_bottom;
    private Button btn_left;
    private Button btn_right;
    private TextView mTvLoginTip;
    /**
     * Filled by the getDeviceList callback just before it posts GET_EQUIPMENT_LIST_SUCCESS, so the
     * handler reads the list that the latest successful load produced.
     */
    private ArrayList<UserDevicesBean> userDevicesList;
    /**
     * Latest status snapshot, written by getDeviceStatus and by onCommand and read by the handler;
     * if both write before the handler runs, the later write is the one shown.
     */
    private DeviceStatusBean deviceStatusBean;
    private String token;
    /**
     * Current device id, sent with every command and status request. It starts null, is set by the
     * handler from the device list or by onRefreshStatus, and is never cleared here.
     */
    private String uuid;
    private String displayName;
    /**
     * timer and mGetMapDataTask are created together in startGetMapTask and both set to null by
     * stopTask, so a non-null timer means map polling is scheduled.
     */
    private Timer timer;
    private TimerTask mGetMapDataTask;
    /**
     * Sequence number appended to every Direction command. onTouch raises it by one per event, and
     * refreshStatus lifts it to the count the device last reported, so new commands carry a higher
     * number than the device has seen.
     */
    private int pressCount;
    private String strPressCount;
    private SharedPrefsUtil sph;
    private Context context;

    /**
     * The handler message codes share one switch; REQUEST_CODE_ADD_DEVICE is used both as the
     * request code for the add-device page and as a handler message that reloads the list.
     */
    private static final int GET_DEVICE_STATUS_FAIL = 200;
    private static final int GET_DEVICE_STATUS_SUCCESS = 100;
    private static final int GET_EQUIPMENT_LIST_SUCCESS = 2000;
    private static final int REQUEST_CODE_ADD_DEVICE = 1000;
    /**
     * Milliseconds between map polls, used as the Timer period.
     */
    private static final int PERIOD = 3000;
    /**
     * Batch size for map point requests; a reply with exactly this many points makes the initial
     * load request the next batch.
     */
    private static final int MAP_MAX_POINT_COUNT = 200;
    /**
     * Permission request codes, matched in onRequestPermissionsResult to decide whether to open
     * device setup or the scan page.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_EXTERNAL_CAMERA = 2;
    private static final String TAG = "DeviceFragment";
    /**
     * True while the map panel is open; toggled by the map button and checked by setMapStatus
     * before it restarts polling or updates the time and area texts.
     */
    private boolean isMap = false;
    private AreaRoomView areaRoom;
    private LinearLayout btn_map;
    private LinearLayout line_map;
    private LinearLayout mLineButton;
    private TextView mTvMapController;
    private TextView mTvCleanRecord;
    private RequestQueue requestQueue = null;
    /**
     * Static, so the config loaded by one instance is seen by later instances; it stays null until
     * loadDeviceConfig's request succeeds and parses.
     */
    private static JSONObject configJson = null;
    /**
     * All three entries are requested together, though verifyStoragePermissions only checks the
     * write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    private LinearLayout actionbar_back;
    /**
     * Set after the first delayed 2.7x zoom so reopening the map keeps the user's current zoom.
     */
    private boolean hasScale = false;
    private TextView mTvBtnWakeUp;
    /**
     * Position cursor returned by the map service and sent back with the next map request;
     * clearMap resets it to "0" when the route is reloaded from the start.
     */
    private String mPosition = "0";
    /**
     * Callbacks post here instead of touching views directly; the handler runs on the looper of
     * the thread that constructs the fragment. Unknown codes fall through and the message is still
     * reported as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_EQUIPMENT_LIST_SUCCESS:
                    // A null or empty list shows the no-device view. While the list holds the
                    // current uuid, later list loads only refresh that device's status.
                    if (BaseUtils.isNotNull(userDevicesList) && userDevicesList.size() > 0) {
                        // The loop does not stop early. On the first load uuid is still null, so
                        // equals is false for every entry and the first device in the list becomes
                        // the current one.
                        boolean listed = false;
                        for (UserDevicesBean device : userDevicesList) {
                            listed |= device.getUuid().equals(uuid);
                        }
                        if (listed) {
                            getDeviceStatus();
                        } else {
                            // The nickname wins when set; an empty or null nickname falls back to
                            // the display name.
                            if (BaseUtils.isNullString(userDevicesList.get(0).getNickName())) {
                                displayName = userDevicesList.get(0).getDisplayName();
                            } else {
                                displayName = userDevicesList.get(0).getNickName();
                            }
                            uuid = userDevicesList.get(0).getUuid();
                            getDeviceStatus();
                            // The firmware check runs here only when a new device is picked, not
                            // on later loads that keep the current uuid.
                            setUpdateMessage(uuid);
                        }
                    } else {
                        actionbar_title.setText("示例扫地机器人");
                        no_login.setVisibility(View.GONE);
                        no_device.setVisibility(View.VISIBLE);
                        off_status.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        error_status.setVisibility(View.GONE);
                    }
                    break;
                // refreshStatus gets the uuid and displayName fields as they are when the message
                // runs, not when the request was sent.
                case GET_DEVICE_STATUS_SUCCESS:
                    if (BaseUtils.isNotNull(deviceStatusBean)) {
                        refreshStatus(deviceStatusBean, uuid, displayName);
                    }
                    break;
                // A failed status request changes nothing; the views keep the last status shown.
                case GET_DEVICE_STATUS_FAIL:
                    break;
                // Posted after device setup returns OK. The reloaded list keeps the current device
                // if it is still listed, so a newly added device is not selected by this path.
                case REQUEST_CODE_ADD_DEVICE:
                    getDeviceList();
                    break;
            }
            return true;
        }
    });
    private String mDeviceStopCleanStatus = "-1";
    private boolean mIsTimerWork = false;
    private int mCurrentMapPointIndex = 0;
    private boolean mIsCircleFinish = false;//是否单圈扫图的循环完成


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the container passes the view back to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_tab_device, null);
        OnRefreshViewManager.getInstance().setOnRefreshViewListener(this);
        // The second argument is passed as given to the push dispatcher; onDestroy unregisters
        // this listener.
        EventDispatcher.getInstance().registerOnPushListener(this, true);
        // Started at creation so configJson can be ready by the time the user taps add-device.
        loadDeviceConfig();
        // context must be set before initView, which reads colors from it for the mode buttons;
        // onDestroy sets it back to null.
        context = new WeakReference<>(getActivity()).get();
        // sph must exist before initData, because setView reads the stored token from it.
        sph = new SharedPrefsUtil(getActivity());
        initView(view);
        initListener();
        initData();
        return view;
    }

    /**
     * setView decides between the login prompt and the device list load; the map settings then fix
     * the zoom limit at 2.7, which matches the initial zoom applied when the map first opens.
     */
    public void initData() {
        setView();
        areaRoom.setMaxZoom(2.7f);
        areaRoom.setmCanDrag(false);
        areaRoom.setAlawysInCenter(true);
        // Lets the map view report its cleaned area to onGetArea.
        areaRoom.setMapListener(this);
    }


    public void initListener() {
        mTvCleanRecord.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onGetArea(float area) {
        // The area gets one decimal place and a unit suffix, for example 12.345 becomes "12.3m²".
        mTvMapCurrentArea.setText(String.format("%.1f", area) + "m²");
    }

    private TextView mTvMapCurrentArea;
    private TextView mTvMapCurrentTime;

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        actionbar_back = (LinearLayout) view.findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);
        mTvBtnWakeUp = (TextView) view.findViewById(R.id.btn_wakeup);
        mTvBtnWakeUp.setOnClickListener(this);
        actionbar_title = (TextView) view.findViewById(R.id.actionbar_title);
        actionbar_add = (ImageView) view.findViewById(R.id.actionbar_add);
        actionbar_scan = (ImageView) view.findViewById(R.id.actionbar_scan);
        line_map = (LinearLayout) view.findViewById(R.id.line_map);
        mTvMapController = (TextView) view.findViewById(R.id.image_map);
        btn_map = (LinearLayout) view.findViewById(R.id.line_btn_map);
        btn_map.setOnClickListener(this);
        areaRoom = (AreaRoomView) view.findViewById(R.id.area_view);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        no_login = (RelativeLayout) view.findViewById(R.id.no_login);
        mTvLoginTip = (TextView) view.findViewById(R.id.tv_login_tip);
        no_device = (RelativeLayout) view.findViewById(R.id.no_device);
        off_status = (RelativeLayout) view.findViewById(R.id.off_status);
        error_status = (RelativeLayout) view.findViewById(R.id.error_status);
        error_name = (TextView) view.findViewById(R.id.error_name);
        error_solve = (TextView) view.findViewById(R.id.error_solve);
        relative_open_time = (RelativeLayout) view.findViewById(R.id.relative_open_time);
        relative_open_time.setOnClickListener(this);
        electric_text = (TextView) view.findViewById(R.id.electric_text);
        open_time = (TextView) view.findViewById(R.id.open_time);
        work_mode = (TextView) view.findViewById(R.id.work_mode);
        electric_img = (ImageView) view.findViewById(R.id.electric_img);
        re_order = (RelativeLayout) (view.findViewById(R.id.re_order));
        re_order.setOnClickListener(this);
        re_mode_planning = (RelativeLayout) view.findViewById(R.id.re_mode_planning);
        img_mode_planning = (ImageView) view.findViewById(R.id.img_mode_planning);
        text_mode_planning = (TextView) view.findViewById(R.id.text_mode_planning);
        re_mode_planning.setBackgroundResource(R.drawable.white_device_bg);
        img_mode_planning.setImageResource(R.mipmap.mode_plan_gray);
        text_mode_planning.setTextColor(context.getResources().getColor(R.color.text_normal_gray));
        re_mode_planning.setTag("0");
        re_mode_planning.setOnClickListener(this);
        re_mode_edgeways = (RelativeLayout) view.findViewById(R.id.re_mode_edgeways);
        img_mode_edgeways = (ImageView) view.findViewById(R.id.img_mode_edgeways);
        text_mode_edgeways = (TextView) view.findViewById(R.id.text_mode_edgeways);
        re_mode_edgeways.setBackgroundResource(R.drawable.white_device_bg);
        img_mode_edgeways.setImageResource(R.mipmap.mode_ways_gray);
        text_mode_edgeways.setTextColor(context.getResources().getColor(R.color.text_normal_gray));
        re_mode_edgeways.setTag("0");
        re_mode_edgeways.setOnClickListener(this);
        re_mode_point = (RelativeLayout) view.findViewById(R.id.re_mode_point);
        img_mode_point = (ImageView) view.findViewById(R.id.img_mode_point);
        text_mode_point = (TextView) view.findViewById(R.id.text_mode_point);
        re_mode_point.setBackgroundResource(R.drawable.white_device_bg);
        img_mode_point.setImageResource(R.mipmap.mode_point_gray);
        text_mode_point.setTextColor(context.getResources().getColor(R.color.text_normal_gray));
        re_mode_point.setTag("0");
        re_mode_point.setOnClickListener(this);
        re_mode_motion = (RelativeLayout) view.findViewById(R.id.re_mode_motion);
        img_mode_motion = (ImageView) view.findViewById(R.id.img_mode_motion);
        text_mode_motion = (TextView) view.findViewById(R.id.text_mode_motion);
        re_mode_motion.setBackgroundResource(R.drawable.white_device_bg);
        img_mode_motion.setImageResource(R.mipmap.mode_motion_gray);
        text_mode_motion.setTextColor(context.getResources().getColor(R.color.text_normal_gray));
        re_mode_motion.setTag("0");
        re_mode_motion.setOnClickListener(this);
        btn_top = (Button) view.findViewById(R.id.btn_top);
        btn_top.setOnTouchListener(this);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_left.setOnTouchListener(this);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        btn_right.setOnTouchListener(this);
        btn_bottom = (Button) view.findViewById(R.id.btn_bottom);
        btn_bottom.setOnTouchListener(this);
        open_pause = (ImageView) view.findViewById(R.id.open_pause);
        open_pause.setOnClickListener(this);
        btn_sleep = (TextView) view.findViewById(R.id.btn_sleep);
        btn_sleep.setOnClickListener(this);
        sleep_status = (RelativeLayout) view.findViewById(R.id.sleep_status);
        sleep_status_on = (RelativeLayout) view.findViewById(R.id.sleep_status_on);
        re_auto = (RelativeLayout) view.findViewById(R.id.re_auto);
        re_auto.setOnClickListener(this);
        re_strong = (RelativeLayout) view.findViewById(R.id.re_strong);
        re_strong.setOnClickListener(this);
        auto = (TextView) view.findViewById(R.id.auto);
        strong = (TextView) view.findViewById(R.id.strong);
        mTvCleanRecord = (TextView) view.findViewById(R.id.tv_clean_record);
        mLineButton = (LinearLayout) view.findViewById(R.id.line_buttom);
        mTvMapCurrentTime = (TextView) view.findViewById(R.id.tv_map_current_time);
        mTvMapCurrentArea = (TextView) view.findViewById(R.id.tv_map_current_area);
    }

    //初始设置视图内容
    private void setView() {
        // The token key is the same one refreshStatus and onHiddenChanged read, so all three agree
        // on whether a user is logged in.
        token = sph.getValue("share_data", "mToken", null);
        if (BaseUtils.isNullString(token)) {
            actionbar_title.setText("示例扫地机器人");
            // Without a token, add and scan open the login page through listener instead of going
            // through onClick's permission checks.
            actionbar_scan.setOnClickListener(listener);
            actionbar_add.setOnClickListener(listener);
            no_login.setVisibility(View.VISIBLE);
            mTvLoginTip.setText("请先登陆");
            no_device.setVisibility(View.GONE);
            error_status.setVisibility(View.GONE);
            off_status.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            btn_sleep.setVisibility(View.GONE);
        } else {
            // With a token, add and scan go to onClick, which checks the storage or camera
            // permission first.
            actionbar_scan.setOnClickListener(this);
            actionbar_add.setOnClickListener(this);
            /* 获取设备列表 */
            getDeviceList();
        }
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        // Asks for the devices bound to the user. On success the whole response is turned back
        // into JSON and its "data" field parsed into UserDevicesBean items; the handler then picks
        // or keeps the current device. A failed request leaves the list and views untouched.
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.app.core.devices.getbyuser");
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                /* 请求成功返回 */
                String jsonString = JSON.toJSONString(transitoryResponse);
                Log.i("device_list", jsonString);
                JSONObject jsonObject = JSON.parseObject(jsonString);
                String jsonStrings = jsonObject.getString("data");
                userDevicesList = (ArrayList<UserDevicesBean>) JSON.parseArray(jsonStrings, UserDevicesBean.class);
                BaseUtils.sendMessage(handler, GET_EQUIPMENT_LIST_SUCCESS, "");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                /* 请求失败返回 */
            }
        });
    }

    /**
     * 获取设备状态
     */
    private void getDeviceStatus() {
        // Requests the status of the device in the uuid field at call time. On success the "data"
        // field becomes deviceStatusBean and the handler applies it; on failure a message is
        // posted that the handler ignores.
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.app.core.device.get.status");
        transitoryRequest.putParam("uuid", uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                /* 请求成功返回 */
                String jsonString = JSON.toJSONString(transitoryResponse);
                Log.i("device_status", jsonString);
                JSONObject jsonObject = JSON.parseObject(jsonString);
                String jsonStrings = jsonObject.getString("data");
                deviceStatusBean = JSON.parseObject(jsonStrings, DeviceStatusBean.class);
                BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_SUCCESS, "");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                /* 请求失败返回 */
                BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_FAIL, "");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Command buttons read their view tag to decide what to send and update views only in the
        // success callback, so a failed command leaves the screen as it was.
        switch (view.getId()) {
            case R.id.actionbar_add:
                verifyStoragePermissions(getActivity());
                break;
            case R.id.actionbar_scan:
                verifyCameraPermissions(getActivity());
                break;
            case R.id.open_pause:
                // Tag "0" means the device is running: this sends Pause 1 and, on success, shows
                // the pause image with tag "1". setWorkStatus sets the same image and tag from the
                // device's Pause value.
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"Pause\":{\"value\": \"1\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            open_pause.setImageResource(R.mipmap.device_pause);
                            open_pause.setTag("1");
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        }
                    });
                } else {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"Pause\":{\"value\": \"0\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            open_pause.setImageResource(R.mipmap.device_open);
                            open_pause.setTag("0");
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
                        }
                    });
                }
                break;
            case R.id.btn_sleep:
                // Tag "0" sends Switch 1 and, on success, swaps the status panels, relabels the
                // button and sets tag "1"; tag "1" wakes the device through wakeUpDevice.
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"Switch\":{\"value\": \"1\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            sleep_status.setVisibility(View.GONE);
                            sleep_status_on.setVisibility(View.VISIBLE);
                            btn_sleep.setText("唤醒");
                            btn_sleep.setTag("1");
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

                        }
                    });
                } else {
                    wakeUpDevice();
                }
                break;
            case R.id.btn_wakeup:
                wakeUpDevice();
                break;
            case R.id.re_auto:
                // Auto and strong suction act as a pair: only the unselected one sends a command,
                // and success marks it "1" in black and the other "0" in gray, the same result
                // setDeviceWindPower gives for Speed 0.
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"Speed\":{\"value\": \"0\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            re_auto.setTag("1");
                            auto.setTextColor(context.getResources().getColor(R.color.text_normal_black));
                            re_strong.setTag("0");
                            strong.setTextColor(context.getResources().getColor(R.color.text_normal_gray));
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

                        }
                    });
                }

                break;

            case R.id.re_order:
                toTimePicker();
                break;

            // Mirror of the auto case, sending Speed 1.
            case R.id.re_strong:
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"Speed\":{\"value\": \"1\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            re_auto.setTag("0");
                            auto.setTextColor(context.getResources().getColor(R.color.text_normal_gray));
                            re_strong.setTag("1");
                            strong.setTextColor(context.getResources().getColor(R.color.text_normal_black));
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

                        }
                    });
                }

                break;

            // Each mode button sends WorkMode 1 to 4 only when unselected; success selects just
            // that button through initModeButton, the same mapping setWorkMode uses for status
            // values.
            case R.id.re_mode_planning:
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"WorkMode\":{\"value\": \"1\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            initModeButton(true, false, false, false, "1");
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

                        }
                    });
                }

                break;

            case R.id.re_mode_edgeways:
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"WorkMode\":{\"value\": \"2\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            initModeButton(false, true, false, false, "2");
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

                        }
                    });
                }

                break;

            case R.id.re_mode_point:
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"WorkMode\":{\"value\": \"3\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            initModeButton(false, false, true, false, "3");
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

                        }
                    });
                }


                break;

            case R.id.re_mode_motion:
                if ("0".equals(view.getTag())) {
                    DeviceManageUtils.setStatus(getActivity(), uuid, "{\"WorkMode\":{\"value\": \"4\"}}", new GetStatusCallBack() {
                        @Override
                        public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                            initModeButton(false, false, false, true, "4");
                        }

                        @Override
                        public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

                        }
                    });
                }


                break;

            case R.id.relative_open_time:
                // The timer row is only clickable while a schedule is set, see
                // showDeviceSpendTime.
                offDialog();
                break;
            case R.id.line_btn_map:
                // Each tap flips isMap, swaps the arrow icon and shows or hides the map panel;
                // getMapData then reloads the route only when the map was just opened.
                isMap = !isMap;
                if (isMap) {
                    Drawable nav_up = getResources().getDrawable(R.drawable.pull);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    mTvMapController.setCompoundDrawables(null, null, nav_up, null);
                    line_map.setVisibility(View.VISIBLE);
                    //进入地图页面默认放大2.7倍
                    if (hasScale == false) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                areaRoom.setScaleView(2.7f, 2.7f, areaRoom.getCenterX(), areaRoom.getCenterY());
                                hasScale = true;
                            }
                        }, 100);
                    }
                } else {
                    Drawable nav_up = getResources().getDrawable(R.drawable.drop_down);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    mTvMapController.setCompoundDrawables(null, null, nav_up, null);
                    line_map.setVisibility(View.GONE);
                }
                getMapData(isMap);
                break;
            case R.id.tv_clean_record:
                // The history page receives the current uuid and displayName as extras.
                Intent intent = new Intent(getContext(), DevCleanHistoryDetailActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("title", displayName);
                startActivity(intent);
                break;
            case R.id.actionbar_back:
                // Only a MainTabActivity host opens its side menu; any other host ignores the tap.
                if (getActivity() instanceof MainTabActivity) {
                    MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
                    mainTabActivity.menu.showMenu();
                }
                break;
        }
    }

    /**
     * 唤醒设备
     */
    private void wakeUpDevice() {
        // Sends Switch 0 and, on success, shows the awake panel and sets btn_sleep back to tag
        // "0", matching setDeviceWakeStatus for Switch 0.
        DeviceManageUtils.setStatus(getActivity(), uuid, "{\"Switch\":{\"value\": \"0\"}}", new GetStatusCallBack() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                sleep_status.setVisibility(View.VISIBLE);
                sleep_status_on.setVisibility(View.GONE);
                btn_sleep.setText("休眠");
                btn_sleep.setTag("0");
            }

            @Override
            public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

            }
        });
    }


    /**
     * 打开地图时从第0个点开始请求地图数据
     */

    private void getMapData(boolean isOpen) {
        // Only opening the map triggers a load, always from point 0 on an empty map. Closing only
        // hides the map, and polling keeps running until stopTask is called from onPause,
        // onDestroy or a stopped-cleaning status.
        if (isOpen) {
            clearMap();
            getCurrentMapData(true, 0);
        }
    }

    /**
     * 启动/停止定时任务对扫地机运动的像素点的请求
     */
    private void startGetMapTask(boolean isOpen) {
        // Passing false stops polling and empties the map view, but leaves mCurrentMapPointIndex
        // and mPosition unchanged.
        if (!isOpen) {//关闭定时请求任务
            stopTask();
            areaRoom.clear();
        } else {//开启定时行走任务
            // Existing timer and task objects are reused; after stopTask has set both to null,
            // fresh ones are built.
            if (timer == null) {
                timer = new Timer();
            }
            if (mGetMapDataTask == null) {
                mGetMapDataTask = new TimerTask() {
                    @Override
                    public void run() {
                        //设置第offset个像素点开始往下的最多200个
                        getCurrentMapData(false, mCurrentMapPointIndex);
                    }
                };
            }
            // First poll after 1 s, then every PERIOD (3000 ms). Each poll runs on the Timer's own
            // thread and asks for points from mCurrentMapPointIndex onward.
            timer.schedule(mGetMapDataTask, 1000, PERIOD);//定时3s请求一次，首次延时1s再请求
            // Prevents the end of the initial load and setMapStatus from scheduling a second time
            // while polling is active.
            mIsTimerWork = true;
        }
    }


    /**
     * 根据uuid发送请求获取历史路线数据和当前点
     */
    private synchronized void getCurrentMapData(final boolean needRecycle, final int offset) {
        JSONObject obj = new JSONObject();
        obj.put("uuid", uuid);
        obj.put("position", mPosition);
        final TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.dc.dynamicdata.get");
        transitoryRequest.putParam("bizType", "LIVING_CLEARROBOT");
        transitoryRequest.putParam("scene", "QUERY_RECORD_CONTENT");
        transitoryRequest.putParam("max", MAP_MAX_POINT_COUNT + "");
        transitoryRequest.putParam("start", offset + "");
        transitoryRequest.putParam("queryMap", obj.toJSONString());
        Log.w(TAG, "MAP DATA PARAMS=" + transitoryRequest.getParams());
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                // The reply's data is a JSON string holding an array; the first element's
                // coordinateList contains each point as a quoted string. The replacements turn an
                // entry such as "{\"k\":1}" into {"k":1} so fastjson can parse the list into
                // AreaBean objects.
                String jsonString = JSON.toJSONString(transitoryResponse.data);
                Log.v(TAG, "map-data-Current=" + jsonString);
                JsonParser jsonParser = new JsonParser();
                String data = jsonParser.parse(jsonString).getAsString();
                JsonObject mapObj = jsonParser.parse(data).getAsJsonArray().get(0).getAsJsonObject();
                String filterData = mapObj.get("coordinateList").getAsJsonArray().toString().replace("\"{", "{").replace("}\"", "}").replace("\\\"", "\"");
                List<AreaBean> areaBeans = JSON.parseArray(filterData, AreaBean.class);
                // The cursor from this reply goes with the next request, whether that is the next
                // batch or the next poll.
                mPosition = mapObj.get("position").getAsString();
                // Only the initial load (needRecycle true) chains requests. Example: a 450-point
                // route gives 200 points from offset 0 (index 200), 200 from offset 200 (index
                // 400), then 50 from offset 400 (index 450); that short batch ends the loop and
                // starts polling, whose first request uses start 450.
                if (needRecycle && (areaBeans.size() == MAP_MAX_POINT_COUNT)) {//一次取满200个点时继续分批请求后面的点，拼接地图
                    areaRoom.setDatas(areaBeans, true);
                    mCurrentMapPointIndex = mCurrentMapPointIndex + MAP_MAX_POINT_COUNT;
                    getCurrentMapData(true, offset + MAP_MAX_POINT_COUNT);
                } else {
                    areaRoom.setDatas(areaBeans, true);
                    // Polls append whatever arrived and advance the index by that many points, so
                    // the next poll asks only for points after them.
                    mCurrentMapPointIndex = mCurrentMapPointIndex + areaBeans.size();
                    if (needRecycle) {//单次循环结束
                        // setMapStatus needs this flag before it restarts polling after a pause.
                        mIsCircleFinish = true;
                        if (!mIsTimerWork) {//判断时间任务是否在工作
                            startGetMapTask(true);
                        }
                    }
                }
            }

            // A failed map request stops the batch chain without starting the timer; the message
            // it posts is ignored by the handler.
            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                /* 请求失败返回 */
                BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_FAIL, "");
            }
        });
    }


    private ImageView img_mode_planning;
    private TextView text_mode_planning;

    private ImageView img_mode_edgeways;
    private TextView text_mode_edgeways;

    private ImageView img_mode_point;
    private TextView text_mode_point;

    private ImageView img_mode_motion;
    private TextView text_mode_motion;

    @SuppressLint("DefaultLocale")
    private void refreshStatus(DeviceStatusBean deviceStatusBean, String uuid,
                               String displayName) {
        // Status is applied only while a token is stored (every login stores one); otherwise the
        // current views stay as they are.
        String token = sph.getValue("share_data", "mToken", null);
        if (!TextUtils.isEmpty(token)) {
            // Direction values look like "d.nnnnn". The part after the dot is compared with
            // pressCount; for example, "0.00042" with pressCount 40 sets pressCount to 42, so the
            // next touch sends 43.
            if (BaseUtils.isNotNull(deviceStatusBean.getDirection())) {
                if (Integer.parseInt(deviceStatusBean.getDirection().getValue().split("\\.")[1]) >= pressCount) {
                    Log.d("direction_new", deviceStatusBean.getDirection().getValue());
                    pressCount = Integer.parseInt(deviceStatusBean.getDirection().getValue().split("\\.")[1]);
                }
            }
            /* 设备开关机状态 */
            setDeviceOnlineStatus(deviceStatusBean, displayName);
            /* 设备电池电量显示 */
            showBatteryStatus(deviceStatusBean);
            /* 设备运行时长 */
            showDeviceSpendTime(deviceStatusBean);
            /* 设备工作状态*/
            setWorkStatus(deviceStatusBean);
            /* 工作模式 */
            setWorkMode(deviceStatusBean);
            /* 设备风力 */
            setDeviceWindPower(deviceStatusBean);
            /* 休眠和唤醒状态 */
            setDeviceWakeStatus(deviceStatusBean);
            /* 地图的状态 */
            setMapStatus(deviceStatusBean);
        }
    }

    /**
     * 检查是否需要固件更新
     */
    public void setUpdateMessage(final String uuid) {
        // The update info is stored with its uuid so the dialog can record the answer per device.
        // The dialog appears only when latest is "1" and the key "_dev_update_read_DIALOG" +
        // version + uuid is not yet "1"; either dialog button writes "1", so each version is
        // offered once per device once a button has been pressed.
        DeviceUtils.getDeviceInfo(getString(R.string.ota_upgrade_info), uuid, new DeviceUtils.GetStatusCallBack() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                String jsonString = JSON.toJSONString(transitoryResponse);
                JSONObject jsonObject = JSON.parseObject(jsonString);
                String jsonStrings = jsonObject.getString("data");
                final DeviceUpdateInfo deviceUpdateInfo = JSON.parseObject(jsonStrings, DeviceUpdateInfo.class);
                deviceUpdateInfo.setUuid(uuid);
                //1,已读取 “”，未读取
                String isRead = sph.getValue("share_data", "_dev_update_read_DIALOG" + deviceUpdateInfo.getVersion() + uuid, "");
                if (isRead == null || !"1".equals(isRead)) {
                    //有新版本
                    if ("1".equals(deviceUpdateInfo.getLatest())) {
                        showUpdateDialog(deviceUpdateInfo);
                    }
                }
            }

            @Override
            public void onFailure(TransitoryRequest transitoryRequest, AError aError) {
            }
        });
    }

    /**
     * 固件更新的弹窗
     */
    private void showUpdateDialog(final DeviceUpdateInfo deviceUpdateInfo) {
        // Both buttons dismiss and mark this version as seen for the device; only the upgrade
        // button opens the firmware update page with the info attached.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity(), R.layout.dialog_update);
        customBuilder.setTitle("固件升级:" + deviceUpdateInfo.getVersion()).setMessage(deviceUpdateInfo.getDesc()).setNegativeButton("暂时不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sph.putValue("share_data", "_dev_update_read_DIALOG" + deviceUpdateInfo.getVersion() + deviceUpdateInfo.getUuid(), "1");
            }
        }).setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sph.putValue("share_data", "_dev_update_read_DIALOG" + deviceUpdateInfo.getVersion() + deviceUpdateInfo.getUuid(), "1");
                Intent intent = new Intent(getActivity(), FirmwareUpdateActivity.class);
                intent.putExtra("deviceUpdateInfo", deviceUpdateInfo);
                startActivity(intent);
            }
        });
        CustomDialog dialog = customBuilder.create();
        dialog.show();
    }

    /**
     * 获取到地图相关的状态
     */
    public void setMapStatus(DeviceStatusBean deviceStatusBean) {
        // Status "0" restarts polling only when no timer is running, the map is open and an
        // initial load has finished, so a pause followed by new status resumes from the stored
        // point index.
        if (deviceStatusBean.getStop_Cleaning() != null) {

            String status = deviceStatusBean.getStop_Cleaning().getValue();
            Log.d("Stop_Cleaning--status", status);
            //正常工作 0  停止工作 1
            // 获取点的任务没有在做，定时器没有启动，且圆框个地图的点都是请求完的
            if (status.equals("0") && !mIsTimerWork && isMap && mIsCircleFinish) {
                startGetMapTask(true);
            }
            //清理结束
            if (status.equals("1")) {
                // Status "1" stops polling and clears the map, so the next opening or restart
                // begins again from the first point.
                if (timer != null) {
                    stopTask();
                    clearMap();
                }
            }
            if (isMap) {
                if (deviceStatusBean.getWorktime() != null) {
                    String workTime = deviceStatusBean.getWorktime().getValue();
                    if (!TextUtils.isEmpty(workTime)) {
                        // The minute suffix is stripped and the number divided by 60 with integer
                        // division; for example "125min" gives 2, shown as "2min".
                        workTime = workTime.replace("min", "");
                        Integer workTimeMin = Integer.valueOf(workTime) / 60;
                        String time = "" + workTimeMin;
                        String nowTime = mTvMapCurrentTime.getText().toString();
                        if (!time.equals(nowTime)) {
                            mTvMapCurrentTime.setText(time + "min");
                        }
                    }
                }
                // The area text is written only when it differs from the one already shown.
                if (deviceStatusBean.getWorkarea() != null) {
                    String workArea = deviceStatusBean.getWorkarea().getValue();
                    String nowArea = mTvMapCurrentArea.getText().toString();
                    if (!TextUtils.isEmpty(workArea)) {
                        String area = workArea + "m²";
                        if (!area.equals(nowArea)) {
                            mTvMapCurrentArea.setText(area);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the map; the next load or poll starts again from the route's first point.
     */
    private void clearMap() {
        areaRoom.clear();
        mCurrentMapPointIndex = 0;
        mPosition = "0";
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, and a cancelled TimerTask cannot be
     * scheduled again, so both are set to null and startGetMapTask builds new ones on the next
     * start.
     */
    private void stopTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mGetMapDataTask != null) {
            mGetMapDataTask.cancel();
            mGetMapDataTask = null;
        }
        mIsTimerWork = false;
    }

    /**
     * 设置设备是否在线的状态
     */
    private void setDeviceOnlineStatus(DeviceStatusBean deviceStatusBean, String displayName) {
        // "off" shows the offline panel. Any other value shows the control panel, then the error
        // code can replace it: "0" hides the error panel, codes 1 to 12 fill in the error name and
        // remedy and hide the controls, and other codes leave the error panel as it was.
        if ("off".equals(deviceStatusBean.getOnlineState().getValue())) {
            actionbar_title.setText(displayName);
            showOffLineStatus();
        } else {
            actionbar_title.setText(displayName);
            scrollView.setVisibility(View.VISIBLE);
            btn_sleep.setVisibility(View.VISIBLE);
            no_login.setVisibility(View.GONE);
            no_device.setVisibility(View.GONE);
            off_status.setVisibility(View.GONE);
//            错误代码(0:无错误, 1:left_wheel_overflow左主轮过载,2:left_wheel_up左主动轮悬空,3:right_wheel_overflow右主轮过载,
//            4:right_wheel_up右主动轮悬空,5:left_brush_overflow左边刷过载,6:right_brush_overflow右边刷过载,7:middle_brush_abnormal中刷异常,
//            8:fan abnormal风机异常)
//            9：碰撞检测异常 10:地检异常 11：墙检异常 12:电池温度太高
            if (BaseUtils.isNotNull(deviceStatusBean.getErrorCode())) {
                switch (deviceStatusBean.getErrorCode().getValue()) {
                    case "0":
                        error_status.setVisibility(View.GONE);
                        break;
                    case "1":
                        error_name.setText("左主轮过载");
                        error_solve.setText("请将主机电源断开，检查左主动轮是否被异物卡住，如果有异物请清除异物后再进行开机清扫。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "2":
                        error_name.setText("左主轮悬空");
                        error_solve.setText("请检查主机左侧主动轮是否处于悬空状态，将主机关机移出到没有悬空的地方，再开机进行清扫。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "3":
                        error_name.setText("右主轮过载");
                        error_solve.setText("请将主机电源断开，检查右主动轮是否被异物卡住，如果有异物请清除异物后再进行开机清扫。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "4":
                        error_name.setText("右主轮悬空");
                        error_solve.setText("请检查主机右侧主动轮是否处于悬空状态，将主机关机移出到没有悬空的地方，再开机进行清扫。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "5":
                        error_name.setText("左边刷过载");
                        error_solve.setText("请将主机电源断开，请将左侧边刷取下，查看是否有异物或毛发缠绕，清理异物后再安装边刷进行使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "6":
                        error_name.setText("右边刷过载");
                        error_solve.setText("请将主机电源断开，请将右侧边刷取下，查看是否有异物或毛发缠绕，清理异物后再安装边刷进行使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "7":
                        error_name.setText("中扫异常");
                        error_solve.setText("请将主机电源断开，将中扫滚刷取出，查看是否有较大异物在滚刷仓内，取出异物并将滚刷上毛发进行清理，正常安装好滚刷后继续使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "8":
                        error_name.setText("风机异常");
                        error_solve.setText("请将主机电源断开，检查吸风口是否堵塞或有异物，清理吸风口异物并将尘盒进行清理后在继续使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "9":
                        error_name.setText("碰撞传感器异常");
                        error_solve.setText("请将主机电源断开，检测前撞是否有异物卡死，清除异物并查看前撞回弹是否正常后继续使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "10":
                        error_name.setText("地检异常");
                        error_solve.setText("请将主机电源断开，查看主机底部地检传感器是否有较多灰尘，请使用软布或产品自带清洁刷清理传感器后再进行使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "11":
                        error_name.setText("墙检异常");
                        error_solve.setText("请将主机电源断开，查看主机前撞是否有较多灰尘，请使用软布将前撞进行擦拭后再进行使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                    case "12":
                        error_name.setText("电池温度过高");
                        error_solve.setText("请将主机电源断开，放置30分钟后在进行充电或进行使用。");
                        error_status.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        btn_sleep.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void offLineDev(MessageEvent event) {
        // Reacts only to an offline event for the current device; other codes or other devices'
        // ids are ignored.
        if (event.getMsgCode() == Constants.EB_OFFLINE_DEV && uuid.equals(event.getMsgContent())) {
            showUnbindStatus();
        }
    }

    /**
     * Reuses the login panel with a different tip, so onHiddenChanged treats this state like
     * logged-out and reloads the list when the tab is shown again with a token.
     */
    public void showUnbindStatus() {
        actionbar_title.setText("示例扫地机器人");
        no_login.setVisibility(View.VISIBLE);
        no_device.setVisibility(View.GONE);
        off_status.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        btn_sleep.setVisibility(View.GONE);
        mTvLoginTip.setText("当前设备已被解绑");
    }

    /**
     * 设备离线时调用的方法
     */
    private void showOffLineStatus() {
        // Hides the controls, the sleep button and the other status panels, leaving only the
        // offline panel visible.
        scrollView.setVisibility(View.GONE);
        btn_sleep.setVisibility(View.GONE);
        no_login.setVisibility(View.GONE);
        no_device.setVisibility(View.GONE);
        off_status.setVisibility(View.VISIBLE);
        error_status.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the fragment pauses; the point index and mIsCircleFinish are
        // kept, so setMapStatus can restart it where it stopped.
        stopTask();
    }

    /**
     * 设置休眠和唤醒状态click
     */
    private void setDeviceWakeStatus(DeviceStatusBean deviceStatusBean) {
        // Switch "1" also makes btn_sleep visible, since the error and offline paths may have
        // hidden it; values other than "0" and "1" change nothing.
        if (BaseUtils.isNotNull(deviceStatusBean.getSwitch())) {
            switch (deviceStatusBean.getSwitch().getValue()) {
                case "0":
                    sleep_status.setVisibility(View.VISIBLE);
                    sleep_status_on.setVisibility(View.GONE);
                    btn_sleep.setText("休眠");
                    btn_sleep.setTag("0");
                    break;
                case "1":
                    sleep_status.setVisibility(View.GONE);
                    sleep_status_on.setVisibility(View.VISIBLE);
                    btn_sleep.setVisibility(View.VISIBLE);
                    btn_sleep.setText("唤醒");
                    btn_sleep.setTag("1");
                    break;
            }
        }
    }

    /**
     * 设置风力信息
     */
    private void setDeviceWindPower(DeviceStatusBean deviceStatusBean) {
        if (BaseUtils.isNotNull(deviceStatusBean.getSpeed())) {
            switch (deviceStatusBean.getSpeed().getValue()) {
                case "0":
                    re_auto.setTag("1");
                    // The colors come from the application context, so this works after onDestroy
                    // has set the context field to null.
                    auto.setTextColor(FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_black));
                    re_strong.setTag("0");
                    strong.setTextColor(FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_gray));
                    break;
                case "1":
                    re_auto.setTag("0");
                    auto.setTextColor(FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_gray));
                    re_strong.setTag("1");
                    strong.setTextColor(FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_black));
                    break;
            }
        }
    }

    /**
     * 功能说明 工作模式功能，影响的控件（imageview和text）均由RelativeLayout衍生，所以，用到了RelativeLayout的tag来引用数据状态       "1"选中.原始状态为0
     */
    private void setWorkMode(DeviceStatusBean deviceStatusBean) {
        // An unknown mode value clears all four buttons; the value is still passed through to
        // initModeButton.
        if (BaseUtils.isNotNull(deviceStatusBean.getWorkMode())) {
            String mode = deviceStatusBean.getWorkMode().getValue();
            switch (mode) {
                case "1":
                    initModeButton(true, false, false, false, mode);
                    break;
                case "2":
                    initModeButton(false, true, false, false, mode);
                    break;
                case "3":
                    initModeButton(false, false, true, false, mode);
                    break;
                case "4":
                    initModeButton(false, false, false, true, mode);
                    break;
                default:
                    initModeButton(false, false, false, false, mode);
                    break;
            }
        }
    }

    /**
     * Maps the work status code to a label. The two six-character "charging complete" labels use
     * text size 18, the others 20, and any unknown code shows the "unknown" label.
     */
    private void setWorkStatus(DeviceStatusBean deviceStatusBean) {
        if (BaseUtils.isNotNull(deviceStatusBean.getWorkStatus())) {
            switch (deviceStatusBean.getWorkStatus().getValue()) {
                case "0":
                    work_mode.setText("休眠");
                    work_mode.setTextSize(20);
                    break;
                case "1":
                    work_mode.setText("待机");
                    work_mode.setTextSize(20);
                    break;
                case "2":
                    work_mode.setText("工作中");
                    work_mode.setTextSize(20);
                    break;
                case "3":
                    work_mode.setText("回充中");
                    work_mode.setTextSize(20);
                    break;
                case "4":
                    work_mode.setText("座充充电中");
                    work_mode.setTextSize(20);
                    break;
                case "5":
                    work_mode.setText("座充充电完成");
                    work_mode.setTextSize(18);
                    break;
                case "6":
                    work_mode.setText("直充充电中");
                    work_mode.setTextSize(20);
                    break;
                case "7":
                    work_mode.setText("直充充电完成");
                    work_mode.setTextSize(18);
                    break;
                case "8":
                    work_mode.setText("电量不足");
                    work_mode.setTextSize(20);
                    break;
                default:
                    work_mode.setText("未知");
                    work_mode.setTextSize(20);
                    break;
            }
        }
        if (BaseUtils.isNotNull(deviceStatusBean.getPause())) {
            String value = deviceStatusBean.getPause().getValue();
            // Values other than "0" and "1" leave the pause button's current image and tag.
            switch (value) {
                case "1":
                    open_pause.setImageResource(R.mipmap.device_pause);
                    open_pause.setTag("1");
                    break;
                case "0":
                    open_pause.setImageResource(R.mipmap.device_open);
                    open_pause.setTag("0");
                    break;
            }
        }

    }

    /**
     * 根据设备运行时间来显示设备距离下次运行的时间
     */
    private void showDeviceSpendTime(DeviceStatusBean deviceStatusBean) {
        // The timer row is shown only when TimerLeft is present. TimerOpen "0" means no schedule
        // and disables the row. Otherwise TimerLeft is read as four digits HHMM, for example
        // "0730" shows "07:30", the same form toTimePicker writes.
        if (BaseUtils.isNotNull(deviceStatusBean.getTimerLeft())) {
            if ("0".equals(deviceStatusBean.getTimerOpen().getValue())) {
                open_time.setText("未设置定时");
                relative_open_time.setClickable(false);
            } else {
                open_time.setText(deviceStatusBean.getTimerLeft().getValue().substring(0, 2) + ":" + deviceStatusBean.getTimerLeft().getValue().substring(2, 4));
                relative_open_time.setClickable(true);
            }
        }
    }

    /**
     * 设备电池电量状态 20%一档
     */
    private void showBatteryStatus(DeviceStatusBean deviceStatusBean) {
        if (BaseUtils.isNotNull(deviceStatusBean.getBatteryStatus())) {
            int mBatteryStatus = 0;
            // A missing value shows 0%.
            if (deviceStatusBean.getBatteryStatus().getValue() != null) {
                mBatteryStatus = Integer.parseInt(deviceStatusBean.getBatteryStatus().getValue());
            }
            electric_text.setText(String.format("%d%%", mBatteryStatus));
            // The image is chosen in bands of 20, for example 55 gives electric_60. Values above
            // 80, and any negative value, fall into the last branch.
            if (mBatteryStatus >= 0 && mBatteryStatus <= 20) {
                electric_img.setImageResource(R.mipmap.electric_20);
            } else if (mBatteryStatus > 20 && mBatteryStatus <= 40) {
                electric_img.setImageResource(R.mipmap.electric_40);
            } else if (mBatteryStatus > 40 && mBatteryStatus <= 60) {
                electric_img.setImageResource(R.mipmap.electric_60);
            } else if (mBatteryStatus > 60 && mBatteryStatus <= 80) {
                electric_img.setImageResource(R.mipmap.electric_80);
            } else {
                electric_img.setImageResource(R.mipmap.electric_100);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.btn_top:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "1." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "1." + strPressCount + "\"}}");
                        btn_top.setBackgroundResource(R.mipmap.touch_direction);
                        break;
                    case MotionEvent.ACTION_UP:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_top.setBackgroundResource(R.color.color_transparent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_top.setBackgroundResource(R.color.color_transparent);
                        break;
                }
                break;
            case R.id.btn_left:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "3." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "3." + strPressCount + "\"}}");
                        btn_left.setBackgroundResource(R.mipmap.touch_direction);
                        break;
                    case MotionEvent.ACTION_UP:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_left.setBackgroundResource(R.color.color_transparent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_left.setBackgroundResource(R.color.color_transparent);
                        break;
                }
                break;
            case R.id.btn_right:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "4." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "4." + strPressCount + "\"}}");
                        btn_right.setBackgroundResource(R.mipmap.touch_direction);
                        break;
                    case MotionEvent.ACTION_UP:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_right.setBackgroundResource(R.color.color_transparent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_right.setBackgroundResource(R.color.color_transparent);
                        break;
                }
                break;
            case R.id.btn_bottom:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "2." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "2." + strPressCount + "\"}}");
                        btn_bottom.setBackgroundResource(R.mipmap.touch_direction);
                        break;
                    case MotionEvent.ACTION_UP:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_bottom.setBackgroundResource(R.color.color_transparent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressCount++;
                        strPressCount = new DecimalFormat("00000").format(pressCount);
                        Log.d("direction_count", "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"Direction\":{\"value\": \"" + "0." + strPressCount + "\"}}");
                        btn_bottom.setBackgroundResource(R.color.color_transparent);
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps queued handler work from updating views after
        // destruction; the config queue and map polling stop next.
        handler.removeCallbacksAndMessages(null);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        stopTask();
        areaRoom.clear();
        if (context != null) {
            context = null;
        }
        EventBus.getDefault().unregister(this);
        EventDispatcher.getInstance().unregisterOnPushListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    if (BaseUtils.isNotNull(data)) {
                        Log.d("result", data.getDataString());
                    }
                    BaseUtils.sendMessage(handler, REQUEST_CODE_ADD_DEVICE, "");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // An empty grant array or a denial shows a toast explaining how to enable the
                // permission in system settings; only a grant continues to device setup or
                // scanning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDeviceConfig();
                } else {
                    BaseUtils.showShortToast(getActivity(), "您拒绝了授权,导致应用无法正常使用，可以在系统设置中开启读写手机存储权限");
                }
                break;
            case REQUEST_EXTERNAL_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toScanPage();
                } else {
                    BaseUtils.showShortToast(getActivity(), "您拒绝了授权,导致应用无法正常使用，可以在系统设置中开启相机权限");
                }
                break;
        }
    }

    /**
     * Fetches device.json from the configured base URL with Volley. A reply that does not parse is
     * ignored and leaves configJson unchanged; a network error shows a toast.
     */
    private void loadDeviceConfig() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        String url = Configuration.BASE_URL + "/config/device.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    configJson = JSON.parseObject(response);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseUtils.showShortToast(getActivity(), "加载配置失败");
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Assumes the host is MainTabActivity. The list is reloaded only when the login prompt is
        // showing, a token is now stored, and this tab is current, which covers a login made
        // while the tab was hidden.
        String currentTab = ((MainTabActivity) getActivity()).getmCurrentTab();
        String token = sph.getValue("share_data", "mToken", null);
        // Calling getDeviceList here takes the same path as setView with a token.
        if (no_login.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(token) && "Device_Fragment".equals(currentTab)) {
            getDeviceList();
        }
    }

    /**
     * Used as the add and scan click handler only while no token is stored, sending the user to
     * login.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };

    private void startDeviceConfig() {
        // configJson comes from loadDeviceConfig. Until that request succeeds, or if it failed, this
        // shows a toast instead of navigating.
        if (configJson != null && !TextUtils.isEmpty(configJson.getString("deviceConfigURL"))) {
            String url = configJson.getString("deviceConfigURL");
            Log.d("configJson_url", url);
            // The setup page is opened with REQUEST_CODE_ADD_DEVICE so its result can trigger a
            // list reload in onActivityResult.
            ARouter.navigateForResult(getActivity(), url, REQUEST_CODE_ADD_DEVICE);
        } else {
            BaseUtils.showShortToast(getActivity(), "配置获取失败或配置URL为空");
        }
    }

    /**
     * If the write permission is missing, both storage permissions are requested and
     * onRequestPermissionsResult continues the flow; if it is already granted, setup starts
     * directly.
     */
    public void verifyStoragePermissions(Activity activity) {
        // 读写存储权限
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            startDeviceConfig();
        }
    }

    /**
     * Same flow as storage, ending in the scan page.
     */
    public void verifyCameraPermissions(Activity activity) {
        // 相机权限
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有相机权限，去申请相机权限，会弹出对话框
            requestPermissions(PERMISSIONS_CAMERA, REQUEST_EXTERNAL_CAMERA);
        } else {
            toScanPage();
        }
    }

    /**
     * 跳转扫码页面
     */
    private void toScanPage() {
        Intent intent = new Intent(getActivity(), DeviceScanActivity.class);
        startActivity(intent);
    }

    /**
     * The tag records selection, "1" selected and "0" not; onClick checks it before sending a mode
     * command.
     */
    public void setBtnModePlan(boolean isSelected) {
        re_mode_planning.setBackgroundResource(isSelected ? R.drawable.yellow_device_bg : R.drawable.white_device_bg);
        img_mode_planning.setImageResource(isSelected ? R.mipmap.mode_plan_white : R.mipmap.mode_plan_gray);
        text_mode_planning.setTextColor(isSelected ? FenleviaApplication.mContext.getResources().getColor(R.color.white) : FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_gray));
        re_mode_planning.setTag(isSelected ? "1" : "0");
    }

    public void setBtnModeAlongWall(boolean isSelected) {
        re_mode_edgeways.setBackgroundResource(isSelected ? R.drawable.yellow_device_bg : R.drawable.white_device_bg);
        img_mode_edgeways.setImageResource(isSelected ? R.mipmap.mode_ways_white : R.mipmap.mode_ways_gray);
        text_mode_edgeways.setTextColor(isSelected ? FenleviaApplication.mContext.getResources().getColor(R.color.white) : FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_gray));
        re_mode_edgeways.setTag(isSelected ? "1" : "0");
    }

    public void setBtnModeFixedPoint(boolean isSelected) {

        re_mode_point.setBackgroundResource(isSelected ? R.drawable.yellow_device_bg : R.drawable.white_device_bg);
        img_mode_point.setImageResource(isSelected ? R.mipmap.mode_point_white : R.mipmap.mode_point_gray);
        text_mode_point.setTextColor(isSelected ? FenleviaApplication.mContext.getResources().getColor(R.color.white) : FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_gray));
        re_mode_point.setTag(isSelected ? "1" : "0");
    }

    /**
     * Besides the shared styling, selecting this mode hides the mLineButton layout and unselecting
     * it shows that layout again.
     */
    public void setBtnModeAutoCharge(boolean isSelected) {
        re_mode_motion.setBackgroundResource(isSelected ? R.drawable.yellow_device_bg : R.drawable.white_device_bg);
        img_mode_motion.setImageResource(isSelected ? R.mipmap.mode_motion_white : R.mipmap.mode_motion_gray);
        text_mode_motion.setTextColor(isSelected ? FenleviaApplication.mContext.getResources().getColor(R.color.white) : FenleviaApplication.mContext.getResources().getColor(R.color.text_normal_gray));
        re_mode_motion.setTag(isSelected ? "1" : "0");
        mLineButton.setVisibility(isSelected ? View.GONE : View.VISIBLE);
    }


    /**
     * 若第一个为true,选中第一个
     */
    private void initModeButton(boolean mode1, boolean mode2, boolean mode3, boolean mode4, String mode) {
        setBtnModePlan(mode1);
        setBtnModeAlongWall(mode2);
        setBtnModeFixedPoint(mode3);
        setBtnModeAutoCharge(mode4);
    }

    private int nowHour;
    private int nowMinute;

    /**
     * The picker offers hours 0 to 23, each paired with the same 0 to 59 minute list, and starts
     * at the current time. The current hour and minute are also stored for the delay calculation.
     */
    private void toTimePicker() {
        nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        final ArrayList<Integer> mHourItems = new ArrayList<>();
        for (int i = 0, len = 24; i < len; i++) {
            mHourItems.add(i);
        }

        nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
        final ArrayList<ArrayList<Integer>> mMinItems = new ArrayList<>();
        ArrayList<Integer> options2Items = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            options2Items.add(i);
        }
        for (int i = 0, len = 24; i < len; i++) {
            mMinItems.add(options2Items);
        }
        CustomTimePicker pvCustonTime = new CustomTimePicker.Builder(getActivity(), new CustomTimePicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
                int uploadHour = mHourItems.get(options1);
                int uploadMinute = mMinItems.get(options1).get(options2);
                // Choosing the current minute is rejected with a toast and nothing is sent.
                if (currentHour == uploadHour && currentMinute == uploadMinute) {
                    BaseUtils.showShortToast(getContext(), "请勿设置当前时间");
                } else {
                    int allMinuter;
                    // Counts minutes from the time the picker opened to the chosen time, adding
                    // 1440 when the chosen time has already passed today; the else-if belongs to
                    // the outer hour test. Example: opened at 22:50, chosen 06:10 gives (6 - 22) *
                    // 60 + (10 - 50) + 1440 = 440.
                    if (uploadHour == nowHour)
                        if (uploadMinute < nowMinute) {
                            allMinuter = (uploadMinute - nowMinute) + 1440;
                        } else {
                            allMinuter = (uploadMinute - nowMinute);
                        }
                    else if (uploadHour > nowHour) {
                        allMinuter = ((uploadHour - nowHour) * 60) + (uploadMinute - nowMinute);
                    } else {
                        allMinuter = ((uploadHour - nowHour) * 60) + (uploadMinute - nowMinute) + 1440;
                    }
                    String hour = BaseUtils.standardInt(uploadHour);
                    String minuter = BaseUtils.standardInt(uploadMinute);
                    // Sends the chosen clock time as TimerLeft, hour text followed by minute text,
                    // and the minute count as TimerOpen, in one command.
                    DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid,
                            "{\"TimerLeft\":{\"value\": \"" + hour + minuter + "\"}," + "\"TimerOpen\":{\"value\": \"" + allMinuter + "\"}}");
                }
            }
        }).setDividerColor(Color.GRAY)
                .setSelectOptions(mHourItems.indexOf(nowHour), mMinItems.get(mHourItems.indexOf(nowHour)).indexOf(nowMinute), 0)
                .setOutSideCancelable(false)
                .setLineSpacingMultiplier(2f)
                .isCenterLabel(true)
                .setLabels("时", "分", null)
                .setCyclic(true, true, true)
                .build();
        pvCustonTime.setPicker(mHourItems, mMinItems);
        pvCustonTime.show();
    }

    private void offDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        // The negative button carries the confirm label and sends TimerOpen 0, which
        // showDeviceSpendTime shows as no schedule; the positive button only closes the dialog.
        customBuilder.setMessage("确定取消定时吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeviceManageUtils.setStatusNoCallBack(getActivity(), uuid, "{\"TimerOpen\":{\"value\": \"0\"}}");
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = customBuilder.create();
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Re-reads the token, so a login or logout made elsewhere switches between the login
        // prompt and the device list.
        setView();
    }

    @Override
    public void onRefreshDevice(Fragment mFragment) {

    }

    @Override
    public void onRefreshStatus(DeviceStatusBean deviceStatusBean, String uuid, String displayName, String nickName) {
        // The status is shown with the given id and name before they become the current ones, so
        // later commands, status requests and list reloads target this device; the firmware check
        // runs on every such call.
        refreshStatus(deviceStatusBean, uuid, displayName);
        this.displayName = displayName;
        this.uuid = uuid;
        setUpdateMessage(uuid);
    }

    @Override
    public void onCommand(String s) {
        // Accepts only status-change pushes for the current device; their data replaces
        // deviceStatusBean and is shown through the handler. Malformed messages, and pushes that
        // arrive before a device is chosen and uuid is still null, end in the catch and are
        // dropped.
        try {
            String jsonParams = JSON.parseObject(s).getString("params");
            if ("open.callback.unify.deviceStatusChange".equals(JSON.parseObject(s).getString("method"))
                    && uuid.equals(JSON.parseObject(jsonParams).getString("uuid"))) {
                String jsonStrings = JSON.parseObject(jsonParams).getString("data");
                deviceStatusBean = JSON.parseObject(jsonStrings, DeviceStatusBean.class);
                BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_SUCCESS, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean filter(String s) {
        return true;
    }
}
