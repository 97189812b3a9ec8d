/*
 * Checks that WsManager reconnects after the server drops the socket and stops reconnecting once
 * stopConnect is called. The first upgrade is closed by the server right after opening; the second
 * stays open and answers the client's close. sendMessage must return false before the first
 * connect, while reconnecting and after a stop, and true only while connected. The server's
 * request count shows how many connects were made.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnodex.tvapp.http.WsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class WsManagerTest extends TvTest {

    @Test
    public void reconnectsAfterTheServerDropsTheSocketUntilStopped() throws Exception {
        MockWebServer gateway = new MockWebServer();
        gateway.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.close(1001, "going away");
            }
        }));
        gateway.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the client's close so the socket shuts down cleanly on stopConnect.
                webSocket.close(1000, null);
            }
        }));
        gateway.start();
        try {
            WsManager ws = new WsManager.Builder(RuntimeEnvironment.getApplication())
                    .client(new OkHttpClient()).needReconnect(true)
                    .wsUrl(gateway.url("/ws/").toString()).build();
            assertFalse(ws.sendMessage("early"));
            ws.startConnect();
            waitFor(() -> ws.getCurrentStatus() == WsManager.WsStatus.RECONNECT);
            assertFalse(ws.sendMessage("while dropped"));
            // Five seconds lets the posted reconnect run, and the second upgrade is accepted.
            idle(5000);
            waitFor(ws::isWsConnected);
            assertEquals(2, gateway.getRequestCount());
            assertTrue(ws.sendMessage("hello"));

            ws.stopConnect();
            assertEquals(WsManager.WsStatus.DISCONNECTED, ws.getCurrentStatus());
            // Real sleep and six seconds of looper time give any pending reconnect a chance to
            // fire; the count must stay at two.
            Thread.sleep(300);
            idle(6000);
            assertEquals(2, gateway.getRequestCount());
            assertFalse(ws.sendMessage("after stop"));
        } finally {
            gateway.shutdown();
        }
    }
}
