/*
 * Small helpers shared by screens: one blocking progress dialog, toasts, the app's version name,
 * and locating and installing a downloaded APK. The toast and path helpers use IntentUtil's
 * current activity, so one must be set first.
 */
package com.elnodex.tvapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 通用工具：加载框、吐司、版本号、安装包
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 同一时间只有一个加载框
     */
    private static ProgressDialog dialog;

    public static void showDialog(Context context) {
        showDialog(context, "加载中...");
    }

    public static void showDialog(Context context, String msg) {
        // Any dialog already open is dismissed first, so a second showDialog replaces it instead
        // of stacking on top.
        closeDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // The dialog cannot be cancelled, so back does not close it; only closeDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void toast(String msg) {
        Toast.makeText(IntentUtil.getNowContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void shortToast(String msg) {
        Toast.makeText(IntentUtil.getNowContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void systemToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "getVersion-->" + e.getMessage());
            // Returns null when the package lookup fails, so callers must allow for a null
            // version.
            return null;
        }
    }

    /**
     * 下载目录下以链接文件名命名的安装包路径
     */
    public static String getSaveFilePath(String url) {
        // The file is named after the link's last path segment, with no query string; for example,
        // a path ending in /files/tv.apk gives tv.apk.
        String name = Uri.parse(url).getLastPathSegment();
        File dir = IntentUtil.getNowContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, name).getAbsolutePath();
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start the installer from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a file Uri may not leave the app. A FileProvider content Uri is used
            // instead, with an authority that must match the app's declared provider, and the
            // installer is granted read access.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        Logger.i(TAG, "installApk-->" + uri);
        context.startActivity(intent);
    }
}
