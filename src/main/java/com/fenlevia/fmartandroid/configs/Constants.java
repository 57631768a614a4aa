/*
 * Shared compile-time constants for the app: storage key names, login settings for the QQ_, WB_
 * and WX_ groups, integer event codes, and string-coded status flags. There are no methods or
 * state. Because every member is a static final String or int initialised with a literal, Java
 * inlines each value into the classes that read it, so those classes must be recompiled when a
 * value changes.
 */
package com.fenlevia.fmartandroid.configs;

public class Constants {
    public static final String SP_FILE = "share_data";
    public static final String SP_TOKEN = "mToken";
    public static final String SP_REFRESH_TOKEN = "mRefreshToken";
    public static final String SP_CLIENTID = "mClientid";
    public static final String SP_USERNAME = "mUsername";
    public static final String SP_PASSWORD = "mPassword";



    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    public static final String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";

    public static final String WB_APP_KEY = "WB_APP_KEY_PLACEHOLDER";
    public static final String WB_REDIRECT_URL="https://api.weibo.com/oauth2/default.html";
    /**
     * One comma-separated string with no spaces that lists eight scope names.
     */
    public static final String WB_SCOPE ="email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";



    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    public static final String WX_APP_KEY = "WX_APP_KEY_PLACEHOLDER";


    /**
     * The value differs from the constant's name, so anything matching on this message must use
     * the string "ACTION_WX_LOGIN".
     */
    public static final String MSG_WX_LOGIN = "ACTION_WX_LOGIN";


    /**
     * The six EB_ codes are the ints 1 to 6, written here in hex for the first, so they are all
     * distinct; a new code needs a value outside this range to stay distinct.
     */
    public static final int EB_DISMISS_RED_POINT = 0x1;
    public static final int EB_DISMISS_DEVICE_MSG_RED_POINT = 2;
    public static final int EB_DISMISS_ACT_RED_POINT = 3;
    public static final int EB_DISMISS_SERVICE_RED_POINT = 4;
    public static final int EB_OFFLINE_DEV = 5;
    public static final int EB_CANCEL_DIALOG = 6;


    /**
     * Unlike the "m"-prefixed keys above, these key names are lowercase snake_case.
     */
    public static final String SP_OPEN_TYPE = "open_type";

    public static final String SP_OPEN_ID = "open_id";
    public static final String SP_LOGIN_TYPE = "login_type";
    public static final String STATUS_ON = "on";
    public static final String STATUS_OFF = "off";
    /**
     * Update states are strings, not ints: "1" updating, "2" updated, "3" failed, and DISUPDATE
     * below is "0". Compare them with equals, because == on strings checks identity.
     */
    public static final String UPDATIE_FAILED = "3";
    public static final String UPDATED = "2";
    public static final String UPDATING = "1";

    /**
     * The read flags and the new-version flags share the values "1" and "0", so a bare "1" does
     * not say which flag it came from.
     */
    public static final String HAS_READ = "1";
    public static final String NO_READ = "0";


    public static final String HAS_NEW_VERSION = "1";
    public static final String NO_NEW_VERSION = "0";

    /**
     * The polarity is reversed here: ON is "0" and OFF is "1", unlike the read and version flags
     * where "1" means set.
     */
    public static final String STOP_CLEAN_ON = "0";
    public static final String STOP_CLEAN_OFF = "1";

    /**
     * 存放设备最新升级信息的sp
     */
    public static final String SP_DEV_UPD_INFO = "deviceUpdateInfo";

    /**
     * 存放设备是否已读了升级dialog(以设备id+_dev_update_read_DIALOG的方式保存)
     */
    public static final String SP_DEV_IS_READ_DIALOG = "_dev_update_read_DIALOG";

    /**
     * 存放设备固件更新信息是否已读(以设备id+_dev_update_read的方式保存)
     */
    public static final String SP_DEV_IS_READ = "_dev_update_read";


    /**
     * 升级status
     */
    public static final String  DISUPDATE = "0";

    /**
     * 存放WIFI虚拟地图当前扫描的百分比值
     */
    public static final String SP_WIFI_PERCENT = "wifiVirtualPercent";

    public static final String APPID = "APPID_PLACEHOLDER";

    /**
     * Unlike most members here, this is an int.
     */
    public static final int PAGE_COUNT = 20;



}
