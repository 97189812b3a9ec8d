/*
 * Plays one video on a TV screen from intent extras, with a full-screen title ad before playback
 * and a randomly chosen pause-ad image whenever playback is paused. onCreate reads the path,
 * title, decrypt flag and start position. Each onResume rebuilds the player through initPlayer,
 * which requests ads, wires the VideoController panel and progress callbacks and a VideoListener,
 * then loads the source. Playback starts only after the title ad is gone: onPrepared holds back
 * while showTitleAd is true, and closeTitleAd starts the player. Remote-control keys in onKeyDown
 * drive the rest: Enter toggles play and pause or reloads after an error, left and right seek, and
 * Back dismisses ads or exits on a second press.
 */
package com.elnodex.tvapp;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ihu11.metro.flow.FlowView;
import com.kuaige.player.listener.VideoListener;
import com.kuaige.player.player.VideoPlayer;
import com.elnodex.tvapp.entity.AdDataDTO;
import com.elnodex.tvapp.entity.AdResult;
import com.elnodex.tvapp.entity.AdvertisementTO;
import com.elnodex.tvapp.enums.AdTypeEnum;
import com.elnodex.tvapp.http.AdOkHttp;
import com.elnodex.tvapp.http.HttpCallBack;
import com.elnodex.tvapp.utils.ImageUtil;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.utils.Utils;
import com.elnodex.tvapp.utils.VideoController;
import com.elnodex.tvapp.view.BaseActivity;
import com.elnodex.tvapp.view.FullScreenAd;
import com.elnodex.tvapp.view.MySeekBar;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.dync.subtitleconverter.SubtitleView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Views annotated with BindView stay null until ButterKnife.bind runs in onCreate, which is why
 * the teardown and loading helpers check them for null.
 */
public class VideoActivity extends BaseActivity {
    private static final String TAG = "VideoActivity";
    private long time = System.currentTimeMillis();
    private int progressSecond = 10;
    @BindView(R.id.full_screen_ad)
    FullScreenAd fullScreenAd;

    @Override
    public ViewGroup getCustomScrollBarViewGroup() {
        // Gives the base class the root video container as its scroll-bar view group.
        return findViewById(R.id.app_video_box);
    }

    @BindView(R.id.video_view)
    VideoPlayer videoView;
    /**
     * Taken from the player again on every initPlayer call; the cast expects the player to hold an
     * IjkMediaPlayer.
     */
    IjkMediaPlayer mMediaPlayer;
    private String mVideoPath;
    private String mVideoCoverUrl;
    private Uri mVideoUri;
    @BindView(R.id.video_cover)
    ImageView videoCover;
    /**
     * True only when the intent extra is exactly "1"; it decides whether onCreate sets a key and
     * is passed to setPath on every load.
     */
    private Boolean needDecrypt;
    @BindView(R.id.subtitleView)
    SubtitleView subtitleView;
    @BindView(R.id.seekbar)
    MySeekBar seekbar;
    private boolean mBackPressed;
    private VideoController mVideoController;

    private String mVideoTitle;
    /**
     * Pending start position in milliseconds, or null when none is waiting; onPrepared applies it
     * once and clears it, and onPause fills it only while it is null.
     */
    private Integer currentTime;
    private SharedPreferences sp;
    /**
     * Set in onPause to whether playback had already stopped, so onPrepared after the next resume
     * keeps the video paused instead of starting it.
     */
    private Boolean isPause = false;


    @BindView(R.id.app_video_box)
    RelativeLayout appVideoBox;
    @BindView(R.id.rl_video_view_layout)
    RelativeLayout rlVideoViewLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    ImageView ivPreview;
    @BindView(R.id.app_video_center_box)
    FrameLayout appVideoCenterBox;
    @BindView(R.id.app_video_loading)
    LinearLayout appVideoLoading;
    @BindView(R.id.app_video_speed)
    TextView appVideoSpeed;
    @BindView(R.id.app_video_status_text)
    TextView appVideoStatusText;
    @BindView(R.id.app_video_fastForward)
    TextView appVideoFastForward;
    @BindView(R.id.app_video_fastForward_target)
    TextView appVideoFastForwardTarget;
    @BindView(R.id.app_video_fastForward_all)
    TextView appVideoFastForwardAll;
    @BindView(R.id.app_video_fastForward_box)
    LinearLayout appVideoFastForwardBox;
    @BindView(R.id.app_video_replay_icon)
    ImageView appVideoReplayIcon;
    @BindView(R.id.app_video_replay_text)
    TextView appVideoReplayText;
    @BindView(R.id.app_video_replay)
    LinearLayout appVideoReplay;
    @BindView(R.id.app_video_retry_icon)
    ImageView appVideoRetryIcon;
    @BindView(R.id.app_video_retry)
    LinearLayout appVideoRetry;

    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.video_ad)
    ImageView videoAd;
    @BindView(R.id.video_ad_box)
    RelativeLayout videoAdBox;

    @BindView(R.id.bottom_progress)
    ProgressBar bottomProgress;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_total_time)
    TextView tvTotalTime;
    /**
     * Set by onError so the next Enter reloads the source through switchUrl and initPlayer;
     * initPlayer clears it again.
     */
    private boolean isReplay = false;
    @BindView(R.id.play_icon)
    ImageView playIcon;

    /**
     * Pause-ad list kept in a static field, so every instance of the activity shares it;
     * initPlayer requests it only while it is null, and a reply with no positions stores null so a
     * later resume asks again.
     */
    private static List<AdDataDTO.PosListDTO.AdsDTO> videoAds;
    /**
     * Bound to the looper of the thread that constructs the activity, so delayed ad retries run
     * back on that thread.
     */
    private final Handler adRetryHandler = new Handler();

    /**
     * 在onCreate中获取配置 playPosition播放位置
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);
        // Holds the usingMediaCodec switch that initPlayer reads before each load.
        sp = getSharedPreferences("setting", MODE_PRIVATE);

        this.mContext = this;

        mVideoPath = getIntent().getStringExtra("videoPath");
        mVideoTitle = getIntent().getStringExtra("videoTitle");
        needDecrypt = "1".equals(getIntent().getStringExtra("needDecrypt"));
        String playPosition = getIntent().getStringExtra("playPosition");
        // A missing or "0" position leaves currentTime null, so playback starts from the
        // beginning; otherwise seconds become milliseconds, e.g. "90" gives 90000. A value that is
        // not a number throws NumberFormatException here.
        if (playPosition != null && !playPosition.equals("0")) {
            currentTime = Integer.parseInt(playPosition) * 1000;
        }
        if (needDecrypt) {
            // The key is set once here; every later setPath call in initPlayer passes the same
            // needDecrypt flag.
            videoView.setDesKey(getIntent().getStringExtra("urlDesKey"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and resets the player after the base class has run its own teardown.
        onDestroyVideo();
    }

    /**
     * 恢复后
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentUtil.setNowContext(this);
        Logger.d(TAG, "前台显示中~~~~~~~~~~~~~~~~~~~");
        // The player is rebuilt on every resume, not only the first, so the paused position and
        // the paused state must survive in currentTime and isPause.
        initPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Read before pause() is called, so it reflects the state the user left the video in.
        isPause = !videoView.isPlaying();
        videoView.pause();
        // The saved position is applied again in onPrepared after onResume reloads the player. A
        // start position that onPrepared has not applied yet is kept.
        if (currentTime == null) {
            currentTime = (int) videoView.getCurrentPosition();
        }
    }

    /**
     * Disables the seek bar and zeroes both progress values; runs at every load and again after an
     * error.
     */
    private void initVideoControl() {
        seekbar.setEnabled(false);
        // 设置进度
        seekbar.setProgress(0);
        seekbar.setSecondaryProgress(0);

    }

    private void initPlayer() {
        // 获取广告
        if (showTitleAd) {
            getVideoTitleAd();
        } else {
            closeTitleAd();
        }
        if (videoAds == null) {
            getVideoAd();
        }

        initVideoControl();

        isReplay = false;


        mMediaPlayer = (IjkMediaPlayer) videoView.getMediaPlayer();
        // Hardware decoding defaults to on when the setting was never saved.
        Boolean enableMediaCodec = sp.getBoolean("usingMediaCodec", true);
        videoView.setEnableMediaCodec(enableMediaCodec);

        // 隐藏 err 布局
        appVideoReplay.setVisibility(View.GONE);
        appVideoRetry.setVisibility(View.GONE);
        tvTitle.setText(mVideoTitle);
        videoView.setPath(mVideoPath, needDecrypt);
        // The loading overlay stays up from here until onPrepared or a buffering-end event hides
        // it.
        showVideoLoading();

        // 视频控制器
        mVideoController = new VideoController(videoView)
                .setVideoController(findViewById(R.id.seekbar))
                .setAutoControlPanel(true)
                .setPanelControlListener(new VideoController.PanelControlListener() {
                    @Override
                    public void operatorPanel(boolean open) {
                        if (open) {
                            llBottom.setVisibility(View.VISIBLE);
                            bottomProgress.setVisibility(View.GONE);
                        } else {
                            llBottom.setVisibility(View.GONE);
                            bottomProgress.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setSyncProgressListener(new VideoController.SyncProgressListener() {
                    @Override
                    public void syncTime(long current, long duration) {
                        Logger.e(TAG, "当前播放时间：" + current);
                        tvCurrentTime.setText(VideoController.generateTime(current));
                        tvTotalTime.setText(VideoController.generateTime(duration));
                    }

                    @Override
                    public void syncProgress(int progress, int bufferPercent) {
                        bottomProgress.setProgress(progress);
                        bottomProgress.setSecondaryProgress(bufferPercent);
                    }
                });

        videoView.setVideoListener(new VideoListener() {

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                appVideoReplay.setVisibility(View.GONE);
                appVideoRetry.setVisibility(View.GONE);
                mVideoController.operatorPanel(true);
                // The pending position is dropped whether or not the seek happens; a seek is made
                // only when the duration is above 1.
                if (currentTime != null) {
                    if (videoView.getDuration() > 1) {
                        videoView.seekTo(currentTime);
                    }
                    currentTime = null;
                }
                hideVideoLoading();
                // While the title ad is up, starting is left to closeTitleAd; otherwise isPause
                // chooses between staying paused with the pause ad shown and starting playback.
                if (!showTitleAd) {
                    if (isPause) {
                        updatePlayBtnBg(true);
                    } else {
                        updatePlayBtnBg(false);
                        videoView.start();
                    }
                }
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                switch (percent) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Logger.d(TAG, "视频缓冲开始MEDIA_INFO_BUFFERING_START:");
                        showVideoLoading();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Logger.d(TAG, "视频缓冲结束MEDIA_INFO_BUFFERING_END:");
                        hideVideoLoading();
                        break;
                }
            }

            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                hideVideoLoading();
                // Reaching the end closes the page.
                finishPage();
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Error state: automatic panel hiding off, retry shown, play icon disabled and
                // seek bar reset, and isReplay makes the next Enter reload. Returning true reports
                // the error as handled.
                if (mVideoController != null) {
                    mVideoController.setAutoControlPanel(false);
                }
                appVideoReplay.setVisibility(View.GONE);
                appVideoRetry.setVisibility(View.VISIBLE);
                playIcon.setEnabled(false);
                initVideoControl();
                updatePlayBtnBgState(true);
                isReplay = true;

                return true;
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                Logger.d(TAG, "onInfo: what= " + what + ", extra= " + extra);
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Logger.d(TAG, "视频缓冲开始MEDIA_INFO_BUFFERING_START:");
                        showVideoLoading();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Logger.d(TAG, "视频缓冲结束MEDIA_INFO_BUFFERING_END:");
                        hideVideoLoading();
                        break;
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        Logger.d(TAG, "网络带宽MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Logger.d(TAG, "视频日志跟踪MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Logger.d(TAG, "不可设置播放位置->直播MEDIA_INFO_NOT_SEEKABLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Logger.d(TAG, "视频数据更新MEDIA_INFO_METADATA_UPDATE: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        Logger.d(TAG, "音频开始整备中MEDIA_INFO_AUDIO_RENDERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Logger.d(TAG, "视频开始整备中MEDIA_INFO_VIDEO_RENDERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_STARTED_AS_NEXT:
                        Logger.d(TAG, "播放下一条MEDIA_INFO_STARTED_AS_NEXT:");
                        break;
                    case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Logger.d(TAG, "数据超时MEDIA_ERROR_TIMED_OUT :");
                        break;
                    case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        Logger.d(TAG, "数据不支持MEDIA_ERROR_UNSUPPORTED :");
                        break;
                    default:
                        break;
                }
                // Returning false reports every info event as not handled.
                return false;
            }

            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height,
                                           int sarNum, int sarDen) {
            }
        });

        try {
            videoView.load();
        } catch (
                IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取视频广告
     */
    private void getVideoAd() {
        // Asks for the PAUSE position with the PATCH ad type.
        AdvertisementTO.AdPosInfoListDTO adPosInfoListDTO = new AdvertisementTO.AdPosInfoListDTO(AdvertisementTO.AdPosInfoListDTO.PAUSE, AdTypeEnum.PATCH.getType(), 5);
        AdvertisementTO advertisementTO = new AdvertisementTO();
        advertisementTO.getAdPosInfoList().add(adPosInfoListDTO);
        AdOkHttp.post().setParams(advertisementTO).build(new HttpCallBack<AdResult<AdDataDTO>>() {
            @Override
            public void success(AdResult<AdDataDTO> result) {
                AdDataDTO adData = result.getData();
                // 设置数据
                List<AdDataDTO.PosListDTO> posList = adData.getPosList();
                // Only the first position's ads are kept.
                videoAds = posList == null || posList.isEmpty() ? null : posList.get(0).getAds();
            }

            @Override
            public void error(AdResult<AdDataDTO> result) {
                // Status 501 stops the retries; any other failure asks again after 5 seconds while
                // this page is the current screen (initPlayer asks again when it resumes), with one
                // retry pending at a time.
                if (result.getStatus() != null && result.getStatus().equals(501)) {
                    return;
                }
                // Retries stop once another screen is the current context.
                if (!IntentUtil.getNowContext().equals(mContext)) {
                    return;
                }
                // Clearing pending callbacks first keeps at most one retry queued.
                adRetryHandler.removeCallbacksAndMessages(null);
                adRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getVideoAd();
                    }
                }, 5 * 1000);
            }
        });
    }

    /**
     * 播放前加载广告
     */
    private void getVideoTitleAd() {
        // The dialog covers the screen until the success or error path closes it.
        Utils.showDialog(mContext);
        AdvertisementTO.AdPosInfoListDTO adPosInfoListDTO = new AdvertisementTO.AdPosInfoListDTO(AdvertisementTO.AdPosInfoListDTO.VIDEO_TITLE, AdTypeEnum.ROTATION.getType(), 5);
        AdvertisementTO advertisementTO = new AdvertisementTO();
        advertisementTO.getAdPosInfoList().add(adPosInfoListDTO);
        AdOkHttp.post().setParams(advertisementTO).build(new HttpCallBack<AdResult<AdDataDTO>>() {
            @Override
            public void success(AdResult<AdDataDTO> result) {
                AdDataDTO adData = result.getData();
                // 设置数据
                List<AdDataDTO.PosListDTO> posList = adData.getPosList();
                List<AdDataDTO.PosListDTO.AdsDTO> ads = posList == null || posList.isEmpty() ? null : posList.get(0).getAds();
                // No ad for the position ends the title ad as a failed request does.
                if (ads == null || ads.isEmpty()) {
                    // Reuses error so the dialog is closed and playback is started in the same way
                    // as after a failed request.
                    error(result);
                    return;
                }
                // Only the first ad is shown; its auto-skip flag and countdown come from the
                // response, and the end callback closes the ad and starts playback.
                AdDataDTO.PosListDTO.AdsDTO adsDTO = ads.get(0);
                String imageUrl = adsDTO.getMaterial().getImageUrl();

                fullScreenAd.setAdUrl(imageUrl);
                fullScreenAd.setAutoSkip(adsDTO.getIsAutoSkip());
                fullScreenAd.setCountDownTime(adsDTO.getCountDown());
                fullScreenAd.setCallBack(new FullScreenAd.CallBack() {
                    @Override
                    public void end() {
                        closeTitleAd();
                    }
                });
                fullScreenAd.initContent();
                Utils.closeDialog();
            }

            @Override
            public void error(AdResult<AdDataDTO> result) {
                Utils.closeDialog();
                closeTitleAd();
            }
        });
    }

    /**
     * True until closeTitleAd runs; while it is true, onPrepared does not start playback, and
     * Enter or Back end the ad instead of acting on the video.
     */
    private Boolean showTitleAd = true;

    /**
     * 关闭广告
     */
    private void closeTitleAd() {
        // Clearing the flag lets later resumes skip the ad request; updatePlayBtnBg(false) then
        // starts the player and shows the pause icon.
        showTitleAd = false;
        fullScreenAd.setVisibility(View.GONE);
        updatePlayBtnBg(false);
    }

    private void showVideoLoading() {
        // Returns without effect when the loading view is not bound.
        if (appVideoLoading != null) {
            appVideoLoading.setVisibility(View.VISIBLE);
            appVideoSpeed.setVisibility(View.VISIBLE);
            appVideoSpeed.setText("努力加载中...");
        }
    }

    private void hideVideoLoading() {
        if (appVideoLoading != null) {
            appVideoLoading.setVisibility(View.GONE);
            appVideoSpeed.setVisibility(View.GONE);
            appVideoSpeed.setText("");
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.d(TAG, "onFocusChange-->" + v);
    }

    /**
     * Toggles playback: a playing video is paused with a pause ad shown, and a paused one is
     * started.
     */
    public void setPlayState() {
        updatePlayBtnBg(videoView.isPlaying());
    }

    /**
     * The argument is the state before the toggle: true pauses, shows the play icon and, if pause
     * ads are cached, loads a random one and shows the box once the image is ready; false starts
     * playback, shows the pause icon and hides the ad box. Any exception inside is caught and
     * ignored.
     */
    private void updatePlayBtnBg(boolean isPlaying) {
        try {
            int bg = 0;
            if (isPlaying) {
                bg = R.drawable.player_click_play_selector;
                videoView.pause();
                // 显示广告
                if (videoAds != null && !videoAds.isEmpty()) {
                    Random random = new Random();
                    // The index runs from 0 to size-1, e.g. three ads give 0, 1 or 2.
                    int index = random.nextInt(videoAds.size());

                    // Clearing the old image first keeps the previous ad from showing before the
                    // new one has loaded.
                    videoAd.setImageResource(0);
                    new ImageUtil().load(videoAds.get(index).getMaterial().getImageUrl(), new ImageUtil.LoadBack() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            videoAd.setImageDrawable(resource);
                            videoAdBox.setVisibility(View.VISIBLE);
                        }
                    });

                }
            } else {
                bg = R.drawable.player_click_pause_selector;
                videoView.start();
                //  关闭广告
                videoAdBox.setVisibility(View.GONE);
            }
            playIcon.setImageResource(bg);
        } catch (Exception e) {
        }

    }

    /**
     * Only swaps the icon without starting or pausing the player, which the error path relies on.
     */
    private void updatePlayBtnBgState(boolean isPlaying) {
        int bg = 0;
        if (isPlaying) {
            bg = R.drawable.player_click_play_selector;
        } else {
            bg = R.drawable.player_click_pause_selector;
        }
        try {
            playIcon.setImageResource(bg);
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    /**
     * 界面可见
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 界面不可见
     */
    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Each view and the controller is checked for null because onDestroy can run before they were
     * bound or before initPlayer built the controller.
     */
    private void onDestroyVideo() {
        if (appVideoReplay != null) {
            appVideoReplay.setVisibility(View.GONE);
        }
        if (appVideoRetry != null) {
            appVideoRetry.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.stop();
            videoView.resetIjkplayer();
        }

        if (mVideoController != null) {
            mVideoController.destroy();
        }
    }

    /**
     * 配置改变
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Releases and stops the player before finishing; reached from playback completion and from
     * the second Back press.
     */
    private void finishPage() {
        videoView.release();
        videoView.stop();
        mActivity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Cases that return false consume the key; every other case falls through to the base
        // class handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                Logger.d(TAG, "up--->");
                if (mVideoController != null) {
                    mVideoController.operatorPanel();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    Logger.d(TAG, "down--->");
                    if (mVideoController != null) {
                        mVideoController.operatorPanel();
                    }
                }
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Turns off automatic panel hiding; nothing else happens for these keys.
                mVideoController.setAutoControlPanel(false);
                Logger.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
                Logger.d(TAG, "page up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Logger.d(TAG, "left--->");
                fastSeek(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Logger.d(TAG, "right--->");
                fastSeek(true);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                Logger.d(TAG, "enter--->");

                // During the title ad Enter only ends the ad, whose end callback then closes it
                // and starts playback.
                if (showTitleAd) {
                    fullScreenAd.finish();
                    return false;
                }
                if (mVideoController != null) {
                    mVideoController.operatorPanel(true);
                }

                // After an error Enter reloads with switchUrl and then a full initPlayer, which
                // also clears isReplay.
                if (isReplay) {
                    videoView.switchUrl();
                    initPlayer();
                    return false;
                }


                setPlayState();
                break;
            case KeyEvent.KEYCODE_BACK:

                if (showTitleAd) {
                    fullScreenAd.finish();
                    return false;
                }

                // Back first dismisses a visible pause ad without leaving the page.
                if (videoAdBox.getVisibility() == View.VISIBLE) {
                    videoAdBox.setVisibility(View.GONE);
                    return false;
                }

                // 两秒内再次按返回键退出播放
                if (backPressedOnce) {
                    finishPage();
                } else {
                    Utils.shortToast("再按一次退出视频");
                    backPressedOnce = true;
                    // The timer thread clears backPressedOnce after 2000 ms, so presses at 0 s and
                    // 1.5 s exit, while presses at 0 s and 2.5 s only show the toast twice.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
                return false;
            case KeyEvent.KEYCODE_SETTINGS: {
                Logger.d(TAG, "setting--->");
                break;
            }
            case KeyEvent.KEYCODE_0:
                Logger.d(TAG, "0--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                Logger.d(TAG, "voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.d(TAG, "voice down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                Logger.d(TAG, "voice mute--->");
                break;
            case KeyEvent.KEYCODE_INFO: {
                Logger.d(TAG, "info--->");
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fastSeek(boolean isRight) {
        // Seeking needs a duration above 1; the controller opens the panel and moves the progress
        // in the pressed direction.
        if (videoView.getDuration() > 1) {

            if (mVideoController != null) {
                mVideoController.operatorPanel(true);
                mVideoController.onProgressSlide(isRight);
            }
        }
    }


    @Override
    public FlowView getFlowView() {
        // Returns null, so no flow view is offered to the base class.
        return null;
    }

}
