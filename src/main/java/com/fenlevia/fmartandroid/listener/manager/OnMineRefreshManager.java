/*
 * Eagerly created singleton that keeps one OnMineRefreshListener; each new registration replaces
 * the previous listener.
 */
package com.fenlevia.fmartandroid.listener.manager;

import com.fenlevia.fmartandroid.listener.OnMineRefreshListener;

public class OnMineRefreshManager {

    private static final OnMineRefreshManager manager = new OnMineRefreshManager();

    private OnMineRefreshManager() {
    }

    public static OnMineRefreshManager getInstance() {
        return manager;
    }

    private OnMineRefreshListener onMineRefreshListener;

    public void setOnMineRefreshListener(OnMineRefreshListener onMineRefreshListener) {
        this.onMineRefreshListener = onMineRefreshListener;
    }

    /**
     * Silently does nothing when no listener is registered.
     */
    public void doOnMineRefreshListener() {
        if (onMineRefreshListener != null) {
            onMineRefreshListener.onMineRefresh();
        }
    }

}
