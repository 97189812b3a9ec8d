/*
 * Inflates the header layout into itself and keeps its clock text current. A main-thread runnable
 * writes the HH:mm time and reposts itself every second while stop is false. Name and network
 * status are set from outside, and setStop and destroy control the clock loop.
 */
package com.elnodex.tvapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnodex.tvapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 顶部状态栏: 绑定的昵称, 时钟(HH:mm, 每秒刷新), 网络状态.
 */
public class LayoutHeader extends LinearLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The text is refreshed every second, so a new minute shows within a second.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private TextView nameView;
    private TextView timeView;
    private TextView networkView;
    private boolean stop;

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            timeView.setText(format.format(new Date()));
            if (!stop) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public LayoutHeader(Context context) {
        super(context);
        initView();
    }

    public LayoutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_header, this);
        nameView = findViewById(R.id.header_name);
        timeView = findViewById(R.id.header_time);
        networkView = findViewById(R.id.header_network);
        // This runs only after the views are found, since clock writes to timeView; it starts the
        // one-second loop.
        clock.run();
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setStop(boolean stop) {
        this.stop = stop;
        // Dropping the pending post before rerunning keeps repeated setStop(false) calls to a
        // single loop.
        handler.removeCallbacks(clock);
        if (!stop) {
            clock.run();
        }
    }

    public void destroy() {
        stop = true;
        handler.removeCallbacks(clock);
    }

    public void setNetWorkConnected(boolean connected) {
        networkView.setText(connected ? "网络已连接" : "网络未连接");
    }
}
