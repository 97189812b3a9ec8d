// Plain stand-in for the kuaige player widget's VideoListener (com.kuaige.player.listener), written for this project.
package com.kuaige.player.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoListener {
    void onPrepared(IMediaPlayer iMediaPlayer);

    void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);

    void onCompletion(IMediaPlayer iMediaPlayer);

    boolean onError(IMediaPlayer iMediaPlayer, int what, int extra);

    boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);

    void onSeekComplete(IMediaPlayer iMediaPlayer);

    void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen);
}
