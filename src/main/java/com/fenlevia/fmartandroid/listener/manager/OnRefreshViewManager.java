package com.fenlevia.fmartandroid.listener.manager;

import com.fenlevia.fmartandroid.entity.bean.DeviceStatusBean;
import com.fenlevia.fmartandroid.listener.OnRefreshViewListener;

/**
 * Eagerly created singleton with one listener slot; the last listener set wins.
 */
public class OnRefreshViewManager {

    private static final OnRefreshViewManager manager = new OnRefreshViewManager();

    private OnRefreshViewManager() {
    }

    public static OnRefreshViewManager getInstance() {
        return manager;
    }

    private OnRefreshViewListener onRefreshViewListener;

    public void setOnRefreshViewListener(OnRefreshViewListener onRefreshViewListener) {
        this.onRefreshViewListener = onRefreshViewListener;
    }

    /**
     * General refresh. It is a no-op without a listener.
     */
    public void doOnRefreshViewListener() {
        if (onRefreshViewListener != null) {
            onRefreshViewListener.onRefresh();
        }
    }

    /**
     * Hands the status, uuid and names through unchanged. It is a no-op without a listener.
     */
    public void doOnRefreshStatusListener(DeviceStatusBean deviceStatusBean, String uuid, String displayName, String nickName) {
        if (onRefreshViewListener != null) {
            onRefreshViewListener.onRefreshStatus(deviceStatusBean, uuid, displayName, nickName);
        }
    }
}
