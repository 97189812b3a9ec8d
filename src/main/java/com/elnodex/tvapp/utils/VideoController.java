/*
 * Drives a player's control panel and progress display on the main thread. The constructor starts
 * a once-a-second loop that pushes position, duration and buffer to the seek bar and listener
 * until destroy is called. operatorPanel opens or closes the panel; with auto close on, an opened
 * panel closes again after 5 seconds. onProgressSlide seeks 10 seconds either way and syncs at
 * once.
 */
package com.elnodex.tvapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.kuaige.player.player.VideoPlayer;

import java.util.Locale;

/**
 * 播放控制器：控制面板开关、每秒同步进度、左右快进快退
 */
public class VideoController {
    private static final String TAG = "VideoController";
    private static final long SEEK_STEP = 10000;
    private static final long AUTO_CLOSE_TIME = 5000;
    private static final long SYNC_TIME = 1000;

    private final VideoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SeekBar seekBar;
    private boolean autoControlPanel;
    private boolean panelOpen;
    private PanelControlListener panelControlListener;
    private SyncProgressListener syncProgressListener;

    public interface PanelControlListener {
        void operatorPanel(boolean open);
    }

    public interface SyncProgressListener {
        void syncTime(long current, long duration);

        void syncProgress(int progress, int bufferPercent);
    }

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            operatorPanel(false);
        }
    };

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            sync();
            // The task reposts itself, so the loop keeps running until destroy removes it.
            handler.postDelayed(this, SYNC_TIME);
        }
    };

    public VideoController(VideoPlayer player) {
        this.player = player;
        // The loop starts before any seek bar or listener is set, which is why sync checks both
        // for null.
        handler.post(syncTask);
    }

    public VideoController setVideoController(SeekBar seekBar) {
        this.seekBar = seekBar;
        // The maximum is 100 because sync reports progress as a percentage.
        seekBar.setMax(100);
        return this;
    }

    public VideoController setAutoControlPanel(boolean auto) {
        this.autoControlPanel = auto;
        if (!auto) {
            handler.removeCallbacks(closeTask);
        }
        return this;
    }

    public VideoController setPanelControlListener(PanelControlListener listener) {
        this.panelControlListener = listener;
        return this;
    }

    public VideoController setSyncProgressListener(SyncProgressListener listener) {
        this.syncProgressListener = listener;
        return this;
    }

    public void operatorPanel() {
        operatorPanel(!panelOpen);
    }

    public void operatorPanel(boolean open) {
        panelOpen = open;
        // Every open or close drops the pending close, so each opening restarts the 5-second
        // countdown.
        handler.removeCallbacks(closeTask);
        if (open && autoControlPanel) {
            handler.postDelayed(closeTask, AUTO_CLOSE_TIME);
        }
        if (panelControlListener != null) {
            panelControlListener.operatorPanel(open);
        }
    }

    /**
     * 左右各跳 10 秒
     */
    public void onProgressSlide(boolean isRight) {
        long duration = player.getDuration();
        long target = player.getCurrentPosition() + (isRight ? SEEK_STEP : -SEEK_STEP);
        // Clamped to the video: at 5000 ms a left slide asks for -5000 and seeks to 0; at 95000 of
        // 100000 a right slide seeks to 100000.
        target = Math.max(0, Math.min(target, duration));
        Logger.d(TAG, "seekTo-->" + target);
        player.seekTo(target);
        sync();
    }

    private void sync() {
        long current = player.getCurrentPosition();
        long duration = player.getDuration();
        // A duration of zero or less, as before the player is prepared, skips the update and
        // avoids dividing by zero.
        if (duration <= 0) {
            return;
        }
        // For example, 30000 of 120000 ms gives 25; the min keeps progress at 100 if the position
        // runs past the duration.
        int progress = (int) (Math.min(current, duration) * 100 / duration);
        int buffer = player.getBufferPercentage();
        if (seekBar != null) {
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(buffer);
        }
        if (syncProgressListener != null) {
            syncProgressListener.syncTime(current, duration);
            syncProgressListener.syncProgress(progress, buffer);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 毫秒转 mm:ss，满一小时为 HH:mm:ss
     */
    public static String generateTime(long ms) {
        long total = ms / 1000;
        long s = total % 60;
        long m = total / 60 % 60;
        // For example, 3725000 ms is 3725 s, so h=1, m=2, s=5 and the result is "01:02:05"; 65000
        // ms gives "01:05".
        long h = total / 3600;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
