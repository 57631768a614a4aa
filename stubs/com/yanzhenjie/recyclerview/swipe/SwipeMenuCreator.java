// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project from its callers.
package com.yanzhenjie.recyclerview.swipe;

/** Fills the left and right swipe menus of each new row. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
