/*
 * Lists the accounts linked to a device. Each row shows the member's name and their role: a
 * manager flag of "0" gives the administrator label, and any other value, including null, gives
 * the member label.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.DeviceDetailsBean;

import java.util.ArrayList;

public class DeviceMemberAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private ArrayList<DeviceDetailsBean.RelAccount> relAccounts;

    public DeviceMemberAdapter(Context context, ArrayList<DeviceDetailsBean.RelAccount> relAccounts) {
        mContext = context;
        this.relAccounts = relAccounts;
    }

    @Override
    public int getCount() {
        // relAccounts must not be null, since size() is called on it directly.
        return relAccounts.size();
    }

    @Override
    public Object getItem(int i) {
        return relAccounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_device_member_item, viewGroup, false);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The views are looked up again on every bind, even for reused rows, so the holder only
        // keeps the latest lookup.
        holder.memberName = (TextView) view.findViewById(R.id.memberName);
        holder.memberName.setText(relAccounts.get(i).getName());
        holder.memberType = (TextView) view.findViewById(R.id.memberType);
        // The constant is on the left of equals, so a null flag falls through to the member label
        // instead of throwing.
        if ("0".equals(relAccounts.get(i).getManagerFlag())) {
            holder.memberType.setText("管理员");
        } else {
            holder.memberType.setText("成员");
        }
        return view;
    }

    final class ViewHolder {
        TextView memberName;
        TextView memberType;
    }
}
