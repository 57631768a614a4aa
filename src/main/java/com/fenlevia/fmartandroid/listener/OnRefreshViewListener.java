package com.fenlevia.fmartandroid.listener;

import android.support.v4.app.Fragment;

import com.fenlevia.fmartandroid.entity.bean.DeviceStatusBean;

/**
 * Refresh callbacks for the view, a device status with three attributes, or a fragment.
 */
public interface OnRefreshViewListener {


    void onRefresh();

    void onRefreshStatus(DeviceStatusBean deviceStatusBean, String attr1, String attr2, String attr3);

    void onRefreshDevice(Fragment fragment);

}
