/*
 * Stores and reads single values in the private "setting" preferences file. The SharedPreferences
 * method is chosen from the Java type of the value being stored, or of the default when reading.
 */
package com.elnodex.tvapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "setting" SharedPreferences, read and written by the value's type.
 */
public class SPUtil {

    private static final String FILE_NAME = "setting";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text, so null becomes
            // "null" and can only be read back as a String.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        editor.apply();
    }

    /**
     * The default's type picks the getter; any other default reads a String.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            // The default must have the stored type; for example, an Integer default on a key
            // stored as a String makes SharedPreferences throw ClassCastException.
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
