/*
 * Holds the account-cloud endpoint URLs, each one the base address followed by a fixed /fog path.
 * BASE_URL is read once, when the class is first loaded, from the system property cloud.url. It
 * falls back to a loopback address on port 8765 when the property is unset. Setting the property
 * after loading does not change ACT_DETAIL or any method's result.
 */
package io.synevia.sdk.fog.helper;

/**
 * Addresses of the account cloud. Every URL is built from BASE_URL (system property "cloud.url").
 */
public class Configuration {

    public static final String BASE_URL = System.getProperty("cloud.url", "http://127.0.0.1:8765");

    /**
     * Ends with a slash, unlike the method URLs, so appended text forms a further path segment.
     */
    public static final String ACT_DETAIL = BASE_URL + "/fog/actdetail/";

    public static String LOGININ() {
        return BASE_URL + "/fog/login";
    }

    public static String GETVERCODE() {
        return BASE_URL + "/fog/vercode";
    }

    public static String RESETPASSWORD() {
        return BASE_URL + "/fog/password";
    }

    public static String GETUSERINFO() {
        return BASE_URL + "/fog/userinfo";
    }

    public static String ADDFEEDBACK() {
        return BASE_URL + "/fog/feedback";
    }

    public static String REFRESHTOKEN() {
        return BASE_URL + "/fog/refresh";
    }

    public static String LOGINBYOPEN() {
        return BASE_URL + "/fog/openlogin";
    }

    public static String BINDPHONE() {
        return BASE_URL + "/fog/bindphone";
    }

    public static String CHECKVERCODE() {
        return BASE_URL + "/fog/checkvercode";
    }

    public static String VERIFYTOKEN() {
        return BASE_URL + "/fog/verifytoken";
    }

    public static String _UPLOADIMG() {
        return BASE_URL + "/fog/uploadimg";
    }

    public static String GET_SERVICE_MSG() {
        return BASE_URL + "/fog/servicemsg";
    }

    public static String GET_ACT_MSG() {
        return BASE_URL + "/fog/actmsg";
    }

    public static String GET_ACT_SERVICE_SUMMARY() {
        return BASE_URL + "/fog/summary";
    }
}
