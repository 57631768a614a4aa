/*
 * Shows the newest cleaning record of the robot named by the "uuid" extra, with the "title" extra
 * as the action-bar title. getHistoryData asks the ALink dynamic-data service for one record in
 * the QUERY_RECORD_ITEMS scene. From that record it shows the work time divided by 60 and the work
 * area in square metres, then passes the record's URL to getRouteData. getRouteData downloads the
 * route file and draws it in AreaRoomView. About 100 ms after setup, the map is zoomed in around
 * its centre. The clean-record link opens DevCleanHistoryListActivity for the same device.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.HisCleanDetailListBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mxchip.roobitmap.AreaBean;
import com.mxchip.roobitmap.AreaRoomView;

import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.httputils.HttpSendParam;

import java.util.List;

public class DevCleanHistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DevCleanHisDetailAct";
    private AreaRoomView mAreaView;
    private TextView mTvTitle;
    private LinearLayout mBack;
    private TextView mTvCleanRecord;
    private String mUUID;
    private TextView mTvCostArea;
    private TextView mTvCleanTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_clean_history_detail);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.actionbar_title);
        mBack = (LinearLayout) findViewById(R.id.actionbar_back);
        mTvCleanRecord = (TextView) findViewById(R.id.tv_clean_record);
        mAreaView = (AreaRoomView) findViewById(R.id.area_view);
        mTvCostArea = (TextView) findViewById(R.id.tv_cost_area);
        mTvCleanTime = (TextView) findViewById(R.id.tv_clean_time);
    }

    public void initListener() {
        mBack.setOnClickListener(this);
        mTvCleanRecord.setOnClickListener(this);
    }

    public void initData() {
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mUUID = getIntent().getStringExtra("uuid");
        getHistoryData();
        // Only the recorded route is drawn on this map; the robot marker is turned off.
        mAreaView.setNeedToShowRobot(false);

        //延迟放大地图
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after initData, which gives the view time to lay out so its centre
                // is known. It scales by 2.7 on both axes around that centre.
                mAreaView.setScaleView(2.7f, 2.7f, mAreaView.getCenterX(), mAreaView.getCenterY());
            }
        }, 100);
    }

    /**
     * 获取最新一次的历史记录数据
     */
    public void getHistoryData() {
        // The device is passed as a JSON string in queryMap, e.g. {"uuid":"<uuid>"}.
        JSONObject obj = new JSONObject();
        obj.put("uuid", mUUID);
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.dc.dynamicdata.get");
        transitoryRequest.putParam("queryMap", obj.toJSONString());
        transitoryRequest.putParam("bizType", "LIVING_CLEARROBOT");
        transitoryRequest.putParam("scene", "QUERY_RECORD_ITEMS");
        // max "1" with start "0" asks for a single record from the first position.
        transitoryRequest.putParam("max", "1");
        transitoryRequest.putParam("start", "0");

        Log.v(TAG, "MAP DATA PARAMS=" + transitoryRequest.getParams());
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                // response.data is serialised back to JSON and getAsString reads it as one JSON
                // string. That string holds the record array, which Gson then parses into beans.
                String jsonString = JSON.toJSONString(response.data);
                String data = new JsonParser().parse(jsonString).getAsString();
                List<HisCleanDetailListBean> hisCleanDetailListBeans = new Gson().fromJson(data, new TypeToken<List<HisCleanDetailListBean>>() {
                }.getType());
                // A robot that has never cleaned has no record: zero time and area, no route.
                if (hisCleanDetailListBeans.isEmpty()) {
                    mTvCleanTime.setText("0min");
                    // 0x00B2 is the Unicode superscript two, so the label reads as "0.0m²".
                    mTvCostArea.setText("0.0m" + ((char) (0x00B2)));
                    return;
                }
                // The route download starts here, and the time and area labels are filled in
                // without waiting for it.
                getRouteData(hisCleanDetailListBeans.get(0).getRecordURL());
                // The first record's worktime is divided by 60 before the "min" suffix is added.
                mTvCleanTime.setText((hisCleanDetailListBeans.get(0).getWorktime()) / 60 + "min");
                mTvCostArea.setText(hisCleanDetailListBeans.get(0).getWorkarea() + "m" + ((char) (0x00B2)));
                Log.v(TAG, "map data=" + jsonString);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                // On failure only a toast appears; the labels and the map keep whatever they held
                // before.
                BaseUtils.showShortToast(DevCleanHistoryDetailActivity.this, "加载失败");
            }
        });
    }

    /**
     * 根据recordURL地址，获取到历史路线图
     *
     * @param url
     */
    public void getRouteData(final String url) {
        HttpSendParam params = new HttpSendParam();
        params.doHttpGetNoParams(url, new FogCallBack() {

            @Override
            public void onSuccess(String result) {
                // The record file has one JSON object per line. Turning each newline into a comma
                // and wrapping the text in brackets makes a JSON array, e.g. "{a}\n{b}" becomes
                // "[{a},{b}]".
                String s = "[" + result.replaceAll("\\n", ",") + "]";
                List<AreaBean> areaBeans = JSON.parseArray(s, AreaBean.class);
                mAreaView.setDatas(areaBeans, false);
                Log.d(TAG, s);
            }

            @Override
            public void onFailure(int code, String msg) {
                BaseUtils.showShortToast(DevCleanHistoryDetailActivity.this, "加载失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            //清扫记录
            case R.id.tv_clean_record:
                // The same uuid and title are forwarded so the list page queries the same device.
                Intent intent = new Intent(this, DevCleanHistoryListActivity.class);
                intent.putExtra("uuid", mUUID);
                intent.putExtra("title", getIntent().getStringExtra("title"));
                startActivity(intent);
                break;
        }
    }

}
