/*
 * Shows the signed-in user's service messages in a pull-to-refresh list. onCreate binds the views
 * and attaches the back and refresh listeners. It then reads the saved token and fetches once, and
 * every swipe runs the same fetch again. A reply with at least one message gets a new adapter and
 * posts a MessageEvent carrying EB_DISMISS_SERVICE_RED_POINT on the default EventBus. A failed
 * request only stops the spinner and shows a toast.
 */
package com.fenlevia.fmartandroid.activity.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.adapter.ServiceMsgAdapter;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.ServiceMsgBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.google.gson.Gson;

import io.synevia.sdk.fog.api.Fog;
import io.synevia.sdk.fog.callback.FogCallBack;

import org.greenrobot.eventbus.EventBus;

public class ServiceMessageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView mTvTitle, mTvNoData;
    private LinearLayout mBack;
    private String mToken;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mServiceMsgList;
    private ServiceMsgAdapter mServiceMsgAdapter;
    /**
     * Holds the most recently parsed reply; each successful fetch replaces it.
     */
    private ServiceMsgBean mMsgBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_message);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mTvTitle = findViewById(R.id.actionbar_title);
        mBack = findViewById(R.id.actionbar_back);
        mSwipeRefreshLayout = findViewById(R.id.ref_service_msg);
        mServiceMsgList = findViewById(R.id.lv_service_msg);
        mTvNoData = findViewById(R.id.tv_no_data);
    }

    public void initListener() {
        mBack.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        initMessage();
    }

    public void initData() {
        mTvTitle.setText(getString(R.string.my_service_msg));
        // Stays null when no token was saved; it is passed to the request as it is.
        mToken = new SharedPrefsUtil(this).getValue("share_data", "mToken", null);

        initMessage();
    }

    public void initMessage() {
        // A new Fog client is built for every fetch, both the first one and each swipe.
        Fog fog = new Fog();

        fog.getServiceMsg(new FogCallBack() {
            @Override
            public void onSuccess(String s) {
                mMsgBean = new Gson().fromJson(s, ServiceMsgBean.class);
                // The spinner is stopped before the content check, so a reply with no messages
                // still ends the refresh.
                mSwipeRefreshLayout.setRefreshing(false);
                // A null or empty message list leaves the current list, its visibility and the
                // no-data view as they were.
                if (mMsgBean.getMessage() != null && mMsgBean.getMessage().size() > 0) {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mTvNoData.setVisibility(View.GONE);
                    // The adapter is rebuilt from the new bean on each success instead of being
                    // updated in place.
                    mServiceMsgAdapter = new ServiceMsgAdapter(ServiceMessageActivity.this, mMsgBean);
                    mServiceMsgList.setAdapter(mServiceMsgAdapter);

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setMsgCode(Constants.EB_DISMISS_SERVICE_RED_POINT);
                    // 发送EventBus消息
                    EventBus.getDefault().post(messageEvent);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the previously shown list stays on screen.
                mSwipeRefreshLayout.setRefreshing(false);
                BaseUtils.showShortToast(ServiceMessageActivity.this, "加载失败");
            }
        }, mToken);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
