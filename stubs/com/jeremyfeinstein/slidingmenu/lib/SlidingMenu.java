// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written for this project from its callers.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left menu behind the activity's content. attachToActivity moves the content into this view,
 * setMenu inflates the menu layout. showMenu shifts the content right by the menu's width and shows
 * the menu (no animation); showContent, or a tap on the shifted content, hides it again. A swipe to
 * the right that starts at the left edge opens it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout mBehind;
    private View mContent;
    private OnOpenListener mOpenListener;
    private OnOpenedListener mOpenedListener;
    private final int mEdge;
    private final int mSlop;
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(GONE);
        addView(mBehind, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        mEdge = (int) (48 * getResources().getDisplayMetrics().density);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The menu is always on the left. */
    public void setMode(int mode) {
    }

    /** Without a sliding animation there is nothing to fade. */
    public void setFadeEnabled(boolean enabled) {
    }

    /** Without a sliding animation there is nothing to fade. */
    public void setFadeDegree(float degree) {
    }

    /** The menu opens by a swipe from the left edge (TOUCHMODE_MARGIN). */
    public void setTouchModeAbove(int mode) {
    }

    public void setBehindWidth(int width) {
        mBehind.getLayoutParams().width = width;
        mBehind.requestLayout();
    }

    /** Puts the activity's content (SLIDING_CONTENT) into this view, in its place. */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        mContent = parent.getChildAt(0);
        parent.removeView(mContent);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    /** Sliding is never turned off. */
    public boolean isSlidingEnabled() {
        return true;
    }

    public boolean isMenuShowing() {
        return mBehind.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        if (isMenuShowing()) {
            return;
        }
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
        mBehind.setVisibility(VISIBLE);
        if (mContent != null) {
            mContent.setTranslationX(mBehind.getLayoutParams().width);
        }
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    public void showContent() {
        mBehind.setVisibility(GONE);
        if (mContent != null) {
            mContent.setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            if (isMenuShowing() && mDownX > mBehind.getLayoutParams().width) {
                showContent();
                return true;
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !isMenuShowing()
                && mDownX < mEdge && e.getX() - mDownX > mSlop) {
            showMenu();
            return true;
        }
        return false;
    }
}
