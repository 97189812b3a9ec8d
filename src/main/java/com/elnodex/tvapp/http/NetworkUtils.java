/*
 * Answers whether the device has a connected active network.
 */
package com.elnodex.tvapp.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager's active network.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        // A null context, a missing service or no active network all give false, and so does an
        // active network that is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
