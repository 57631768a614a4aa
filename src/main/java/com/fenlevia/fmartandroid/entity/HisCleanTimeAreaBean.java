/*
 * Gson fills this holder with a summary object of count, total_time and total_area. Count is
 * declared as a String, so a JSON number such as 16 is read by Gson as the text "16", and callers
 * must parse it to do arithmetic.
 */
package com.fenlevia.fmartandroid.entity;

import com.google.gson.annotations.SerializedName;

public class HisCleanTimeAreaBean {



    /**
     * count : 16
     * total_time : 486
     * total_area : 0.0
     */

    @SerializedName("count")
    private String mCount;
    /**
     * This is a long, so large totals do not overflow, but a fractional JSON value such as 486.5
     * fails the parse.
     */
    @SerializedName("total_time")
    private long mTotalTime;
    /**
     * Area is a float, so a value like 0.0 maps directly.
     */
    @SerializedName("total_area")
    private float mTotalArea;

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        this.mCount = count;
    }

    public float getTotalArea() {
        return mTotalArea;
    }

    public void setTotalArea(float total_area) {
        this.mTotalArea = total_area;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(long total_time) {
        this.mTotalTime = total_time;
    }
}
