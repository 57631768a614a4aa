// Stand-in for the mxchip "roobitmap" map library's MapListenter, written for this project from its callers.
package com.mxchip.roobitmap;

/** Told by AreaRoomView the cleaned area, in square metres, each time its points change. */
public interface MapListenter {
    void onGetArea(float area);
}
