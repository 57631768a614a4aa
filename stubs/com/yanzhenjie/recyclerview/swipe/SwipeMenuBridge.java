// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project from its callers.
package com.yanzhenjie.recyclerview.swipe;

/** What a menu button tap is about: the menu's side, the row's adapter position; closeMenu closes it. */
public class SwipeMenuBridge {
    private final Runnable mClose;
    private final int mDirection;
    private final int mAdapterPosition;

    SwipeMenuBridge(Runnable close, int direction, int adapterPosition) {
        mClose = close;
        mDirection = direction;
        mAdapterPosition = adapterPosition;
    }

    public void closeMenu() {
        mClose.run();
    }

    /** SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION. */
    public int getDirection() {
        return mDirection;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }
}
