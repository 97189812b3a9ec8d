/*
 * Package-private contract for an OkHttp WebSocket manager: connect, disconnect, track an integer
 * status, and send text or binary frames.
 */
package com.elnodex.tvapp.http;

import okhttp3.WebSocket;

import okio.ByteString;

interface IWsManager {
    void startConnect();

    void stopConnect();

    boolean isWsConnected();

    int getCurrentStatus();

    void setCurrentStatus(int currentStatus);

    boolean sendMessage(String msg);

    boolean sendMessage(ByteString byteString);

    WebSocket getWebSocket();
}
