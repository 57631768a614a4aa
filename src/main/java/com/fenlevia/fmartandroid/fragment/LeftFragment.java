/*
 * Drives the slide-out menu. It shows the logged-in user's name and avatar, lists the user's bound
 * devices, and lets the user pick a device, add one or open device management. The token stored in
 * shared preferences decides the path: with no token, the header and buttons lead to the login
 * page; with a token, the Fog client fetches the profile and the ALink business SDK fetches the
 * device list. Network callbacks parse JSON into bean fields and post message codes to the
 * handler, which updates the views. Picking a row switches the main activity to its device tab and
 * fetches that device's status, which is passed on through OnRefreshViewManager. Adding a device
 * needs storage permission and the device config JSON that Volley loads when the view is created.
 */
package com.fenlevia.fmartandroid.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.activity.MainTabActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceListActivity;
import com.fenlevia.fmartandroid.activity.login.LoginActivity;
import com.fenlevia.fmartandroid.adapter.EquipmentAdapter;
import com.fenlevia.fmartandroid.entity.bean.DeviceStatusBean;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.entity.bean.UserInfoBean;
import com.fenlevia.fmartandroid.listener.OnRefreshSlideListener;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshSlideManager;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.fenlevia.fmartandroid.view.MaxListView;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.helper.Configuration;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself with OnRefreshSlideManager as an OnRefreshSlideListener, so other screens can
 * ask it to reload everything or to reselect one device by uuid.
 */
public class LeftFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshSlideListener {
    private TextView name, listNumber;
    private ImageView img;
    private MaxListView mListView;
    private Fog fog;
    private RequestQueue requestQueue = null;
    private RelativeLayout add_device;
    private LinearLayout btn_manager;
    private SwipeRefreshLayout slide_refresh;
    /**
     * Read from shared preferences in setView. A null or empty value means logged out, and it
     * gates loadUserInfo, initEquioment and pull-to-refresh.
     */
    private String token;
    private SharedPrefsUtil sph;
    private UserInfoBean userInfoBean;
    private DeviceStatusBean deviceStatusBean;
    private EquipmentAdapter equipmentAdapter;
    /**
     * Replaced wholesale by each device-list response. Row positions from the list view index
     * straight into it.
     */
    private ArrayList<UserDevicesBean> userDevicesList;
    /**
     * Codes that network callbacks post to the handler, so view changes run in handleMessage
     * rather than inside the callbacks.
     */
    private static final int GET_USER_INFO_SUCCESS = 300;
    private static final int GET_EQUIPMENT_LIST_SUCCESS = 2000;
    private static final int GET_DEVICE_STATUS_SUCCESS = 100;
    private static final int GET_DEVICE_STATUS_FAIL = 200;
    private static final int BIND_DEVICE_SUCCESS = 400;
    /**
     * Request code for the login page. onActivityResult reloads the menu when this code returns
     * RESULT_OK.
     */
    private static final int REQUEST_FROM_LEFT_FRG = 1;
    /**
     * Position of the highlighted row. selectedUuid keeps the same device across reloads, because
     * its position can shift when the list is refetched.
     */
    private int selectedItem;
    private String selectedUuid;
    /**
     * Passed to ARouter.navigateForResult when starting device setup. onActivityResult below acts
     * only on REQUEST_FROM_LEFT_FRG.
     */
    private static final int REQUEST_CODE_ADD_DEVICE = 1000;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together. onRequestPermissionsResult inspects only
     * grantResults[0], the entry for the first one here.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment. The callback returns true for every code, marking each message handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case GET_USER_INFO_SUCCESS:
                    if (BaseUtils.isNotNull(userInfoBean)){
                        String mUserAvatar = userInfoBean.getMessage().getUser_avatar();
                        String mUserName = userInfoBean.getMessage().getUser_name();
                        name.setText(mUserName);
                        name.setOnClickListener(LeftFragment.this);
                        // An empty avatar value and the literal text "null" both fall back to the
                        // default head photo.
                        if (!BaseUtils.isNullString(mUserAvatar) && !"null".equals(mUserAvatar)) {
                            // Glide needs a live context. When the fragment is detached,
                            // getActivity() returns null and the avatar load is skipped.
                            if (BaseUtils.isNotNull(getActivity())) {
                                // Loads into a SimpleTarget instead of the ImageView, so the
                                // bitmap is set by hand in onResourceReady. DiskCacheStrategy.ALL
                                // caches both the source and the resized image.
                                Glide.with(getActivity()).load(mUserAvatar).asBitmap().error(R.mipmap.head_photo).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {


                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        try {
                                            img.setImageBitmap(resource);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            img.setOnClickListener(LeftFragment.this);

                        } else {
                            img.setImageResource(R.mipmap.head_photo);
                        }
                    }
                    break;
                // Updates only the count label. onRefreshView(uuid) posts this code after it has
                // already rebuilt the adapter itself.
                case BIND_DEVICE_SUCCESS:
                    if (BaseUtils.isNotNull(userDevicesList)){
                        listNumber.setText(String.format(Locale.CANADA, "设备列表(%d)",userDevicesList.size()));
                    }else {
                        listNumber.setText("设备列表(0)");
                    }
                    break;
                case GET_EQUIPMENT_LIST_SUCCESS:
                    // Stops the spinner for both pull-to-refresh and the first load. It then
                    // points the add and manage buttons at this fragment's onClick, replacing the
                    // login listener set while logged out.
                    slide_refresh.setRefreshing(false);
                    add_device.setOnClickListener(LeftFragment.this);
                    btn_manager.setOnClickListener(LeftFragment.this);
                    if (BaseUtils.isNotNull(userDevicesList)){
                        listNumber.setText(String.format(Locale.CANADA, "设备列表(%d)",userDevicesList.size()));
                        // A new adapter is built per load. The row of the robot the device tab
                        // shows is highlighted: the one picked last, or the first row when the
                        // list no longer holds it, as the tab then takes the first.
                        equipmentAdapter = new EquipmentAdapter(getActivity(), userDevicesList);
                        mListView.setAdapter(equipmentAdapter);
                        selectedItem = 0;
                        // The loop has no break, so if a uuid appears twice the last match wins.
                        // Example: with rows A, B, C and selectedUuid equal to B's uuid,
                        // selectedItem becomes 1; if no row matches, it stays 0 and selectedUuid
                        // becomes A's uuid.
                        for (int i = 0; i < userDevicesList.size(); i++) {
                            if (userDevicesList.get(i).getUuid().equals(selectedUuid)) {
                                selectedItem = i;
                            }
                        }
                        // An empty list leaves selectedItem at 0, and get(0) would throw, so
                        // selectedUuid is only updated when rows exist.
                        if (userDevicesList.size() > 0) {
                            selectedUuid = userDevicesList.get(selectedItem).getUuid();
                        }
                        equipmentAdapter.setSelectedItem(selectedItem);
                    }else {
                        listNumber.setText("设备列表(0)");
                        // A null list, for example from a response without data, clears the rows
                        // and shows a count of 0.
                        mListView.setAdapter(null);
                    }
                    break;
            }
            return true;
        }
    });


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loadDeviceConfig starts first so the config may arrive before the user taps add. fog and
        // sph must exist, and initView must have found the views, before setView runs.
        View view = inflater.inflate(R.layout.fragment_slide_left, null);
        OnRefreshSlideManager.getInstance().setOnRefreshSlideListener(this);
        loadDeviceConfig();
        fog = new Fog();
        sph = new SharedPrefsUtil(getActivity());
        initView(view);
        setView();
        return view;
    }


    private void initView(View view) {

        img = (ImageView) view.findViewById(R.id.img);
        name = (TextView) view.findViewById(R.id.name);
        listNumber = (TextView) view.findViewById(R.id.listNumber);
        slide_refresh = (SwipeRefreshLayout) view.findViewById(R.id.slide_refresh);
        slide_refresh.setColorSchemeResources(R.color.tab_text_selected);
        slide_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a token there is nothing to fetch, so pulling only stops the spinner.
                if (!BaseUtils.isNullString(token)){
                    initEquioment();
                }else {
                    slide_refresh.setRefreshing(false);
                }
            }
        });
        mListView = (MaxListView) view.findViewById(R.id.mListView);
        // Caps the list's height at the max_listview_height dimension.
        mListView.setListViewHeight(getResources().getDimensionPixelOffset(R.dimen.max_listview_height));
        mListView.setOnItemClickListener(this);
        add_device = (RelativeLayout) view.findViewById(R.id.add_device);
        btn_manager = (LinearLayout) view.findViewById(R.id.btn_manager);
    }




    private void setView() {
        // Read afresh on every setView, so a return from a successful login picks up the new
        // token.
        token = sph.getValue("share_data", "mToken", null);
        loadUserInfo();
        initEquioment();
    }

    private void loadUserInfo() {
        // Logged-out state: avatar and name become a login prompt, and any device rows are
        // removed.
        if (BaseUtils.isNullString(token)){
            img.setImageResource(R.mipmap.head_photo);
            img.setOnClickListener(listener);
            name.setText("点击登录");
            name.setOnClickListener(listener);
            mListView.setAdapter(null);
        }else {
            Log.d("shijian_token", "token present");
            Log.d("shijian_left","time--");
            img.setOnClickListener(this);
            name.setOnClickListener(this);
            // Asynchronous call. The header is filled only after onSuccess posts
            // GET_USER_INFO_SUCCESS.
            fog.getUserInfo(token, new FogCallBack() {
                @Override
                public void onSuccess(String s) {
                    Log.d("shijian_left","time--");
                    Log.i("message_info", s);
                    userInfoBean = JSON.parseObject(s, UserInfoBean.class);
                    // Only code 0 posts the update. Other codes, and the empty onFailure, leave
                    // the header as it was.
                    if (userInfoBean.getCode() == 0) {
                        BaseUtils.sendMessage(handler, GET_USER_INFO_SUCCESS, "");
                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }
    /**
     * Sends any tap to the login page. It is attached to the header and to both buttons while
     * there is no token.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toLoginPage();
        }
    };

    private void initEquioment() {
        // Logged out: the count shows 0, and the add and manage buttons lead to login.
        if (BaseUtils.isNullString(token)){
            listNumber.setText("设备列表(0)");
            add_device.setOnClickListener(listener);
            btn_manager.setOnClickListener(listener);
        }else {
            TransitoryRequest mTransitoryRequest = new TransitoryRequest();
            // Same method name as in onRefreshView(uuid), taken from a string resource.
            mTransitoryRequest.setMethod(getString(R.string.core_devices_getbyuser));
            ALinkBusinessEx mALinkBusinessEx = new ALinkBusinessEx();
            mALinkBusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
                @Override
                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                    // The response object is serialized back to JSON only so that its "data" field
                    // can be read and parsed as an array of UserDevicesBean.
                    String device_obj = JSON.toJSONString(transitoryResponse);
                    Log.i("device_obj", device_obj);
                    JSONObject mJSONObject = JSON.parseObject(device_obj);
                    String dataStr = mJSONObject.getString("data");
                    // Assigned on the callback's thread and read by the handler after the message
                    // below.
                    userDevicesList = (ArrayList<UserDevicesBean>) JSON.parseArray(dataStr, UserDevicesBean.class);
                    BaseUtils.sendMessage(handler,GET_EQUIPMENT_LIST_SUCCESS,"");
                }

                @Override
                public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                    // On failure only the spinner stops. The previous list and adapter stay on
                    // screen.
                    slide_refresh.setRefreshing(false);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device:
                // Adding a device first goes through the storage permission check, which leads to
                // startDeviceConfig.
                verifyStoragePermissions(getActivity());
                break;
            case R.id.btn_manager:
                toDeviceListPage();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The highlight changes at once, before the status request returns. selectedUuid keeps the
        // pick for the next list reload.
        selectedItem = position;
        selectedUuid = userDevicesList.get(position).getUuid();
        equipmentAdapter.setSelectedItem(selectedItem);
        equipmentAdapter.notifyDataSetChanged();
        getDeviceStatus(userDevicesList.get(position).getUuid(),position);
    }

    private void getDeviceStatus(String uuid,final int position) {
        // Only when hosted by MainTabActivity does it switch to the device tab and close the menu
        // with showContent.
        if (getActivity() instanceof MainTabActivity){
            MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
            mainTabActivity.setCurrentTab("Device_Fragment");
            mainTabActivity.menu.showContent();
        }
        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        mTransitoryRequest.setMethod("mtop.openalink.app.core.device.get.status");
        // The status request is keyed only by the device uuid. position is kept for reading names
        // from userDevicesList in the callback.
        mTransitoryRequest.putParam("uuid", uuid);
        ALinkBusinessEx mALinkBusinessEx = new ALinkBusinessEx();
        mALinkBusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {

                String device_status = JSON.toJSONString(transitoryResponse);
                Log.i("device_status", device_status);
                JSONObject mJSONObject = JSON.parseObject(device_status);
                String dataStr = mJSONObject.getString("data");
                deviceStatusBean = JSON.parseObject(dataStr, DeviceStatusBean.class);
                // With an empty nickname, the display name is passed as the device title, e.g.
                // nickname "" and display name "Robot" send "Robot". The nickname is always passed
                // as the last argument.
                if (BaseUtils.isNullString(userDevicesList.get(position).getNickName())){
                    OnRefreshViewManager.getInstance().doOnRefreshStatusListener(deviceStatusBean,userDevicesList.get(position).getUuid(),userDevicesList.get(position).getDisplayName(),userDevicesList.get(position).getNickName());
                }else {
                    OnRefreshViewManager.getInstance().doOnRefreshStatusListener(deviceStatusBean,userDevicesList.get(position).getUuid(),userDevicesList.get(position).getNickName(),userDevicesList.get(position).getNickName());
                }
                BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_SUCCESS, "");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                BaseUtils.sendMessage(handler, GET_DEVICE_STATUS_FAIL, "");
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Only the first result is checked. An empty array, for example from an
                // interrupted request, counts as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDeviceConfig();
                } else {
                    BaseUtils.showShortToast(getActivity(),"您拒绝授权,会导致应用无法正常使用，可以在系统设置中重新开启权限");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login leaves the logged-out state unchanged. Success reloads the token,
        // profile and device list.
        if (requestCode == REQUEST_FROM_LEFT_FRG  && resultCode == Activity.RESULT_OK){
            setView();
        }
    }




    private void toLoginPage() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with REQUEST_FROM_LEFT_FRG.
        startActivityForResult(intent,REQUEST_FROM_LEFT_FRG);
    }

    private void toDeviceListPage() {
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        // No result is expected from the device list page.
        startActivity(intent);
    }

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested when
        // it is missing.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            this.requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            startDeviceConfig();
        }
    }


    private void startDeviceConfig() {

        // configJson is null until the Volley response parses, or if loading failed. In either
        // case, or with an empty URL, setup is not started.
        if (null == configJson || TextUtils.isEmpty(configJson.getString("deviceConfigURL"))) {
            BaseUtils.showShortToast(getActivity(),"配置获取失败或配置URL为空");
            return;
        }
        String url = configJson.getString("deviceConfigURL");
        Log.d("configJson_url",url);
        // Opens the setup page for the configured URL and expects a result under
        // REQUEST_CODE_ADD_DEVICE.
        ARouter.navigateForResult(getActivity(), url,REQUEST_CODE_ADD_DEVICE);
    }



    /**
     * Static, so the fetched config is shared by every instance and survives recreating the
     * fragment. It stays null until loadDeviceConfig's response parses.
     */
    private static JSONObject configJson = null;
    private void loadDeviceConfig() {

        // One queue per fragment instance, created on first use and reused on later loads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        String url = Configuration.BASE_URL + "/config/device.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If the body fails to parse, the trace is printed and configJson keeps its
                    // previous value, possibly null.
                    configJson = JSON.parseObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseUtils.showShortToast(getActivity(),"加载配置失败");
            }
        });

        // 将该请求添加至请求队列中
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Drops pending handler messages so none reach views of a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefreshView() {
        // Full reload, the same as after a successful login.
        setView();
    }

    @Override
    public void onRefreshView(final String uuid) {

        TransitoryRequest mTransitoryRequest = new TransitoryRequest();
        mTransitoryRequest.setMethod(getString(R.string.core_devices_getbyuser));
        ALinkBusinessEx mALinkBusinessEx = new ALinkBusinessEx();
        mALinkBusinessEx.request(mTransitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                String device_obj = JSON.toJSONString(transitoryResponse);
                Log.i("device_obj", device_obj);
                JSONObject mJSONObject = JSON.parseObject(device_obj);
                String dataStr = mJSONObject.getString("data");
                userDevicesList = (ArrayList<UserDevicesBean>) JSON.parseArray(dataStr, UserDevicesBean.class);
                // A null or empty list changes nothing here: the old adapter and count label stay.
                if (BaseUtils.isNotNull(userDevicesList) && userDevicesList.size()>0){
                    equipmentAdapter = new EquipmentAdapter(getActivity(), userDevicesList);
                    mListView.setAdapter(equipmentAdapter);
                    for (int i = 0;i<userDevicesList.size();i++){
                        // uuid comes first in the comparison, so a row with a null uuid does not
                        // throw. A null argument would.
                        if (uuid.equals(userDevicesList.get(i).getUuid())){
                            selectedItem = i;
                            equipmentAdapter.setSelectedItem(selectedItem);
                            equipmentAdapter.notifyDataSetChanged();
                            getDeviceStatus(uuid, i);
                        }
                    }
                    // Posted after the loop even when no row matched, so the count label always
                    // reflects the new list.
                    BaseUtils.sendMessage(handler,BIND_DEVICE_SUCCESS,"");
                }
            }
            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
            }
        });

    }

    public ArrayList<UserDevicesBean> getUserDevicesList() {
        return userDevicesList;
    }

    /**
     * Replaces the list without rebuilding the adapter, so the rows shown do not change until the
     * next load.
     */
    public void setUserDevicesList(ArrayList<UserDevicesBean> userDevicesList) {
        this.userDevicesList = userDevicesList;
    }


}
