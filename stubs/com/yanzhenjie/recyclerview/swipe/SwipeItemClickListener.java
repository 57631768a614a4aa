// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project from its callers.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

/** A tap on a row. */
public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
