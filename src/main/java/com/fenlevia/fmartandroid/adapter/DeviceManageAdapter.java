/*
 * ListView adapter for the user's devices. Each row shows the nickname, or the display name when
 * the nickname is blank, plus a thumbnail or a default image and an update badge. Every getView
 * starts an asynchronous OTA-info query for that row's device. Each reply is stored by row
 * position in deviceUpdateInfos, which the getter exposes, but it changes the badge only if the
 * row still shows that device. The badge reads "new" when the reply's latest flag is "1" and the
 * device's read flag in shared preferences is not "1"; otherwise it is hidden.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.DeviceUpdateInfo;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.utils.BaseUtils;
import com.fenlevia.fmartandroid.utils.DeviceUtils;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import java.util.ArrayList;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class DeviceManageAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private ArrayList<UserDevicesBean> userDevicesList;
    private int selectedItem = 0;
    /**
     * Indexed by row position, not by device; positions whose reply has not arrived yet may hold
     * null.
     */
    private ArrayList<DeviceUpdateInfo> deviceUpdateInfos = new ArrayList<>();

    public DeviceManageAdapter(Context context, ArrayList<UserDevicesBean> list) {
        mContext = context;
        userDevicesList = list;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return userDevicesList == null ? 0 : userDevicesList.size();
    }

    @Override
    public Object getItem(int i) {
        return userDevicesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A holder is created only when a row view is first inflated. The badge is bound to the
        // name view, and the name view is later found through getTargetView.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_device_item, viewGroup, false);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) view.findViewById(R.id.iv_equipment);
            holder.badge = new QBadgeView(mContext)
                    .bindTarget(view.findViewById(R.id.tv_name))
                    .setShowShadow(false);

            ((QBadgeView) holder.badge).setId(R.id.badge_view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The name view is taken from the badge's target, so it is always the view this row's
        // badge is attached to.
        TextView tv_name = (TextView) holder.badge.getTargetView();
        if (BaseUtils.isNullString(userDevicesList.get(i).getNickName())) {
            tv_name.setText(userDevicesList.get(i).getDisplayName());
        } else {
            tv_name.setText(userDevicesList.get(i).getNickName());
        }

        // Rows with no thumbnail use a bundled device image; otherwise Glide shows a placeholder
        // while loading and an error image on failure.
        if (BaseUtils.isNotNull(userDevicesList.get(i).getThumbnail())) {
            Glide.with(mContext)
                    .load(userDevicesList.get(i).getThumbnail())
                    .error(R.drawable.ic_default_image)
                    .placeholder(R.drawable.ic_default_image_white)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.iv_img);
        } else {
            holder.iv_img.setImageResource(R.mipmap.device_img);
        }

        // A query is sent on every bind, including when a scrolled row is reused, so several
        // replies for one row can be in flight at once.
        checkUpDateInfo(userDevicesList.get(i).getUuid(), holder.badge, i);

        return view;
    }

    public void checkUpDateInfo(final String uuid, final Badge badge, final int index) {
        // The badge remembers the device its row shows now; a reply for another device leaves it.
        ((QBadgeView) badge).setTag(uuid);
        DeviceUtils.getDeviceInfo(mContext.getString(R.string.ota_upgrade_info), uuid, new DeviceUtils.GetStatusCallBack() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                // The response object is serialized to JSON so its "data" field can be parsed into
                // DeviceUpdateInfo.
                String str = JSON.toJSONString(transitoryResponse);
                JSONObject jsonObject = JSON.parseObject(str);
                String param = jsonObject.getString("data");
                DeviceUpdateInfo info = JSON.parseObject(param, DeviceUpdateInfo.class);
                info.setUuid(uuid);
                // Keeps one entry per row position. An existing slot is replaced, and otherwise
                // the entry is inserted at this index. Replies come back in any order, so slots
                // before it that are still missing are held open with null first.
                if (index >= deviceUpdateInfos.size()) {
                    // For example, with one stored entry and index 3, nulls are added at 1 and 2,
                    // then the info is added at 3, so the size becomes 4.
                    while (deviceUpdateInfos.size() < index) {
                        deviceUpdateInfos.add(null);
                    }
                    deviceUpdateInfos.add(index, info);
                } else {
                    deviceUpdateInfos.set(index, info);
                }
                // The reply is stored even when it is stale; only the badge update is skipped for
                // a row that now shows another device.
                if (!uuid.equals(((QBadgeView) badge).getTag())) {
                    return;
                }

                SharedPrefsUtil sharedPrefsUtil = new SharedPrefsUtil(mContext);
                // The read flag is stored per device under "_dev_update_read" plus its uuid; a
                // missing key reads as an empty string, which is not "1".
                String isRead = sharedPrefsUtil.getValue("share_data", "_dev_update_read" + userDevicesList.get(index).getUuid(), "");
                if ("1".equals(isRead)) {
                    // The badge is hidden only when it is visible, so a row already without a
                    // badge is left as it is.
                    if (((QBadgeView) badge).getVisibility() == View.VISIBLE) {
                        badge.hide(false);
                    }
                } else {
                    if ("1".equals(info.getLatest())) {
                        badge.setBadgeText("new")
                                .setBadgeTextSize(8, true)
                                .setBadgeGravity(Gravity.CENTER_VERTICAL)
                                .setGravityOffset(0, 0, true);
                    } else {
                        badge.hide(false);
                    }
                }
            }

            @Override
            public void onFailure(TransitoryRequest transitoryRequest, AError aError) {

            }
        });
    }

    public ArrayList<DeviceUpdateInfo> getDeviceUpdateInfos() {
        return deviceUpdateInfos;
    }

    /**
     * This replaces the list; replies that arrive later write into the new list.
     */
    public void setDeviceUpdateInfos(ArrayList<DeviceUpdateInfo> deviceUpdateInfos) {
        this.deviceUpdateInfos = deviceUpdateInfos;
    }

    final class ViewHolder {
        ImageView iv_img;//设备图片
        Badge badge;
    }
}
