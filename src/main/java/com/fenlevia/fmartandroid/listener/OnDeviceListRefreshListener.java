/*
 * Single no-argument callback that OnDeviceListRefreshManager fires on refresh requests.
 */
package com.fenlevia.fmartandroid.listener;

public interface OnDeviceListRefreshListener {

	void onDeviceListRefreshListener();

}
