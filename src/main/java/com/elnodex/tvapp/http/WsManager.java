/*
 * Keeps one OkHttp WebSocket to the gateway open and turns its JSON text messages into screen
 * actions. startConnect clears the manual flag and calls buildConnect, which opens a socket and
 * stores it as mWebSocket. The listener runs on OkHttp's threads, and only the stored socket's
 * events change state. A close or failure goes to tryReconnect, which either leaves the status at
 * DISCONNECTED or schedules reconnectRunnable on the main looper to call buildConnect again.
 * Parsed messages reach handleResult on the main thread.
 */
package com.elnodex.tvapp.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnodex.tvapp.VideoActivity;
import com.elnodex.tvapp.entity.WSResult;
import com.elnodex.tvapp.utils.GsonBinder;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.view.BaseActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * The WebSocket to the gateway. It reconnects every RECONNECT_INTERVAL ms after a close or a
 * failure until stopConnect is called, and acts on the phone's messages on the main thread.
 */
public class WsManager implements IWsManager {

    private static final String TAG = "WsManager";
    private static final int RECONNECT_INTERVAL = 5000;

    private final String wsUrl;
    private final OkHttpClient mOkHttpClient;
    private final boolean isNeedReconnect;
    private final Handler wsMainHandler = new Handler(Looper.getMainLooper());
    private WebSocket mWebSocket;
    private Request mRequest;
    /**
     * Written from OkHttp threads and read by callers, hence volatile; its values come from
     * WsStatus.
     */
    private volatile int mCurrentStatus = WsStatus.DISCONNECTED;
    /**
     * Set by stopConnect and cleared by startConnect; while it is set, tryReconnect schedules
     * nothing.
     */
    private volatile boolean isManualClose = false;

    public static class WsStatus {
        public static final int CONNECTED = 1;
        public static final int CONNECTING = 0;
        public static final int RECONNECT = 2;
        public static final int DISCONNECTED = -1;
    }

    /**
     * Runs on the main looper after the delay; by then the status is RECONNECT, so buildConnect's
     * guard lets it through.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "重新连接：" + wsUrl);
            buildConnect();
        }
    };

    /**
     * Events of a socket that is no longer the current one are ignored, so an old socket's close
     * cannot disturb a new connection.
     */
    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (!isCurrent(webSocket)) {
                return;
            }
            Logger.d(TAG, "连接成功：" + wsUrl);
            setCurrentStatus(WsStatus.CONNECTED);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d(TAG, "收到消息：" + text);
            final WSResult result;
            // Text that does not parse as a WSResult is logged and dropped, and nothing is posted
            // to the main thread.
            try {
                result = GsonBinder.toObj(text, WSResult.class);
            } catch (Exception e) {
                Logger.e(TAG, "消息解析失败：" + e.getMessage());
                return;
            }
            if (result == null) {
                return;
            }
            // handleResult starts activities and changes views, so it is posted to the main looper
            // instead of running on OkHttp's reader thread.
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResult(result);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Logger.d(TAG, "收到二进制消息：" + bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "连接关闭中：" + code + " " + reason);
            if (!isCurrent(webSocket)) {
                return;
            }
            // Answers the server's close with the normal code 1000. onClosed may then arrive for
            // the same socket, and tryReconnect's removeCallbacks collapses the two calls into one
            // pending reconnect.
            webSocket.close(1000, null);
            tryReconnect();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "连接已关闭：" + code + " " + reason);
            if (!isCurrent(webSocket)) {
                return;
            }
            tryReconnect();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.e(TAG, "连接失败：" + t.getMessage());
            if (!isCurrent(webSocket)) {
                return;
            }
            tryReconnect();
        }
    };

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
        mOkHttpClient = builder.mOkHttpClient;
        isNeedReconnect = builder.needReconnect;
    }

    /**
     * Synchronized with buildConnect, so an early onOpen waits until the new socket is stored.
     */
    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    private synchronized void buildConnect() {
        // A second startConnect while a socket is opening or open does nothing, so only one socket
        // is current at a time; RECONNECT and DISCONNECTED both let a new one start.
        if (mCurrentStatus == WsStatus.CONNECTED || mCurrentStatus == WsStatus.CONNECTING) {
            return;
        }
        setCurrentStatus(WsStatus.CONNECTING);
        if (mRequest == null) {
            mRequest = new Request.Builder().url(wsUrl).build();
        }
        // Stored inside the lock, so from here on the old socket's callbacks fail isCurrent.
        mWebSocket = mOkHttpClient.newWebSocket(mRequest, mWebSocketListener);
    }

    private synchronized void tryReconnect() {
        // Dropping any pending run first leaves exactly one reconnect scheduled. For example,
        // onClosing and then onClosed both call this, and one run follows 5000 ms after the later
        // call.
        wsMainHandler.removeCallbacks(reconnectRunnable);
        if (!isNeedReconnect || isManualClose) {
            setCurrentStatus(WsStatus.DISCONNECTED);
            return;
        }
        setCurrentStatus(WsStatus.RECONNECT);
        wsMainHandler.postDelayed(reconnectRunnable, RECONNECT_INTERVAL);
    }

    /**
     * Play opens VideoActivity from the current screen; Notice scrolls the text on it.
     */
    private void handleResult(WSResult result) {
        WSResult.WSData data = result.getData();
        Activity now = IntentUtil.getNowContext();
        if ("Play".equals(result.getAction()) && data != null && now != null) {
            Intent intent = new Intent(now, VideoActivity.class);
            intent.putExtra("videoPath", data.getPlayUrl());
            intent.putExtra("videoTitle", data.getPlayTitle());
            intent.putExtra("playPosition", data.getPlayPosition() == null ? null : String.valueOf(data.getPlayPosition()));
            // Only a playEnc of exactly 1 gives "1"; null, 0 or any other value gives "0".
            intent.putExtra("needDecrypt", Integer.valueOf(1).equals(data.getPlayEnc()) ? "1" : "0");
            intent.putExtra("urlDesKey", data.getUrlDesKey());
            now.startActivity(intent);
        } else if ("Notice".equals(result.getAction()) && data != null && now instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) now;
            activity.addCustomScrollBar(activity.getCustomScrollBarViewGroup(), data.getNoticeContent());
        } else {
            Logger.d(TAG, "未处理的消息：" + result.getAction());
        }
    }

    @Override
    public void startConnect() {
        isManualClose = false;
        buildConnect();
    }

    @Override
    public synchronized void stopConnect() {
        isManualClose = true;
        wsMainHandler.removeCallbacks(reconnectRunnable);
        if (mWebSocket != null) {
            mWebSocket.close(1000, "manual close");
        }
        setCurrentStatus(WsStatus.DISCONNECTED);
    }

    @Override
    public boolean isWsConnected() {
        return mCurrentStatus == WsStatus.CONNECTED;
    }

    @Override
    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    @Override
    public boolean sendMessage(String msg) {
        // Returns false without touching the socket unless the status is CONNECTED. Otherwise it
        // returns OkHttp's send result, which is false once the socket is closing or closed.
        if (!isWsConnected()) {
            return false;
        }
        Logger.d(TAG, "发送消息：" + msg);
        return mWebSocket.send(msg);
    }

    @Override
    public boolean sendMessage(ByteString byteString) {
        if (!isWsConnected()) {
            return false;
        }
        return mWebSocket.send(byteString);
    }

    @Override
    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    /**
     * wsUrl and client have no defaults and must be set before startConnect, because buildConnect
     * uses both; needReconnect defaults to true.
     */
    public static final class Builder {
        private final Context mContext;
        private String wsUrl;
        private boolean needReconnect = true;
        private OkHttpClient mOkHttpClient;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder client(OkHttpClient client) {
            mOkHttpClient = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
