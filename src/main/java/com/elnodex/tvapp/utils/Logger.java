/*
 * Forwards debug, error and info messages to android.util.Log under the caller's tag, with no
 * filtering.
 */
package com.elnodex.tvapp.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
