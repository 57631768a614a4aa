/*
 * Lists activity messages page by page. initMessage asks fog.getActMsg for one page with the
 * stored token and merges the reply into mActListBean, the list the adapter shows. Pull-to-refresh
 * resets mPage to 1, and load-more moves it forward. Tapping a row opens ActDetailActivity with
 * Configuration.ACT_DETAIL followed by that row's id. Opening the screen also posts an EventBus
 * event with code EB_DISMISS_ACT_RED_POINT.
 */
package com.fenlevia.fmartandroid.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.adapter.ActMsgAdapter;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.ActListBean;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.helper.Configuration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ActMessageActivity extends BaseActivity implements View.OnClickListener,SwipeItemClickListener
,SwipeRefreshLayout.OnRefreshListener, SwipeMenuRecyclerView.LoadMoreListener{
    private TextView mTvTitle;        //操作栏标题
    private LinearLayout mBack;      //操作栏回退
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuRecyclerView mActMsgList;
    private ActMsgAdapter mActMsgAdapter;
    /**
     * The single list shared with the adapter. Pages are appended to its data and a page-1 reply
     * clears it, so onItemClick positions index straight into it.
     */
    private ActListBean mActListBean = new ActListBean();
    private TextView mTvNoData;
    private String mToken;
    /**
     * The last page asked for. onFailure rolls it back when a later page fails.
     */
    private int mPage = 1;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_message);
        initView();
        initListener();
        initData();
    }

    public void initView() 
    {
        mTvTitle = (TextView) findViewById(R.id.actionbar_title);
        mBack = (LinearLayout) findViewById(R.id.actionbar_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ref_act_msg);
        mActMsgList = (SwipeMenuRecyclerView) findViewById(R.id.lv_act_msg);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
    }

    public void initListener()
    {
        mBack.setOnClickListener(this);
        mActMsgList.setSwipeItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mActMsgList.setLoadMoreListener(this);
    }

    public void initData()
    {
        mTvTitle.setText(getString(R.string.activities_message));
        // Read from the "share_data" prefs under "mToken", or null when absent, and sent with
        // every page request.
        mToken = new SharedPrefsUtil(this).getValue("share_data", "mToken", null);
        mActMsgList.setLayoutManager(new LinearLayoutManager(this));
        mActMsgList.useDefaultLoadMore(); // 使用默认的加载更多的View。
        mActMsgList.setLoadMoreListener(this);
        initMessage(1);
        MessageEvent event = new MessageEvent();
        event.setMsgCode(Constants.EB_DISMISS_ACT_RED_POINT);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onItemClick(View itemView, int position)
    {
        Intent i = new Intent(this,ActDetailActivity.class);
        // position indexes mActListBean's data directly. For example, a row whose id is 7 opens
        // ACT_DETAIL with 7 appended.
        i.putExtra("url", Configuration.ACT_DETAIL + mActListBean.getData().get(position).getId());
        startActivity(i);
    }

    @Override
    public void onLoadMore()
    {
        // Each load-more asks for the page after the last one requested: 2, then 3, and so on.
        mPage += 1;
        initMessage(mPage);
    }

    @Override
    public void onRefresh()
    {
        // Going back to 1 makes the success callback clear the old rows before adding the fresh
        // first page.
        mPage = 1;
        initMessage(mPage);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.actionbar_back:
            {
                finish();
                break;
            }
        }
    }

    public void initMessage(int page)
    {
        new Fog().getActMsg(page, new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                ActListBean msgListBean = new Gson().fromJson(message, ActListBean.class);
                // The adapter is built on the first successful reply, over an emptied
                // mActListBean, and set on the list once. Later replies reuse it.
                if (mActMsgAdapter == null)
                {
                    mActListBean.setData(new ArrayList<ActListBean.DataBean>());
                    mActMsgAdapter = new ActMsgAdapter(ActMessageActivity.this, mActListBean);
                    mActMsgList.setAdapter(mActMsgAdapter);
                }
                // A page-1 reply, whether the first load or a refresh, drops all shown rows even
                // when the new page is empty.
                if (page == 1)
                {
                    mActListBean.getData().clear();
                    mActMsgAdapter.notifyDataSetChanged();
                }
                if (msgListBean.getData()!= null && msgListBean.getData().size() >0)
                {
                    // A page with rows shows the list and hides the no-data text if the list was
                    // hidden.
                    if (mSwipeRefreshLayout.getVisibility() == View.GONE)
                    {
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mTvNoData.setVisibility(View.GONE);
                    }
                    mActListBean.getData().addAll(msgListBean.getData());
                    mActListBean.setCurrentPage(msgListBean.getCurrentPage());
                    mActMsgAdapter.notifyDataSetChanged();
                    // A true second argument keeps load-more open after a page with rows. The
                    // empty-page branch below passes false to end it.
                    mActMsgList.loadMoreFinish(false, true);
                }
                if (mSwipeRefreshLayout.isRefreshing())
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // An empty page while the list is visible ends load-more. While the list is
                // hidden, nothing changes here.
                if (mSwipeRefreshLayout.getVisibility() == View.VISIBLE
                        && (msgListBean.getData() == null || msgListBean.getData().size() == 0))
                {
                    mActMsgList.loadMoreFinish(false, false);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(ActMessageActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
                // For example, if loading page 3 fails, mPage drops back to 2 and the next
                // load-more asks for page 3. A failed page 1 leaves mPage unchanged.
                if (page > 1)
                {
                    // The failed page is asked for again when the footer is tapped.
                    mPage = page - 1;
                    mActMsgList.loadMoreError(0, "");
                }
            }
        },mToken);
    }
}
