package com.fenlevia.fmartandroid.entity.bean;

/**
 * One entry of the user's device list (core.devices.getbyuser).
 */
public class UserDevicesBean {

    private String uuid;
    private String nickName;
    private String displayName;
    private String thumbnail;
    private OnlineStateBean onlineState;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The name the user gave the device; may be null or empty, then displayName is shown.
     */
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public OnlineStateBean getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(OnlineStateBean onlineState) {
        this.onlineState = onlineState;
    }

    /**
     * value is "on" or "off".
     */
    public static class OnlineStateBean {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
