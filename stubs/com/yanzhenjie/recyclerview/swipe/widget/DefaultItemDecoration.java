// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project from its callers.
package com.yanzhenjie.recyclerview.swipe.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Dividers of one colour: dividerHeight pixels below and dividerWidth pixels right of each row, except rows of the excluded view types. */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mWidth;
    private final int mHeight;
    private final int[] mExcludeViewType;

    public DefaultItemDecoration(int color, int dividerWidth, int dividerHeight, int... excludeViewType) {
        mPaint.setColor(color);
        mWidth = dividerWidth;
        mHeight = dividerHeight;
        mExcludeViewType = excludeViewType;
    }

    private boolean excluded(View view, RecyclerView parent) {
        int type = parent.getChildViewHolder(view).getItemViewType();
        for (int t : mExcludeViewType) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, excluded(view, parent) ? 0 : mWidth, excluded(view, parent) ? 0 : mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (!excluded(v, parent)) {
                c.drawRect(v.getLeft(), v.getBottom(), v.getRight() + mWidth, v.getBottom() + mHeight, mPaint);
                c.drawRect(v.getRight(), v.getTop(), v.getRight() + mWidth, v.getBottom(), mPaint);
            }
        }
    }
}
