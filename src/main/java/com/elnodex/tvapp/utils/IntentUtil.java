/*
 * Holds a static reference to the activity that each screen registers, and starts other screens
 * from it. showIntent needs setNowContext to have run first.
 */
package com.elnodex.tvapp.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the screen in front (each screen sets itself when it shows) and starts screens from it.
 */
public class IntentUtil {

    private static Activity nowContext;

    public static void setNowContext(Activity activity) {
        nowContext = activity;
    }

    public static Activity getNowContext() {
        return nowContext;
    }

    public static void showIntent(Class<?> cls) {
        nowContext.startActivity(new Intent(nowContext, cls));
    }
}
