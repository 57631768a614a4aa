package com.fenlevia.fmartandroid.activity.message;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.adapter.MessageAdapter;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.MessageEvent;
import com.fenlevia.fmartandroid.entity.bean.MessageBean;
import com.fenlevia.fmartandroid.framework.BaseActivity;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备消息
 */
public class DeviceMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes sent from the network callbacks to the handler; the values only need to be
     * distinct.
     */
    private static final int GET_MESSAGE_LIST_SUCCESS = 300;
    private static final int GET_MORE_MESSAGE_LIST_SUCCESS = 100;
    private static final int GET_MORE_MESSAGE_LIST_FAIL = 200;
    private static final int GET_MESSAGE_LIST_FAIL = 400;


    private String mUUID;
    private MessageAdapter mAdapter;
    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Zero-based page index. Each load asks for the first (page + 1) * 10 messages from offset 0,
     * so every load replaces the whole list instead of appending to it.
     */
    private int pageNumber = 0;
    /**
     * Total message count of this device from the count request. A list that comes back before
     * it is judged again when the count arrives.
     */
    private int allMessageNumber = 0;
    /**
     * Holds the list from the latest successful load and is replaced each time. Swipe-delete
     * indexes into it by adapter position.
     */
    private ArrayList<MessageBean> messageBeanArray_limit = new ArrayList<>();

    /**
     * The activity's fields are set up on the main thread, so this handler runs there. The SDK
     * callbacks post codes here instead of touching views themselves. Returning true marks the
     * message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MESSAGE_LIST_SUCCESS:
                    mAdapter.notifyDataSetChanged(messageBeanArray_limit);
                    mRefreshLayout.setRefreshing(false);

                    if (messageBeanArray_limit.size() > 0) {
                        // The >= test also covers a total that is still 0 or older than the list.
                        if (messageBeanArray_limit.size() >= allMessageNumber) {
                            // 如果全部加载完毕，那么调用:
                            mRecyclerView.loadMoreFinish(false, false);
                        } else {
                            // 如果还有更多数据，那么调用：
                            mRecyclerView.loadMoreFinish(false, true);
                        }
                    } else {
                        // With an empty first page, the first argument marks the list as empty and
                        // the second tells it nothing more can be loaded.
                        mRecyclerView.loadMoreFinish(true, false);
                    }
                    break;
                case GET_MESSAGE_LIST_FAIL:
                    mRefreshLayout.setRefreshing(false);
                    BaseUtils.showShortToast(DeviceMessageActivity.this, "加载失败");
                    break;
                case GET_MORE_MESSAGE_LIST_FAIL:
                    // 显示错误
                    mRecyclerView.loadMoreError(0, "");
                    break;

                case GET_MORE_MESSAGE_LIST_SUCCESS:
                    mAdapter.notifyDataSetChanged(messageBeanArray_limit);
                    // Same end-of-data rule as the first page, but without the empty-list case,
                    // because earlier pages were already shown.
                    if (messageBeanArray_limit.size() >= allMessageNumber) {
                        // 如果全部加载完毕，那么调用:
                        mRecyclerView.loadMoreFinish(false, false);
                    } else {
                        // 如果还有更多数据，那么调用：
                        mRecyclerView.loadMoreFinish(false, true);
                    }
                    break;
            }
            return true;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_message);

        // Views and the adapter must exist before loadFirstData, which calls the recycler view and
        // whose replies update the adapter.
        initView();

        // build uuid
        mUUID = getIntent().getStringExtra("uuid");

        // The uuid must be read before this call, because initData puts it into the request.
        loadFirstData();

        // set red point read
        setRedPointRead();

    }

    private void initView() {

        findViewById(R.id.actionbar_back).setOnClickListener(this);

        String name = getIntent().getStringExtra("deviceName");
        TextView text = findViewById(R.id.actionbar_title);
        text.setText(name);

        // init SwipeRefreshLayout
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        // init SwipeMenuRecyclerView
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.useDefaultLoadMore();
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        // init adapter
        mAdapter = new MessageAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

    }

    // load first data
    private void loadFirstData() {
        // Resets the load-more footer before the first page is fetched again.
        mRecyclerView.loadMoreFinish(true, true);

        // A refresh always starts again from the first page.
        pageNumber = 0;
        initData(pageNumber);
        // The count is fetched again with every list load. Both replies are asynchronous and may
        // arrive in either order.
        loadMessageCount();
    }

    private void setRedPointRead() {
        MessageEvent messageEvent = new MessageEvent();
        // Code 2 makes MessageActivity hide the red point on the device row that was opened.
        messageEvent.setMsgCode(Constants.EB_DISMISS_DEVICE_MSG_RED_POINT);
        EventBus.getDefault().post(messageEvent);
    }

    // get all message number
    private void loadMessageCount() {
        // 构造request
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod(this.getString(R.string.message_history_count));
        request.putParam("uuid", mUUID);

        // 执行native调用
        ALinkBusinessEx businessEx = new ALinkBusinessEx();
        businessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                String str = JSON.toJSONString(response);

                JSONObject object = JSON.parseObject(str);
                // parseInt throws NumberFormatException if "data" is missing or not numeric. If
                // the request fails, the previous total is kept.
                allMessageNumber = Integer.parseInt(object.getString("data"));
                // The list may have come back first and been judged against the old total.
                if (messageBeanArray_limit.size() > 0) {
                    BaseUtils.sendMessage(handler, GET_MORE_MESSAGE_LIST_SUCCESS, "");
                }
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
            }
        });

    }

    // get message list
    private void initData(final int page) {
        // 构造request
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod(this.getString(R.string.message_history_list));

        request.putParam("uuid", mUUID);
        // The offset stays 0 and only the limit grows. For example, page 2 sends limit 30, which
        // returns messages 1 to 30.
        request.putParam("offset", "0");
        request.putParam("limit", String.valueOf((page + 1) * 10));

        // 执行native调用
        ALinkBusinessEx businessEx = new ALinkBusinessEx();
        businessEx.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                String str = JSON.toJSONString(response);

                JSONObject res = JSON.parseObject(str);
                String dataStr = res.getString("data");

                // The cast relies on parseArray returning an ArrayList.
                messageBeanArray_limit = (ArrayList) JSON.parseArray(dataStr, MessageBean.class);

                // 通知主线程更新界面
                if (page == 0) {
                    BaseUtils.sendMessage(handler, GET_MESSAGE_LIST_SUCCESS, "");
                } else {
                    BaseUtils.sendMessage(handler, GET_MORE_MESSAGE_LIST_SUCCESS, "");
                }

                // Runs on every successful load. Messages already marked read on the server come
                // back with a new status and are skipped.
                setMessageRead(messageBeanArray_limit);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                Log.i("aError", "onFailed");
                if (page == 0) {
                    BaseUtils.sendMessage(handler, GET_MESSAGE_LIST_FAIL, "");
                } else {
                    BaseUtils.sendMessage(handler, GET_MORE_MESSAGE_LIST_FAIL, "");
                }
            }
        });
    }

    /**
     * 已读未读
     */
    public void setMessageRead(ArrayList<MessageBean> messageBeanArray_limit) {
        // One request per unread message (status "0"). Failures are ignored, so such messages stay
        // unread and are sent again on the next load.
        for (MessageBean item : messageBeanArray_limit) {
            if ("0".equals(item.getStatus())) {
                TransitoryRequest request = new TransitoryRequest();
                request.setMethod(this.getString(R.string.message_history_action));

                request.putParam("index", item.getId());
                request.putParam("action", "read");

                // 执行native调用
                ALinkBusinessEx businessEx = new ALinkBusinessEx();
                businessEx.request(request, new ALinkBusinessEx.IListener() {
                    @Override
                    public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                        String str = JSON.toJSONString(response);

                        Log.i("read", str);
                    }

                    @Override
                    public void onFailed(TransitoryRequest request, AError error) {
                    }
                });
            }
        }
    }

    // 下拉刷新时的回调
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts at page 0 and fetches the count again.
            loadFirstData();
        }
    };

    // 加载更多时的回调
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

            // The page is increased before the request and is not rolled back on failure, so the
            // next attempt asks for a larger limit.
            pageNumber++;
            initData(pageNumber);
            loadMessageCount();
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_80);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Add SwipeMenuItem to SwipeMenu.
            SwipeMenuItem deleteItem = new SwipeMenuItem(DeviceMessageActivity.this)
                    .setBackground(R.color.color_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // Only the right-hand menu gets the delete item, so only a right swipe can delete.
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection();
            // The message is captured for the callback; a refresh may have replaced the list by the
            // time the reply arrives.
            final int adapterPosition = menuBridge.getAdapterPosition();
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // 构造request
                TransitoryRequest request = new TransitoryRequest();
                request.setMethod(DeviceMessageActivity.this.getString(R.string.message_history_action));

                // Assumes the adapter shows messageBeanArray_limit in the same order.
                final MessageBean message = messageBeanArray_limit.get(adapterPosition);
                request.putParam("index", message.getId());
                request.putParam("action", "delete");

                // 执行native调用
                ALinkBusinessEx businessEx = new ALinkBusinessEx();
                businessEx.request(request, new ALinkBusinessEx.IListener() {
                    @Override
                    public void onSuccess(TransitoryRequest request, TransitoryResponse response) {

                        String str = JSON.toJSONString(response);

                        Log.i("delect", str);
                        // The row is removed locally only after the server confirms, and only while
                        // the list still holds it. On failure it stays.
                        int position = messageBeanArray_limit.indexOf(message);
                        if (position >= 0) {
                            messageBeanArray_limit.remove(position);
                            mAdapter.notifyItemRemoved(position);
                        }
                    }

                    @Override
                    public void onFailed(TransitoryRequest request, AError error) {
                    }
                });

            } else if (direction == SwipeMenuRecyclerView.LEFT_DIRECTION) {
                Log.d("", "");
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending handler messages so that no view updates run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
