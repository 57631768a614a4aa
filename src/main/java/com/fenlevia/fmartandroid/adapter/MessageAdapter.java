/*
 * Shows message entries in a RecyclerView, each row giving the message time and text with the
 * title view hidden. Data arrives through notifyDataSetChanged(list), which swaps in the new list
 * and refreshes all rows. Tapping a row toggles which position is recorded as opened.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.bean.MessageBean;
import com.fenlevia.fmartandroid.utils.BaseUtils;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter<MessageAdapter.ViewHolder, ArrayList<MessageBean>> {

    private ArrayList<MessageBean> messageBeanArray;
    /**
     * Position of the opened row, or -1 when none is open.
     */
    int opened = -1;
    private Context mContext;

    public MessageAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void notifyDataSetChanged(ArrayList<MessageBean> datas) {
        // Keeps the passed list by reference. A null list is allowed and gives zero items.
        messageBeanArray = datas;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageBeanArray == null ? 0 : messageBeanArray.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches rows itself.
        return new ViewHolder((ViewGroup) getInflater().inflate(R.layout.item_service_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mName;
        TextView mTime;
        TextView mMsg;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_title);
            mTime = itemView.findViewById(R.id.tv_time);
            mMsg = itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(this);
        }

        public void setData(int position) {
            // The layout's title view is hidden for every message.
            mName.setVisibility(View.GONE);
            // Time goes through BaseUtils.timestamp2Date, and the message text is shown as stored.
            mTime.setText(BaseUtils.timestamp2Date(messageBeanArray.get(position).getTime()));
            mMsg.setText(messageBeanArray.get(position).getMsg());
        }

        @Override
        public void onClick(View v) {
            // Tapping the opened row clears it. Tapping another row moves opened there and
            // refreshes both the old and the new row. For example, with opened at 2, a tap on row
            // 5 makes opened 5 and redraws rows 2 and 5.
            if (opened == getPosition()) {
                opened = -1;
                notifyItemChanged(getPosition());
            } else {
                int oldOpened = opened;
                opened = getPosition();
                notifyItemChanged(oldOpened);
                notifyItemChanged(opened);
            }
        }
    }
}
