package com.fenlevia.fmartandroid.listener;

import android.support.v4.app.Fragment;

import com.fenlevia.fmartandroid.entity.bean.DeviceStatusBean;

/**
 * Refresh callbacks for the view, a device status with its uuid and names, or a fragment.
 */
public interface OnRefreshViewListener {


    void onRefresh();

    void onRefreshStatus(DeviceStatusBean deviceStatusBean, String uuid, String displayName, String nickName);

    void onRefreshDevice(Fragment fragment);

}
