/*
 * Binds the video screen's views into fields of a VideoActivity and clears them again. Each
 * constructor looks every view up by id under a root view, checks its type, and assigns it to the
 * matching field of the activity, so the activity can use those fields directly afterwards. The
 * constructors must run after the activity's layout is in place, because every lookup is required
 * and ButterKnife's Utils throws an IllegalStateException naming the field when an id is missing
 * or has the wrong type. unbind later drops all those references and the binding's own hold on the
 * activity, and may run only once.
 */
package com.elnodex.tvapp;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kuaige.player.player.VideoPlayer;
import com.elnodex.tvapp.view.FullScreenAd;
import com.elnodex.tvapp.view.MySeekBar;

import org.dync.subtitleconverter.SubtitleView;

public class VideoActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it stays set until unbind, and null afterwards is how a second
   * unbind is detected.
   */
  private VideoActivity target;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's window can be
   * found; calling this before the content view is set makes the first lookup throw.
   */
  public VideoActivity_ViewBinding(VideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in the order written and stop at the first missing or mistyped view, leaving the
   * fields before it already assigned.
   */
  public VideoActivity_ViewBinding(VideoActivity target, View source) {
    this.target = target;

    // The quoted text is only used in the exception message if the view can't be found, so it
    // should keep naming the field it fills.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoPlayer.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'subtitleView'", SubtitleView.class);
    target.videoCover = Utils.findRequiredViewAsType(source, R.id.video_cover, "field 'videoCover'", ImageView.class);
    target.appVideoReplayText = Utils.findRequiredViewAsType(source, R.id.app_video_replay_text, "field 'appVideoReplayText'", TextView.class);
    target.appVideoReplayIcon = Utils.findRequiredViewAsType(source, R.id.app_video_replay_icon, "field 'appVideoReplayIcon'", ImageView.class);
    target.appVideoReplay = Utils.findRequiredViewAsType(source, R.id.app_video_replay, "field 'appVideoReplay'", LinearLayout.class);
    target.appVideoStatusText = Utils.findRequiredViewAsType(source, R.id.app_video_status_text, "field 'appVideoStatusText'", TextView.class);
    target.appVideoRetryIcon = Utils.findRequiredViewAsType(source, R.id.app_video_retry_icon, "field 'appVideoRetryIcon'", ImageView.class);
    target.appVideoRetry = Utils.findRequiredViewAsType(source, R.id.app_video_retry, "field 'appVideoRetry'", LinearLayout.class);
    target.appVideoSpeed = Utils.findRequiredViewAsType(source, R.id.app_video_speed, "field 'appVideoSpeed'", TextView.class);
    target.appVideoLoading = Utils.findRequiredViewAsType(source, R.id.app_video_loading, "field 'appVideoLoading'", LinearLayout.class);
    target.appVideoFastForward = Utils.findRequiredViewAsType(source, R.id.app_video_fastForward, "field 'appVideoFastForward'", TextView.class);
    target.appVideoFastForwardTarget = Utils.findRequiredViewAsType(source, R.id.app_video_fastForward_target, "field 'appVideoFastForwardTarget'", TextView.class);
    target.appVideoFastForwardAll = Utils.findRequiredViewAsType(source, R.id.app_video_fastForward_all, "field 'appVideoFastForwardAll'", TextView.class);
    target.appVideoFastForwardBox = Utils.findRequiredViewAsType(source, R.id.app_video_fastForward_box, "field 'appVideoFastForwardBox'", LinearLayout.class);
    target.appVideoCenterBox = Utils.findRequiredViewAsType(source, R.id.app_video_center_box, "field 'appVideoCenterBox'", FrameLayout.class);
    target.playIcon = Utils.findRequiredViewAsType(source, R.id.play_icon, "field 'playIcon'", ImageView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", MySeekBar.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tvTotalTime'", TextView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.bottomProgress = Utils.findRequiredViewAsType(source, R.id.bottom_progress, "field 'bottomProgress'", ProgressBar.class);
    target.rlVideoViewLayout = Utils.findRequiredViewAsType(source, R.id.rl_video_view_layout, "field 'rlVideoViewLayout'", RelativeLayout.class);
    target.appVideoBox = Utils.findRequiredViewAsType(source, R.id.app_video_box, "field 'appVideoBox'", RelativeLayout.class);
    target.videoAd = Utils.findRequiredViewAsType(source, R.id.video_ad, "field 'videoAd'", ImageView.class);
    target.videoAdBox = Utils.findRequiredViewAsType(source, R.id.video_ad_box, "field 'videoAdBox'", RelativeLayout.class);
    target.fullScreenAd = Utils.findRequiredViewAsType(source, R.id.full_screen_ad, "field 'fullScreenAd'", FullScreenAd.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the fields below can still be
    // reached after the binding forgets the activity.
    VideoActivity target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views; code that touches these
    // fields after unbind will see null.
    target.videoView = null;
    target.subtitleView = null;
    target.videoCover = null;
    target.appVideoReplayText = null;
    target.appVideoReplayIcon = null;
    target.appVideoReplay = null;
    target.appVideoStatusText = null;
    target.appVideoRetryIcon = null;
    target.appVideoRetry = null;
    target.appVideoSpeed = null;
    target.appVideoLoading = null;
    target.appVideoFastForward = null;
    target.appVideoFastForwardTarget = null;
    target.appVideoFastForwardAll = null;
    target.appVideoFastForwardBox = null;
    target.appVideoCenterBox = null;
    target.playIcon = null;
    target.tvCurrentTime = null;
    target.tvTitle = null;
    target.seekbar = null;
    target.tvTotalTime = null;
    target.llBottom = null;
    target.bottomProgress = null;
    target.rlVideoViewLayout = null;
    target.appVideoBox = null;
    target.videoAd = null;
    target.videoAdBox = null;
    target.fullScreenAd = null;
  }
}
