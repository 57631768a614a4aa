/*
 * Backs a list of the user's devices, where each row shows the device name, an online or offline
 * label and an arrow icon, and one selected position is drawn in highlight colors. getView looks
 * up the row's views and picks the nickname or display name. It then chooses the icon and colors
 * from two facts: whether the row is the selected position, and whether the device's online state
 * value is "on". setSelectedItem only stores the position, so callers must ask the list to redraw
 * for the change to show.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.utils.BaseUtils;

import java.util.ArrayList;

public class EquipmentAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private ArrayList<UserDevicesBean> userDevicesList;
    /**
     * Position drawn as selected. It starts at 0, so the first row is highlighted until set
     * otherwise.
     */
    private int selectedItem = 0;


    public EquipmentAdapter(Context context, ArrayList<UserDevicesBean> userDevices) {
        this.mContext = context;
        this.userDevicesList = userDevices;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving no rows.
        return (userDevicesList == null) ? 0 : userDevicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return userDevicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Only a new row is inflated and given a holder. The view lookups below run on every bind,
        // whether the row is new or recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_device_item, parent, false);
            mHolder = new ViewHolder();
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.tv_name = convertView.findViewById(R.id.tv_name);
        // When BaseUtils.isNullString flags the nickname, the display name is shown instead.
        if (BaseUtils.isNullString(userDevicesList.get(position).getNickName())) {
            mHolder.tv_name.setText(userDevicesList.get(position).getDisplayName());
        } else {
            mHolder.tv_name.setText(userDevicesList.get(position).getNickName());
        }

        mHolder.tv_online = convertView.findViewById(R.id.tv_online);
        mHolder.iv_arrows = convertView.findViewById(R.id.iv_arrows);
        // On the selected row the arrow is yellow, and the name and label take the selected tab
        // color whether the device is online or offline.
        if (position == selectedItem) {
            mHolder.iv_arrows.setImageResource(R.mipmap.arrows_yellow);
            // Only the exact value "on" counts as online ("在线"). Any other value, including null,
            // shows offline ("离线"). getOnlineState() itself must not return null here.
            if ("on".equals(userDevicesList.get(position).getOnlineState().getValue())) {
                mHolder.tv_online.setText("在线");
                mHolder.tv_online.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_selected));
                mHolder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_selected));
            } else {
                mHolder.tv_online.setText("离线");
                mHolder.tv_online.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_selected));
                mHolder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.tab_text_selected));
            }
        } else {
            // On other rows the arrow is white, online devices are drawn in white, and offline
            // ones use the off color.
            mHolder.iv_arrows.setImageResource(R.mipmap.arrows_white);
            if ("on".equals(userDevicesList.get(position).getOnlineState().getValue())) {
                mHolder.tv_online.setText("在线");
                mHolder.tv_online.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mHolder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                mHolder.tv_online.setText("离线");
                mHolder.tv_online.setTextColor(ContextCompat.getColor(mContext, R.color.text_device_off));
                mHolder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_device_off));
            }
        }
        return convertView;
    }

    final class ViewHolder {
        TextView tv_name;
        TextView tv_online;
        ImageView iv_arrows;
    }
}
