/*
 * A plain data holder that Gson fills from one JSON object, matching each field to the key named
 * in its @SerializedName. Its getters and setters only read and write those fields. It has seven
 * keys in common with HisCleanListBean and adds recordURL. Any key missing from the JSON leaves
 * its field at the Java default: null for strings and 0 for numbers.
 */
package com.fenlevia.fmartandroid.entity;

import com.google.gson.annotations.SerializedName;

public class HisCleanDetailListBean {


    /**
     * Start and end times stay as raw strings, and nothing here parses them.
     */
    @SerializedName("start_time")
    private String mStartTime;
    @SerializedName("end_time")
    private String mEndTime;
    @SerializedName("working")
    private String mWorking;
    /**
     * This key is camelCase, while its neighbours are snake_case.
     */
    @SerializedName("recordURL")
    private String mRecordURL;
    @SerializedName("record_key")
    private String mRecordKey;
    @SerializedName("uuid")
    private String mUuid;
    /**
     * The key begins with a capital letter, and Gson matches names case-sensitively, so a JSON
     * "workarea" would not fill this field.
     */
    @SerializedName("Workarea")
    private float mWorkarea;
    /**
     * This is an int, so a fractional or non-numeric JSON value makes Gson fail the whole parse
     * instead of rounding.
     */
    @SerializedName("Worktime")
    private int mWorktime;

    public float getWorkarea() {
        return mWorkarea;
    }

    public void setWorkarea(float Workarea) {
        this.mWorkarea = Workarea;
    }

    public int getWorktime() {
        return mWorktime;
    }

    public void setWorktime(int Worktime) {
        this.mWorktime = Worktime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public String getRecordURL() {
        return mRecordURL;
    }

    public void setRecordURL(String recordURL) {
        this.mRecordURL = recordURL;
    }

    public String getRecordKey() {
        return mRecordKey;
    }

    public void setRecordKey(String recordKey) {
        this.mRecordKey = recordKey;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String start_time) {
        this.mStartTime = start_time;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public String getWorking() {
        return mWorking;
    }

    public void setWorking(String working) {
        this.mWorking = working;
    }
}
