/*
 * Eagerly created singleton that passes refresh requests to one OnRefreshSlideListener, with or
 * without a slide uuid. Registering a listener replaces the previous one.
 */
package com.fenlevia.fmartandroid.listener.manager;

import com.fenlevia.fmartandroid.listener.OnRefreshSlideListener;

public class OnRefreshSlideManager {

    private static final OnRefreshSlideManager manager = new OnRefreshSlideManager();

    private OnRefreshSlideManager() {
    }

    public static OnRefreshSlideManager getInstance() {
        return manager;
    }

    private OnRefreshSlideListener onRefreshSlideListener;

    public void setOnRefreshSlideListener(OnRefreshSlideListener onRefreshSlideListener) {
        this.onRefreshSlideListener = onRefreshSlideListener;
    }

    /**
     * Calls the no-argument callback, or does nothing when no listener is set.
     */
    public void doOnRefreshSlideListener() {
        if (onRefreshSlideListener != null) {
            onRefreshSlideListener.onRefreshView();
        }
    }

    /**
     * Passes the uuid through unchanged, null included, to the one-argument callback.
     */
    public void doOnRefreshSlideListener(String slideUuid) {
        if (onRefreshSlideListener != null) {
            onRefreshSlideListener.onRefreshView(slideUuid);
        }
    }
}
