// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project from its callers.
package com.yanzhenjie.recyclerview.swipe;

/** A tap on a swipe menu button. */
public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
