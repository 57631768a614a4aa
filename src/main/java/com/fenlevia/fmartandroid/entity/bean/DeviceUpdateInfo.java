/*
 * Carries firmware update details for one device, mapped from JSON by Gson through the
 * SerializedName annotations onto m-prefixed fields. Every value is a String, including size,
 * restart and the upgrade percentage, so callers parse them. The class implements Serializable, so
 * an instance can be passed on through Java serialization.
 */
package com.fenlevia.fmartandroid.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceUpdateInfo implements Serializable {

	@SerializedName("latest")
	private String mLatest;
	//当前版本
	@SerializedName("currentVersion")
	private String mCurrentVersion;
	
	@SerializedName("versionId")
	private String mVersionId;

	@SerializedName("desc")
	private String mDesc;
	
	@SerializedName("type")
	private String mType;
	
	// 版本名称
	@SerializedName("version")
	private String mVersion;
	
	// 是否需要重启
	@SerializedName("restart")
	private String mRestart;
	
	// 固件大小
	@SerializedName("size")
	private String mSize;
	
	// 更新说明
	@SerializedName("detail")
	private String mDetail;
	/**
	 * The capitalized JSON keys map to fields that are reached only through getmUpdateStatus and
	 * getmUpgradePercentage and their setters. There are no unprefixed accessors for them.
	 */
	@SerializedName("UpdateStatus")
	private String mUpdateStatus;
	@SerializedName("UpgradePercentage")
	private String mUpgradePercentage;

	/**
	 * This field has no SerializedName annotation, so Gson uses the field name uuid as its JSON
	 * key.
	 */
	private String uuid;



	public String getLatest() {
		return mLatest;
	}

	public void setLatest(String latest) {
		this.mLatest = latest;
	}

	public String getCurrentVersion() {
		return mCurrentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.mCurrentVersion = currentVersion;
	}
	
	public String getVersionId() {
		return mVersionId;
	}

	public void setVersionId(String versionId) {
		this.mVersionId = versionId;
	}
	
	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		this.mDesc = desc;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	public String getRestart() {
		return mRestart;
	}

	public void setRestart(String restart) {
		this.mRestart = restart;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String size) {
		this.mSize = size;
	}

	public String getDetail() {
		return mDetail;
	}

	public void setDetail(String detail) {
		this.mDetail = detail;
	}



	/**
	 * These accessors touch the same mLatest field as getLatest and setLatest. A value written
	 * through either pair is seen by both getters.
	 */
	public String getmLatest() {
		return mLatest;
	}

	public void setmLatest(String mLatest) {
		this.mLatest = mLatest;
	}

	public String getmUpdateStatus() {
		return mUpdateStatus;
	}

	public void setmUpdateStatus(String mUpdateStatus) {
		this.mUpdateStatus = mUpdateStatus;
	}

	public String getmUpgradePercentage() {
		return mUpgradePercentage;
	}

	public void setmUpgradePercentage(String mUpgradePercentage) {
		this.mUpgradePercentage = mUpgradePercentage;
	}



	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
