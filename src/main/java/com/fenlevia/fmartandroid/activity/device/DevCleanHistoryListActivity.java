/*
 * Paged list of a robot's cleaning sessions, with the total cleaning time and area shown above it.
 * initData fires two ALink dynamic-data requests for the "uuid" extra: ACQUIRE_TOTAL_TIME_AND_AREA
 * for the totals and ACQUIRE_SWEEP_RECORDS for page 0 of the list. Each page is requested with
 * start = size × index, and its records are appended to mHisCleanListBeans, the list the adapter
 * shows. Scrolling to the footer calls onLoadMore, which asks for the next page. A failed page
 * rewinds mPageIndex so that the same page is asked for again.
 */
package com.fenlevia.fmartandroid.activity.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import com.fenlevia.fmartandroid.adapter.CleanHisListAdapter;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.HisCleanListBean;
import com.fenlevia.fmartandroid.entity.HisCleanTimeAreaBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DevCleanHistoryListActivity extends BaseActivity implements View.OnClickListener, SwipeMenuRecyclerView.LoadMoreListener {

    private static final String TAG = "DevCleanHistoryListAct";
    private TextView mTvTitle;
    private LinearLayout mBack;
    private TextView mTvCountTime;
    private TextView mTvCountArea;
    private SwipeMenuRecyclerView mSwipeRecycleView;
    private CleanHisListAdapter mCleanHisListAdapter;
    private String mUUID;
    private TextView mTvNoData;
    /**
     * The zero-based page index. It starts at 0 for the first request.
     */
    private int mPageIndex = 0;
    /**
     * The activity owns this list and hands it to the adapter once; pages are only ever appended,
     * followed by notifyDataSetChanged.
     */
    private List<HisCleanListBean> mHisCleanListBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_clean_history_list);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.actionbar_title);
        mBack = (LinearLayout) findViewById(R.id.actionbar_back);
        mTvCountTime = (TextView) findViewById(R.id.tv_count_time);
        mTvCountArea = (TextView) findViewById(R.id.tv_count_area);
        mSwipeRecycleView = (SwipeMenuRecyclerView) findViewById(R.id.lv_dev_clean_his);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
    }

    public void initListener() {
        mBack.setOnClickListener(this);
    }

    public void initData() {
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mUUID = getIntent().getStringExtra("uuid");
        getHistoryData();

        mSwipeRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRecycleView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(this, R.color.line_color_other), 0, 2, -1));// 设置分割线
        // Enables the library's default load-more footer; the listener set next receives its
        // onLoadMore calls.
        mSwipeRecycleView.useDefaultLoadMore();
        mSwipeRecycleView.setLoadMoreListener(this);
        getHistoryList(mPageIndex, Constants.PAGE_COUNT);
    }

    @Override
    public void onLoadMore() {
        // The pre-increment moves on to the next page before requesting it: after page 0, this
        // asks for page 1.
        getHistoryList(++mPageIndex, Constants.PAGE_COUNT);
    }

    /**
     * 根据索引获取到历史记录数据
     *
     * @param index
     * @param size
     */
    public void getHistoryList(int index, int size) {
        JSONObject obj = new JSONObject();
        obj.put("uuid", mUUID);
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.dc.dynamicdata.get");
        transitoryRequest.putParam("queryMap", obj.toJSONString());
        transitoryRequest.putParam("bizType", "LIVING_CLEARROBOT");
        transitoryRequest.putParam("scene", "ACQUIRE_SWEEP_RECORDS");
        // Both values are sent as strings. For example, size 10 and index 2 give max "10" and
        // start "20".
        transitoryRequest.putParam("max", "" + size);
        transitoryRequest.putParam("start", "" + size * index);

        Log.v(TAG, "MAP DATA PARAMS=" + transitoryRequest.getParams());
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                String jsonString = JSON.toJSONString(response.data);
                String data = new JsonParser().parse(jsonString).getAsString();
                List<HisCleanListBean> hisCleanListBean = new Gson().fromJson(data, new TypeToken<List<HisCleanListBean>>() {
                }.getType());
                // The adapter is created on the first successful reply, even an empty one, and it
                // wraps the shared list.
                if(mCleanHisListAdapter == null){
                    mCleanHisListAdapter = new CleanHisListAdapter(DevCleanHistoryListActivity.this,mHisCleanListBeans);
                    mSwipeRecycleView.setAdapter(mCleanHisListAdapter);
                }
                // Any non-empty page keeps loading open, even one shorter than size; only a null
                // or empty page closes it, in the next check.
                if(hisCleanListBean != null && hisCleanListBean.size() > 0){
                    mTvNoData.setVisibility(View.GONE);
                    mHisCleanListBeans.addAll(hisCleanListBean);
                    mCleanHisListAdapter.notifyDataSetChanged();
                    mSwipeRecycleView.loadMoreFinish(false, true);
                }
                if(hisCleanListBean == null || hisCleanListBean.size() == 0){
                    mSwipeRecycleView.loadMoreFinish(false, false);
                }
                Log.v(TAG, "map data=" + jsonString);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                // The failed page is asked for again when the footer is tapped.
                mPageIndex = index - 1;
                // mPageIndex was set to index - 1 above, so the next onLoadMore increments it back
                // to index. For example, a failed page 3 sets the index to 2, and the retry asks
                // for page 3.
                mSwipeRecycleView.loadMoreError(0, "");
            }
        });
    }

    /**
     * 获取历史数据
     */
    public void getHistoryData() {
        JSONObject obj = new JSONObject();
        obj.put("uuid", mUUID);
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.dc.dynamicdata.get");
        transitoryRequest.putParam("queryMap", obj.toJSONString());
        transitoryRequest.putParam("bizType", "LIVING_CLEARROBOT");
        transitoryRequest.putParam("scene", "ACQUIRE_TOTAL_TIME_AND_AREA");
        // Up to 200 entries from offset 0 are requested, but only the first entry's totals are
        // shown.
        transitoryRequest.putParam("max", "200");
        transitoryRequest.putParam("start", "0");

        Log.v(TAG, "MAP DATA PARAMS=" + transitoryRequest.getParams());
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                String jsonString = JSON.toJSONString(response.data);
                String data = new JsonParser().parse(jsonString).getAsString();
                List<HisCleanTimeAreaBean> cleanTimeAreaBeans = new Gson().fromJson(data, new TypeToken<List<HisCleanTimeAreaBean>>() {
                }.getType());
                // A robot without history may have no totals: nothing to show.
                if (cleanTimeAreaBeans.isEmpty()) {
                    // With no totals entry, the labels keep their layout text.
                    return;
                }
                // getTotalTime() is divided by 60 before "min" is appended; the area gets the
                // superscript-two suffix, as in the detail page.
                mTvCountTime.setText((cleanTimeAreaBeans.get(0).getTotalTime()) / 60L + "min");
                mTvCountArea.setText(cleanTimeAreaBeans.get(0).getTotalArea() + "m" + ((char) (0x00B2)));
                Log.v(TAG, "map data=" + jsonString);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                // A failed totals request only shows a toast; the list request runs on its own.
                BaseUtils.showShortToast(DevCleanHistoryListActivity.this, "加载失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

}
