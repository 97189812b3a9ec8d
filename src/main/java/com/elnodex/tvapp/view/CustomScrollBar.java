/*
 * Runs a marquee on a transparent SurfaceView kept above other windows. surfaceCreated starts a
 * main-thread tick that moves the text 4 px left every 20 ms and redraws it. Each time the text
 * has fully left the left edge, the tick counts a pass and restarts it at the right edge. After
 * times passes, or on remove(), the tick is cancelled and the view takes itself out of its parent.
 * surfaceDestroyed only cancels the tick.
 */
package com.elnodex.tvapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elnodex.tvapp.R;
import com.elnodex.tvapp.utils.Logger;

/**
 * 跑马灯: 文字从右向左滚动times遍, 之后移除自己.
 */
public class CustomScrollBar extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CustomScrollBar";
    private static final int STEP = 4;
    private static final int DELAY = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int times = 3;
    private int passes;
    private float x;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            x -= STEP;
            draw();
            // A pass ends once the text's right end is below 0. E.g. a width of 1920 and a text
            // 400 px wide need x below -400: that is 581 ticks, about 11.6 s.
            if (x + paint.measureText(text) < 0) {
                passes++;
                // passes is at least 1 here, so a times of 0 or less also ends after one pass.
                if (passes >= times) {
                    Logger.d(TAG, "滚动结束: " + passes);
                    remove();
                    return;
                }
                x = getWidth();
            }
            handler.postDelayed(this, DELAY);
        }
    };

    public CustomScrollBar(Context context) {
        super(context);
        init();
    }

    public CustomScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.sm_34));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    private void draw() {
        Canvas canvas = getHolder().lockCanvas();
        // Without a surface this frame is skipped, but the tick still moves x.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this baseline centers the glyph box. E.g. height 60, ascent -30
        // and descent 8 give a baseline of 41 and a box of 11..49 around 30.
        canvas.drawText(text, x, (getHeight() - fm.ascent - fm.descent) / 2f, paint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * 停止滚动并从父布局移除
     */
    public void remove() {
        handler.removeCallbacks(tick);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Clearing first keeps a repeated surfaceCreated from running two ticks at once.
        handler.removeCallbacks(tick);
        passes = 0;
        x = getWidth();
        handler.post(tick);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "surfaceChanged: " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        handler.removeCallbacks(tick);
    }
}
