// Plain stand-in for the kuaige player widget's VideoPlayer (com.kuaige.player.player, built on ijkplayer), written for
// this project: no decoding or rendering. It decrypts the path when asked, reads the duration from the media's WAV
// header over HTTP and runs a play clock on SystemClock.uptimeMillis().
package com.kuaige.player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.kuaige.player.listener.VideoListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer extends FrameLayout {
    private static final String TAG = "VideoPlayer";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    /**
     * Only onPrepared, onError, onSeekComplete and onCompletion are ever called on this listener
     * here; buffering, info and video-size events never arrive, unlike with an ijkplayer-backed
     * player.
     */
    private VideoListener listener;
    private String desKey;
    private String path;
    private String loadedPath;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;
    /** Bumped whenever the media is dropped, so a late load result is ignored. */
    private int loadId;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (listener != null) {
                listener.onCompletion(mediaPlayer);
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    /**
     * With needDecrypt the path is DES/ECB/PKCS5Padding over Base64 and is decrypted with the key from setDesKey;
     * a failure leaves no path, which load() reports as an error.
     */
    public void setPath(String path, Boolean needDecrypt) {
        if (path != null && Boolean.TRUE.equals(needDecrypt)) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        factory.generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
                path = new String(cipher.doFinal(Base64.getDecoder().decode(path)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.e(TAG, "decrypt failed: " + e);
                path = null;
            }
        }
        this.path = path;
    }

    /**
     * The flag is only logged and changes nothing, whereas ijkplayer itself turns on hardware
     * decoding through its "mediacodec" player option.
     */
    public void setEnableMediaCodec(Boolean enable) {
        Log.d(TAG, "enableMediaCodec: " + enable);
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the WAV header of the path (duration = data size / byte rate) and reports onPrepared, or onError.
     * Media that is still loaded from the same path is not fetched again.
     */
    public void load() throws IOException {
        final String url = path;
        if (url != null && prepared && url.equals(loadedPath)) {
            final int id = loadId;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (id == loadId && listener != null) {
                        listener.onPrepared(mediaPlayer);
                    }
                }
            });
            return;
        }
        drop();
        final int id = loadId;
        if (url == null) {
            postError(id);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad path: " + url);
            postError(id);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "load failed: " + e);
                postError(id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final long ms;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // Only the first 44 bytes of a WAV file are read, so no other format ever
                    // prepares, while ijkplayer opens any format its FFmpeg build handles.
                    byte[] h = r.body().source().readByteArray(44);
                    ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
                    int byteRate = b.getInt(28);
                    if (!"RIFF".equals(new String(h, 0, 4, StandardCharsets.US_ASCII))
                            || !"WAVE".equals(new String(h, 8, 4, StandardCharsets.US_ASCII)) || byteRate <= 0) {
                        throw new IOException("not a WAV file");
                    }
                    ms = (b.getInt(40) & 0xffffffffL) * 1000L / byteRate;
                } catch (IOException e) {
                    Log.e(TAG, "load failed: " + e);
                    postError(id);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != loadId) {
                            return;
                        }
                        duration = ms;
                        position = 0;
                        prepared = true;
                        loadedPath = url;
                        Log.d(TAG, "prepared: " + url + " " + ms + "ms");
                        if (listener != null) {
                            listener.onPrepared(mediaPlayer);
                        }
                    }
                });
            }
        });
    }

    private void postError(final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id == loadId && listener != null) {
                    listener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_IO, 0);
                }
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        armCompletion();
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
        handler.removeCallbacks(completion);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public long getDuration() {
        return prepared ? duration : 0;
    }

    public void seekTo(long ms) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, Math.min(duration, ms));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            armCompletion();
        }
        if (listener != null) {
            listener.onSeekComplete(mediaPlayer);
        }
    }

    /**
     * Fixed at 100 once prepared, since nothing is buffered here; a streaming player reports the
     * share buffered so far.
     */
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    public void stop() {
        playing = false;
        position = 0;
        handler.removeCallbacks(completion);
    }

    public void release() {
        stop();
        listener = null;
    }

    public void resetIjkplayer() {
        drop();
    }

    public void switchUrl() {
        drop();
    }

    private void drop() {
        stop();
        loadId++;
        prepared = false;
        duration = 0;
        loadedPath = null;
    }

    private void armCompletion() {
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, duration - getCurrentPosition());
    }
}
