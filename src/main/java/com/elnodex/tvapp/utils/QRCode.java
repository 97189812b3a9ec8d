/*
 * Turns a string into a black-on-white QR Bitmap; when ZXing cannot encode the string, the caller
 * gets null instead of an exception.
 */
package com.elnodex.tvapp.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code images for the bind code.
 */
public class QRCode {

    private static final String TAG = "QRCode";
    private static final int SIZE = 400;

    /**
     * Returns null when the content cannot be encoded.
     */
    public static Bitmap createQRCodeBitmap(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text encode, and a margin of 1 keeps the quiet border to a single
        // module.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            Logger.e(TAG, "生成二维码失败：" + e.getMessage());
            return null;
        }
        // The size is read back from the matrix, not taken from SIZE, so the pixel loop always
        // matches the matrix.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row; for example, x=3, y=2 in a 400-wide matrix lands
                // at index 803.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
