/*
 * Lists cleaning history records. Each row shows the end time as month, day and clock time, the
 * work time in minutes and the cleaned area in square metres. notifyDataSetChanged(list) swaps in
 * a new list before redrawing.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.HisCleanListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CleanHisListAdapter extends BaseAdapter<CleanHisListAdapter.ViewHolder, List<HisCleanListBean>> {

    private List<HisCleanListBean> mHisCleanListBeans;

    public CleanHisListAdapter(Context mContext, List<HisCleanListBean> hisCleanListBeans) {
        super(mContext);
        mHisCleanListBeans = hisCleanListBeans;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The end time is taken as seconds and multiplied by 1000 to get the milliseconds Date
        // expects.
        long time = Long.valueOf(mHisCleanListBeans.get(i).getEndTime()) * 1000;

        // The formatter uses the device's default time zone, so the same record can show a
        // different hour on another device.
        String date = new java.text.SimpleDateFormat("MM月dd日 HH:mm").format(new Date(time));

        viewHolder.mDate.setText(date);

        // Worktime is divided by 60 to give minutes; with an integer value the remainder is
        // dropped, so 150 shows as 2min.
        viewHolder.mCleanTime.setText("清扫" + mHisCleanListBeans.get(i).getWorktime() / 60 + "min");

        // The area is shown as the value returned with a square-metre suffix, without rounding.
        viewHolder.mCleanArea.setText(mHisCleanListBeans.get(i).getWorkarea() + "m²");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder((ViewGroup) getInflater().inflate(R.layout.item_dev_his, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mHisCleanListBeans == null ? 0 : mHisCleanListBeans.size();
    }

    @Override
    public void notifyDataSetChanged(List<HisCleanListBean> hisCleanListBeans) {
        mHisCleanListBeans = hisCleanListBeans;
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id, so ids change when the list changes.
        return i;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        TextView mCleanTime, mDate, mCleanArea;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            mCleanTime = itemView.findViewById(R.id.tv_cost_time);
            mDate = itemView.findViewById(R.id.tv_time);
            mCleanArea = itemView.findViewById(R.id.tv_area);
        }
    }
}
