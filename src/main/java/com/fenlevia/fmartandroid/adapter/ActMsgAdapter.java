/*
 * Binds an activity-list bean to RecyclerView rows, each showing the title, thumbnail and creation
 * time of the entry at that position. The inflater and the notify contract come from BaseAdapter.
 * notifyDataSetChanged(bean) swaps in the new bean before asking for a redraw.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.application.FenleviaApplication;
import com.fenlevia.fmartandroid.entity.ActListBean;

public class ActMsgAdapter extends BaseAdapter<ActMsgAdapter.ViewHolder, ActListBean> {

    private ActListBean mActListBean;

    public ActMsgAdapter(Context mContext, ActListBean actListBean) {
        super(mContext);
        mActListBean = actListBean;
    }

    @Override
    public void onBindViewHolder(ActMsgAdapter.ViewHolder viewHolder, int i) {
        // getData() is non-null whenever a row is bound, because getItemCount reports zero rows
        // when it is null.
        viewHolder.mTitle.setText(mActListBean.getData().get(i).getTitle());

        // The image is loaded with the application context and center-cropped to fill the view.
        Glide.with(FenleviaApplication.mContext).load(mActListBean.getData().get(i).getThumbnail()).centerCrop().into(viewHolder.mImg);

        viewHolder.mTime.setText(mActListBean.getData().get(i).getCreatedAt());

    }

    @Override
    public ActMsgAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder((ViewGroup) getInflater().inflate(R.layout.item_act_message, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty list, so no rows are bound.
        return mActListBean.getData() == null ? 0 : mActListBean.getData().size();
    }

    @Override
    public void notifyDataSetChanged(ActListBean actListBean) {
        // The bean is replaced before the redraw, so the count and bindings read the new data.
        mActListBean = actListBean;
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id, so ids are not stable across data changes.
        return i;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        ImageView mImg;
        TextView mTime;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_act_message_title);
            mImg = itemView.findViewById(R.id.img_act);
            mTime = itemView.findViewById(R.id.tv_time);

        }

    }
}
