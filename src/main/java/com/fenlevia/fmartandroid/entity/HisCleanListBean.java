/*
 * Gson maps one JSON list item into this holder through @SerializedName keys, with plain getters
 * and setters. It shares start_time, end_time, working, record_key, uuid, Workarea and Worktime
 * with HisCleanDetailListBean. In place of recordURL it adds creation and modification stamps, a
 * content length and a numeric id. Absent keys leave fields null or 0.
 */
package com.fenlevia.fmartandroid.entity;

import com.google.gson.annotations.SerializedName;

public class HisCleanListBean {

    @SerializedName("start_time")
    private String mStartTime;
    @SerializedName("end_time")
    private String mEndTime;
    /**
     * gmtCreate and gmtModified use camelCase keys, unlike the snake_case keys next to them. Both
     * stay unparsed strings.
     */
    @SerializedName("gmtCreate")
    private String mGmtCreate;
    @SerializedName("working")
    private String mWorking;
    @SerializedName("gmtModified")
    private String mGmtModified;
    @SerializedName("record_key")
    private String mRecordKey;
    @SerializedName("uuid")
    private String mUuid;
    /**
     * The keys are capitalised and must match case exactly. A float holds a value like 12.5, while
     * Worktime below accepts only whole numbers.
     */
    @SerializedName("Workarea")
    private float mWorkarea;
    @SerializedName("Worktime")
    private int mWorktime;
    /**
     * This is kept as a String even though it is a length, so callers must convert it before doing
     * any arithmetic.
     */
    @SerializedName("content_length")
    private String mContentLength;
    /**
     * The id is a 64-bit long. A missing id reads as 0, so 0 cannot be told apart from "absent".
     */
    @SerializedName("id")
    private long mId;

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

    public String getContentLength() {
        return mContentLength;
    }

    public void setContentLength(String content_length) {
        this.mContentLength = content_length;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String end_time) {
        this.mEndTime = end_time;
    }

    public String getGmtCreate() {
        return mGmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.mGmtCreate = gmtCreate;
    }

    public String getGmtModified() {
        return mGmtModified;
    }

    public void setGmtModified(String gmtModified) {
        this.mGmtModified = gmtModified;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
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
