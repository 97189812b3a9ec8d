/*
 * A FrameLayout that stacks its pages and shows one at a time, with a row of dots centred at the
 * bottom in which the current dot has its own size. init resets the view, and setData adds pages
 * and dots and then shows the first page. startScroll, pauseScroll and detaching start and stop
 * the timed advance. Pages and dots are matched by index.
 */
package com.elnodex.tvapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnodex.tvapp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: 一次显示一页, 底部一排圆点, 自动轮播时每3秒切换下一页.
 */
public class AutoSlideView extends FrameLayout {
    private static final String TAG = "AutoSlideView";
    private static final int INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> pages = new ArrayList<>();
    private LinearLayout dotBox;
    private boolean autoScroll;
    private int current;
    private int dotSize;
    private int selectedDotSize;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around; for example, with 3 pages, page 2 moves on to page 0.
            showPage((current + 1) % pages.size());
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoSlideView(Context context) {
        super(context);
    }

    public AutoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重置: 移除旧的页面和圆点
     */
    public void init(boolean autoScroll) {
        handler.removeCallbacks(next);
        removeAllViews();
        pages.clear();
        dotBox = null;
        current = 0;
        this.autoScroll = autoScroll;
    }

    /**
     * Appends to pages rather than replacing them, so call init first to start from an empty view.
     * It also cancels any pending advance, so startScroll must be called again afterwards.
     */
    public void setData(List<View> views, int dotDrawableRes, int dotSize, int selectedDotSize, int space) {
        handler.removeCallbacks(next);
        this.dotSize = dotSize;
        this.selectedDotSize = selectedDotSize;
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            }
            pages.add(view);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dotBox = new LinearLayout(getContext());
        dotBox.setOrientation(LinearLayout.HORIZONTAL);
        dotBox.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams boxParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // space is used both as the row's bottom margin and as the gap before each dot after the
        // first.
        boxParams.bottomMargin = space;
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(dotDrawableRes);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = i == 0 ? 0 : space;
            dotBox.addView(dot, params);
        }
        addView(dotBox, boxParams);
        current = 0;
        showPage(0);
        Logger.d(TAG, "setData: " + pages.size() + " pages");
    }

    private void showPage(int index) {
        current = index;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
            // Needs the dotBox built by setData, because each page's dot sits at the same index.
            View dot = dotBox.getChildAt(i);
            int size = i == index ? selectedDotSize : dotSize;
            ViewGroup.LayoutParams params = dot.getLayoutParams();
            // For example, dotSize 10 and selectedDotSize 20 draw the current dot twice as large;
            // setSelected also lets a selector drawable restyle it.
            params.width = size;
            params.height = size;
            dot.setLayoutParams(params);
            dot.setSelected(i == index);
        }
    }

    public void startScroll() {
        handler.removeCallbacks(next);
        // With one page or none nothing is scheduled, which also keeps next from taking a
        // remainder by zero.
        if (autoScroll && pages.size() > 1) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    public void pauseScroll() {
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer once the view leaves the window; startScroll restarts it after the view
        // is attached again.
        handler.removeCallbacks(next);
    }
}
