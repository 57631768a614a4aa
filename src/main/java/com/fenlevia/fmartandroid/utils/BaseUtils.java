package com.fenlevia.fmartandroid.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class BaseUtils {

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * True for null and for "". Whitespace counts as text.
     */
    public static boolean isNullString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Sends a message with this what and obj to the handler; it is handled on the handler's
     * thread, so callbacks from any thread can use it to reach the views.
     */
    public static void sendMessage(Handler handler, int what, Object obj) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Two digits for 0 to 99, e.g. 7 gives "07" and 12 gives "12".
     */
    public static String standardInt(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * A time in milliseconds since the epoch, as "yyyy-MM-dd HH:mm" in the local time zone.
     */
    public static String timestamp2Date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date(time));
    }
}
