/*
 * Measures and empties the app's internal and external cache folders. getTotalCacheSize sums both
 * trees with getFolderSize and formats the total. clearAllCache deletes everything inside both
 * folders but keeps the folders themselves. The external folder only counts while external storage
 * is mounted.
 */
package com.elnodex.tvapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部与外部 cache 目录）的大小与清理
 */
public class CacheDataManager {
    private static final String TAG = "CacheDataManager";

    public static String getTotalCacheSize(Context context) throws Exception {
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(externalCacheDir(context)));
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(externalCacheDir(context));
        Logger.d(TAG, "缓存已清理");
    }

    /**
     * The external cache folder, or null while external storage is not mounted.
     */
    private static File externalCacheDir(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : null;
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] list = file.listFiles();
        // listFiles gives null for a plain file, so the file's length is counted; a folder sums
        // its children recursively.
        if (list == null) {
            return file.length();
        }
        long size = 0;
        for (File f : list) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            // Children are deleted first so each folder is empty before its own delete; a failed
            // delete is logged and the loop goes on.
            deleteContents(f);
            if (!f.delete()) {
                Logger.e(TAG, "删除失败：" + f);
            }
        }
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 at most up to GB. For example, 1536 bytes gives "1.5KB", and 5 TB still
        // shows in GB as "5120.0GB".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }
}
