/*
 * Backs a list of the user's devices, one row per device, showing its name, thumbnail and the
 * newest message fetched for it. getView binds the name and image from the shared device list,
 * then getDeviceNotice sends an asynchronous request for one message and fills the row's message
 * text, date and badge when the reply comes. Because rows are recycled, each request tags the
 * message view with its device uuid, and a late reply for another uuid is dropped. A list of
 * update info is held for callers through a getter and setter.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.DeviceUpdateInfo;
import com.fenlevia.fmartandroid.entity.bean.MessageBean;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.utils.BaseUtils;

import java.util.ArrayList;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class DeviceMessageAdapter extends android.widget.BaseAdapter {

    private static final String TAG = DeviceMessageAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<UserDevicesBean> userDevicesList;
    private int selectedItem = 0;
    private ArrayList<DeviceUpdateInfo> deviceUpdateInfos = new ArrayList<>();

    /**
     * Views of one row, found once when the row is inflated and kept in the row's tag, so a
     * recycled row skips the lookups.
     */
    final class ViewHolder {
        TextView tv_name;
        Badge mBadge;
        TextView mUpdateTime;
        TextView mMessage;
    }

    /**
     * The list is kept by reference, not copied, so changes a caller makes to it show once the
     * adapter is notified.
     */
    public DeviceMessageAdapter(Context context, ArrayList<UserDevicesBean> userDevicesList) {
        this.mContext = context;
        this.userDevicesList = userDevicesList;
    }

    public void setSelectedItem(int position) {
        this.selectedItem = position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return (userDevicesList == null) ? 0 : userDevicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return userDevicesList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        final ViewHolder mHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_robot, viewgroup, false);
            mHolder = new ViewHolder();
            mHolder.tv_name = view.findViewById(R.id.tv_robot_name);
            mHolder.mUpdateTime = view.findViewById(R.id.update_time);
            mHolder.mMessage = view.findViewById(R.id.tv_device_message);
            // The badge wraps the device image view, and the image is later reached only through
            // the badge's target view.
            mHolder.mBadge = new QBadgeView(mContext).bindTarget(view.findViewById(R.id.img_robot));
            ((QBadgeView) mHolder.mBadge).setId(R.id.badge_view);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // When BaseUtils.isNullString flags the nickname, the display name is shown instead.
        if (BaseUtils.isNullString(userDevicesList.get(i).getNickName())) {
            mHolder.tv_name.setText(userDevicesList.get(i).getDisplayName());
        } else {
            mHolder.tv_name.setText(userDevicesList.get(i).getNickName());
        }

        // The target view was bound when the row was created, so a recycled row reuses the same
        // image view.
        ImageView imageView = (ImageView) mHolder.mBadge.getTargetView();
        // Glide loads the thumbnail with a white placeholder while loading and a default image on
        // error, caching on disk with the ALL strategy. Without a thumbnail, the bundled device
        // image is used.
        if (BaseUtils.isNotNull(userDevicesList.get(i).getThumbnail())) {
            Glide.with(mContext)
                    .load(userDevicesList.get(i).getThumbnail())
                    .error(R.drawable.ic_default_image)
                    .placeholder(R.drawable.ic_default_image_white)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.device_img);
        }

        // A network request is sent on every bind, including binds caused by scrolling. Its texts
        // arrive later on the callback.
        getDeviceNotice(mHolder.mMessage, mHolder.mUpdateTime, userDevicesList.get(i).getUuid(), mHolder.mBadge);
        return view;
    }

    private void getDeviceNotice(final TextView tvMessage, final TextView tvDate, final String uuid, final Badge badge) {
        // The row remembers the device it shows now; a reply for another device leaves it.
        tvMessage.setTag(uuid);
        // Asks the message history method for only the newest message: offset 0, limit 1.
        TransitoryRequest mRequest = new TransitoryRequest();
        mRequest.setMethod(mContext.getString(R.string.message_history_list));
        mRequest.putParam("uuid", uuid);
        mRequest.putParam("offset", "0");
        mRequest.putParam("limit", "1");

        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(mRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                // The response is serialized back to JSON and its data field is parsed as a list
                // of MessageBean. Parsing runs before the tag check.
                String toJsonString = JSON.toJSONString(transitoryResponse);
                String data = JSON.parseObject(toJsonString).getString("data");
                ArrayList<MessageBean> mMessageBeanArrayLimit = (ArrayList<MessageBean>) JSON.parseArray(data, MessageBean.class);
                // For example, a row bound for uuid A and then recycled for B: A's reply finds tag
                // B and returns without touching the row.
                if (!uuid.equals(tvMessage.getTag())) {
                    return;
                }
                // With no messages, the text says so; no date and no badge.
                if (mMessageBeanArrayLimit.size() == 0) {
                    tvMessage.setText("该设备暂无消息");
                    tvDate.setText("");
                    badge.hide(false);
                    return;
                }
                // Status "0" adds a text-less dot badge, shifted 10 dp vertically; a read message
                // shows none.
                if ("0".equals(mMessageBeanArrayLimit.get(0).getStatus())) {
                    badge.setBadgeText("").setGravityOffset(0, 10, true);
                } else {
                    badge.hide(false);
                }
                // Only entry 0 is shown, matching the one item requested.
                String msg = mMessageBeanArrayLimit.get(0).getMsg();
                tvMessage.setText(msg);
                // The message time is turned into display text by BaseUtils.timestamp2Date.
                tvDate.setText(BaseUtils.timestamp2Date(mMessageBeanArrayLimit.get(0).getTime()));
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                // Failures are only logged, and the row's message, date and badge stay as they
                // were.
                Log.d(TAG, aError.getMsg());
            }
        });
    }

    public ArrayList<DeviceUpdateInfo> getDeviceUpdateInfos() {
        return deviceUpdateInfos;
    }

    public void setDeviceUpdateInfos(ArrayList<DeviceUpdateInfo> deviceUpdateInfos) {
        // Replaces the held list by reference.
        this.deviceUpdateInfos = deviceUpdateInfos;
    }
}
