/*
 * Refresh callbacks, one without arguments and one taking a slide uuid.
 */
package com.fenlevia.fmartandroid.listener;

public interface OnRefreshSlideListener {

    void onRefreshView();

    void onRefreshView(String slideUuid);

}
