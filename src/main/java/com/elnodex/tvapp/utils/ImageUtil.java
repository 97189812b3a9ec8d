/*
 * Downloads an image with a shared OkHttp client, decodes it on OkHttp's background thread and
 * hands the drawable to the caller on the main thread. A bad address, a network error, a non-2xx
 * reply or undecodable bytes is only logged, and in those cases the callback is never called.
 */
package com.elnodex.tvapp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络图片加载：后台下载解码，主线程交付
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /**
     * One static client serves all instances, so connections and threads are reused; each instance
     * has only its own main-thread handler.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface LoadBack {
        void onResourceReady(Drawable resource);
    }

    public void load(String url, final ImageView view) {
        load(url, new LoadBack() {
            @Override
            public void onResourceReady(Drawable resource) {
                view.setImageDrawable(resource);
            }
        });
    }

    public void load(final String url, final LoadBack back) {
        Request request;
        // Request.Builder throws on a malformed url; catching it here ends the load without
        // throwing to the caller.
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            Logger.e(TAG, "图片地址错误：" + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "图片加载失败：" + url + " " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Decoding happens before the post, so the main thread only wraps a finished
                    // Bitmap.
                    final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    if (bitmap == null) {
                        Logger.e(TAG, "图片解码失败：" + url + " code=" + response.code());
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Resources.getSystem() gives the drawable the system's default
                            // density, not the activity's.
                            back.onResourceReady(new BitmapDrawable(Resources.getSystem(), bitmap));
                        }
                    });
                } finally {
                    // The response is closed on every path, including the early return, so its
                    // connection is released.
                    response.close();
                }
            }
        });
    }
}
