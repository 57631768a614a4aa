/*
 * A Serializable holder that Gson fills from an object of item count, record key, position and
 * coordinate list. Only simple getters and setters work on its fields. The item count is a String
 * even though it is numeric, so callers must parse it.
 */
package com.fenlevia.fmartandroid.entity;

import com.google.gson.annotations.SerializedName;
import com.mxchip.roobitmap.AreaBean;

import java.io.Serializable;
import java.util.List;

public class MapPositionBean implements Serializable{


    /**
     * itemCount : 0
     * recordKey : heap_001
     * position : SR
     * coordinateList : null
     */

    @SerializedName("itemCount")
    private String mItemCount;
    /**
     * This key is camelCase "recordKey", while the history beans use "record_key", so the two
     * spellings are not interchangeable.
     */
    @SerializedName("recordKey")
    private String mRecordKey;
    @SerializedName("position")
    private String mPosition;
    /**
     * The sample shows this can be JSON null, which leaves the field null instead of an empty
     * list, so readers must check for null.
     */
    @SerializedName("coordinateList")
    private List<AreaBean> mCoordinateList;

    public String getItemCount() {
        return mItemCount;
    }

    public void setItemCount(String itemCount) {
        this.mItemCount = itemCount;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }

    public String getRecordKey() {
        return mRecordKey;
    }

    public void setRecordKey(String recordKey) {
        this.mRecordKey = recordKey;
    }

    /**
     * This returns the stored list itself, so changes made through it alter this bean.
     */
    public List<AreaBean> getCoordinateList() {
        return mCoordinateList;
    }

    public void setCoordinateList(List<AreaBean> coordinateList) {
        this.mCoordinateList = coordinateList;
    }
}
