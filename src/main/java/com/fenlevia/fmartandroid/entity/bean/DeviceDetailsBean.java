/*
 * Holds one device's details as plain fields, each with a getter and setter and no other logic.
 * The whole bean is serialized when passed as an extra, so every field type, including each
 * RelAccount in relAccounts, must stay Serializable.
 */
package com.fenlevia.fmartandroid.entity.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A device's details (core.device.getdetail). Serializable, as it travels between screens in the
 * "deviceDetailsBean" extra.
 */
public class DeviceDetailsBean implements Serializable {

    private String uuid;
    private String name;
    private String nickName;
    private String displayName;
    private String model;
    private String originModel;
    private String mac;
    private String thumbnail;
    /**
     * "0" when the current user is the device's admin.
     */
    private String managerFlag;
    /**
     * The accounts bound to the device.
     */
    private ArrayList<RelAccount> relAccounts;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOriginModel() {
        return originModel;
    }

    public void setOriginModel(String originModel) {
        this.originModel = originModel;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * A String, so test it with "0".equals(getManagerFlag()), which also gives false on null,
     * rather than with ==.
     */
    public String getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show in this bean;
     * it may be null.
     */
    public ArrayList<RelAccount> getRelAccounts() {
        return relAccounts;
    }

    /**
     * Keeps the passed list itself, so later changes to it by the caller change this bean too.
     */
    public void setRelAccounts(ArrayList<RelAccount> relAccounts) {
        this.relAccounts = relAccounts;
    }

    /**
     * One bound account: its name, and managerFlag "0" for the admin.
     */
    public static class RelAccount implements Serializable {
        private String name;
        private String managerFlag;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Same rule as the outer managerFlag: compare with "0".equals(...), which is false on
         * null.
         */
        public String getManagerFlag() {
            return managerFlag;
        }

        public void setManagerFlag(String managerFlag) {
            this.managerFlag = managerFlag;
        }
    }
}
