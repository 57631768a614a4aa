// Stand-in for the mxchip "roobitmap" map library's AreaBean, written for this project from its callers.
package com.mxchip.roobitmap;

import java.io.Serializable;

/**
 * One route point of a cleaning robot: the values come as strings ("x": "3"); t is "1" at the
 * robot's current position and "0" elsewhere.
 */
public class AreaBean implements Serializable {
    public String t;
    public String x;
    public String y;
}
