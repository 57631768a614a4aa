/*
 * Shows a list of feedback entries, each with the user's feedback, the reply and the last update
 * time. All of it is read from the message list of one ServiceMsgBean given at construction. Rows
 * use the view holder pattern, and every text is rebuilt on each bind.
 */
package com.fenlevia.fmartandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.entity.ServiceMsgBean;

public class ServiceMsgAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    /**
     * Source of all rows. getCount, getItem and getView read its message list on every call, so
     * the bean and its list must be present.
     */
    private ServiceMsgBean mServiceMsgBean;

    public ServiceMsgAdapter(Context context, ServiceMsgBean serviceMsgBean) {
        mContext = context;
        mServiceMsgBean = serviceMsgBean;
    }

    final class ViewHolder {
        TextView mQuestion;
        TextView mReply;
        TextView mTime;
    }

    @Override
    public int getCount() {
        // The row count is the size of the bean's message list, read fresh each time.
        return mServiceMsgBean.getMessage().size();
    }

    @Override
    public Object getItem(int position) {
        return mServiceMsgBean.getMessage().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Views are found only when a row is first inflated, and recycled rows take them from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_message, parent, false);
            mHolder = new ViewHolder();
            mHolder.mQuestion = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.mReply = (TextView) convertView.findViewById(R.id.tv_content);
            mHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Labels come from string resources and are prefixed to the content. A feedback not yet
        // answered has a null reply, shown as the label alone.
        mHolder.mQuestion.setText(mContext.getString(R.string.your_feedback) + mServiceMsgBean.getMessage().get(position).getFeedbackContent());
        String reply = mServiceMsgBean.getMessage().get(position).getReplyContent();
        mHolder.mReply.setText(mContext.getString(R.string.reply) + (reply == null ? "" : reply));
        // The update time is shown exactly as the bean holds it, with no formatting.
        mHolder.mTime.setText(mServiceMsgBean.getMessage().get(position).getUpdatedAt());
        return convertView;
    }
}
