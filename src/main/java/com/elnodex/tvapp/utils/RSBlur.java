/*
 * Makes a blurred background. doBlur draws the source view into a bitmap one eighth its size,
 * blurs it with two box passes and sets it as the target's background. The work is posted to the
 * source so it runs after layout. The callback always fires, whether or not a background was set.
 */
package com.elnodex.tvapp.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 把 source 的截图模糊后设为 target 的背景
 */
public class RSBlur {
    private static final String TAG = "RSBlur";
    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    public interface CallBack {
        void success();
    }

    public static void doBlur(final Activity activity, final View source, final View target, final CallBack callBack) {
        source.post(new Runnable() {
            @Override
            public void run() {
                // A 1920x1080 source gives a 240x135 bitmap; scaling the canvas by 1/8 still fits
                // the whole view into it.
                int w = source.getWidth() / SCALE;
                int h = source.getHeight() / SCALE;
                if (w > 0 && h > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.scale(1f / SCALE, 1f / SCALE);
                    source.draw(canvas);
                    blur(bitmap, RADIUS);
                    target.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                } else {
                    Logger.d(TAG, "source 尚无尺寸，跳过模糊");
                }
                callBack.success();
            }
        });
    }

    /**
     * 横竖两遍盒式模糊
     */
    private static void blur(Bitmap bitmap, int r) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass runs along rows (step 1, rows w apart) and the second along columns (step
        // w, columns 1 apart). tmp holds the in-between result, so the final pixels end back in
        // pix.
        boxPass(pix, tmp, w, h, r, 1, w);
        boxPass(tmp, pix, h, w, r, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    /**
     * 沿一个方向求每像素 2r+1 邻域均值：len 为该方向长度，step 为步进，lineStep 为行间距
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: with r=4, the pixel at index 0 averages 5
                // values while an inner pixel averages 9.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha positive; each channel is averaged on its own
                    // and truncated by integer division.
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
