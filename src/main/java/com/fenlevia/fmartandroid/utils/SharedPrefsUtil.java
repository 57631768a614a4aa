package com.fenlevia.fmartandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a named SharedPreferences file.
 */
public class SharedPrefsUtil {

    private Context mContext;

    public SharedPrefsUtil(Context context) {
        mContext = context;
    }

    /**
     * The stored value, or defValue when the key is absent.
     */
    public String getValue(String fileName, String key, String defValue) {
        return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Stores the value; null removes the key, so a later getValue returns its default.
     */
    public void putValue(String fileName, String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
