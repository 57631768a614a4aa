/*
 * Single no-argument callback that OnMineRefreshManager fires on refresh requests.
 */
package com.fenlevia.fmartandroid.listener;

public interface OnMineRefreshListener {

	void onMineRefresh();

}
