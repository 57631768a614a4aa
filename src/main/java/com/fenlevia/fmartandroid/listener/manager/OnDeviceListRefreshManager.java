/*
 * Eagerly created singleton that holds at most one OnDeviceListRefreshListener and passes refresh
 * requests on to it. Setting a listener replaces the previous one, and setting null turns later
 * requests into no-ops.
 */
package com.fenlevia.fmartandroid.listener.manager;

import com.fenlevia.fmartandroid.listener.OnDeviceListRefreshListener;

public class OnDeviceListRefreshManager {

    private static final OnDeviceListRefreshManager manager = new OnDeviceListRefreshManager();

    private OnDeviceListRefreshManager() {
    }

    public static OnDeviceListRefreshManager getInstance() {
        return manager;
    }

    /**
     * Held strongly until it is replaced or set to null.
     */
    private OnDeviceListRefreshListener
            onDeviceListRefreshListener;

    public void setDeviceListRefreshListener(OnDeviceListRefreshListener onDeviceListRefreshListener) {
        this.onDeviceListRefreshListener = onDeviceListRefreshListener;
    }

    /**
     * Does nothing while no listener is set, so callers need no check of their own.
     */
    public void doDeviceListRefreshListener() {
        if (onDeviceListRefreshListener != null) {
            onDeviceListRefreshListener.onDeviceListRefreshListener();
        }
    }

}
