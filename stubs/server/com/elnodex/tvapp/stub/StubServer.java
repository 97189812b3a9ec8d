/*
 * Serves the app's TV API, ad list, WebSocket gateway and test files from one MockWebServer bound
 * to 127.0.0.1. Every request passes through the dispatcher into handle(), which switches on the
 * path and turns any thrown exception into a JSON 500 reply. Binding is state shared in the codes
 * map. GetBindCode issues a token and a six-digit safecode, /phone/bind attaches an access token
 * to a pending code, GetBindInfo then reports it, and /ws/ opens a socket only for a bound access
 * token. Play and notice posts are relayed as gateway messages to every socket in the sockets map,
 * while a TV's UnbindByTv message removes its code and closes its sockets.
 */
package com.elnodex.tvapp.stub;

import com.elnodex.tvapp.utils.Aes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the maker's TV API, WebSocket gateway and ad service, written from the app's callers
 * (MainActivity, BaseActivity, AdOkHttp, SplashActivity, VideoActivity, SettingActivity, WsManager).
 * Only on 127.0.0.1; the answers come from the JSON files in the data folder, read on each request.
 * <pre>
 * TV API   GET  /api/TV/GetBindCode?uuid=  GetBindInfo?token=  GetNoticeInfo?notice_type=  GetVersionInfo?channel=
 * gateway  GET  /ws/?access_token=          (WebSocket of a bound TV; "UnbindByTv" unbinds it)
 * ads      POST /ads/adlist?appkey=&encrypt=1 (Aes-encrypted body and data), GET /ads/img/NAME.png
 * files    GET  /update/NAME.apk, /media/NAME.wav?seconds=N
 * phone    POST /phone/bind?safecode=S&amp;nickname=N
 *          POST /phone/play    {"play_url":..,"play_title":..,"play_position":seconds,"encrypt":true|false}
 *          POST /phone/notice  (the notice text as the body)
 * </pre>
 */
public class StubServer implements Closeable {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Random RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());

    static {
        System.setProperty("java.awt.headless", "true");
        MWS_LOG.setLevel(Level.WARNING);
    }

    /** A bind code: pending until a phone binds it (accessToken set). */
    private static class Code {
        final String token;
        final String safecode;
        final long expires;
        String accessToken;
        String appid;
        String nickname;

        Code(String token, String safecode, long expires) {
            this.token = token;
            this.safecode = safecode;
            this.expires = expires;
        }
    }

    private final File dataDir;
    private final long codeTtlMs = Long.getLong("stub.codeTtlSeconds", 300) * 1000;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** Open TV sockets and their access_token. */
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // MockWebServer keeps every request for takeRequest(): drop them, the server runs for long
                while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                }
                try {
                    return handle(request);
                } catch (Exception e) {
                    log("error on " + request.getRequestLine() + ": " + e);
                    return json(500, result(500, e.toString(), null));
                }
            }
        });
    }

    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    @Override
    public void close() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(new File(System.getProperty("stub.data", "stubs/data")));
        stub.start(Integer.getInteger("stub.port", 8700));
        System.out.println("stand-in server on " + stub.url(""));
        new CountDownLatch(1).await();
    }

    private static void log(String line) {
        System.out.println(LocalTime.now().withNano(0) + " " + line);
    }

    private MockResponse handle(RecordedRequest request) throws Exception {
        HttpUrl u = request.getRequestUrl();
        String path = u.encodedPath();
        switch (path) {
            case "/api/TV/GetBindCode":
                return json(200, result(200, "ok", bindCode(u.queryParameter("uuid"))));
            case "/api/TV/GetBindInfo":
                return bindInfo(u.queryParameter("token"));
            case "/api/TV/GetNoticeInfo": {
                JsonElement list = readJson("notices.json").getAsJsonObject().get(String.valueOf(u.queryParameter("notice_type")));
                return json(200, result(200, "ok", list == null ? new JsonArray() : list));
            }
            case "/api/TV/GetVersionInfo": {
                JsonObject version = readJson("version.json").getAsJsonObject();
                absolute(version, "tv_update_url");
                return json(200, result(200, "ok", version));
            }
            case "/ads/adlist":
                return ads(request.getBody().readUtf8());
            case "/ws/":
                return socket(u.queryParameter("access_token"));
            case "/phone/bind":
                return phoneBind(u.queryParameter("safecode"), u.queryParameter("nickname"));
            case "/phone/play":
                return play(JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject());
            case "/phone/notice": {
                JsonObject data = new JsonObject();
                data.addProperty("notice_content", request.getBody().readUtf8());
                return relay("Notice", data);
            }
            default:
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (path.startsWith("/update/") && name.endsWith(".apk")) {
                    // The bytes are random but seeded by the name's hash, so the same name always
                    // gives the same 256 KiB; they are not a ZIP archive as a real APK is, so an
                    // Android installer would reject the download.
                    byte[] bytes = new byte[256 * 1024];
                    new Random(name.hashCode()).nextBytes(bytes);
                    return file("application/vnd.android.package-archive", bytes);
                }
                if (path.startsWith("/ads/img/") && name.endsWith(".png")) {
                    return file("image/png", png(name));
                }
                if (path.startsWith("/media/") && name.endsWith(".wav")) {
                    String seconds = u.queryParameter("seconds");
                    return file("audio/wav", wav(seconds == null ? 60 : Integer.parseInt(seconds)));
                }
                return new MockResponse().setResponseCode(404).setBody("not found");
        }
    }

    private synchronized JsonObject bindCode(String uuid) {
        long now = System.currentTimeMillis();
        codes.values().removeIf(c -> c.accessToken == null && c.expires < now);
        String safecode;
        do {
            safecode = String.valueOf(100000 + RANDOM.nextInt(900000));
        } while (findSafecode(safecode) != null);
        Code code = new Code(randomHex(), safecode, now + codeTtlMs);
        codes.put(code.token, code);
        log("bind code " + safecode + " issued (token " + code.token + ", uuid " + uuid + ")");
        JsonObject data = new JsonObject();
        data.addProperty("token", code.token);
        data.addProperty("safecode", Integer.parseInt(safecode));
        return data;
    }

    private Code findSafecode(String safecode) {
        for (Code c : codes.values()) {
            if (c.safecode.equals(safecode)) {
                return c;
            }
        }
        return null;
    }

    private synchronized MockResponse bindInfo(String token) {
        Code code = token == null ? null : codes.get(token);
        if (code == null || (code.accessToken == null && code.expires < System.currentTimeMillis())) {
            return json(200, result(-2, "二维码已过期", null));
        }
        if (code.accessToken == null) {
            return json(200, result(-1, "等待绑定", null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("access_token", code.accessToken);
        data.addProperty("appid", code.appid);
        data.addProperty("nickname", code.nickname);
        return json(200, result(200, "ok", data));
    }

    private synchronized MockResponse phoneBind(String safecode, String nickname) {
        Code code = safecode == null ? null : findSafecode(safecode);
        if (code == null || code.accessToken != null || code.expires < System.currentTimeMillis()) {
            return json(404, result(-2, "绑定码不存在或已过期", null));
        }
        code.accessToken = randomHex();
        code.appid = "app" + (100000 + RANDOM.nextInt(900000));
        code.nickname = nickname == null ? "手机用户" : nickname;
        log("phone bound: safecode " + safecode + " as " + code.nickname + " (access_token " + code.accessToken + ")");
        JsonObject data = new JsonObject();
        data.addProperty("access_token", code.accessToken);
        return json(200, result(200, "ok", data));
    }

    private synchronized Code bound(String accessToken) {
        for (Code c : codes.values()) {
            if (accessToken.equals(c.accessToken)) {
                return c;
            }
        }
        return null;
    }

    private synchronized void unbind(String accessToken) {
        Code code = bound(accessToken);
        if (code != null) {
            codes.remove(code.token);
            log("unbound " + code.nickname + " (access_token " + accessToken + ")");
        }
        for (Map.Entry<WebSocket, String> e : sockets.entrySet()) {
            if (e.getValue().equals(accessToken)) {
                e.getKey().close(1000, "unbound");
            }
        }
    }

    private MockResponse socket(String accessToken) {
        Code code = accessToken == null ? null : bound(accessToken);
        if (code == null) {
            return new MockResponse().setResponseCode(401).setBody("unknown access_token");
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.put(webSocket, accessToken);
                log("socket opened for " + code.nickname + " (" + sockets.size() + " open)");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                log("TV sent: " + text);
                JsonElement message;
                try {
                    message = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    return;
                }
                if (message.isJsonObject() && message.getAsJsonObject().has("action")
                        && "UnbindByTv".equals(message.getAsJsonObject().get("action").getAsString())) {
                    unbind(accessToken);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int status, String reason) {
                if (sockets.remove(webSocket) != null) {
                    log("socket closed for " + code.nickname + " (" + status + ", " + sockets.size() + " open)");
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (sockets.remove(webSocket) != null) {
                    log("socket lost for " + code.nickname + " (" + t + ", " + sockets.size() + " open)");
                }
            }
        });
    }

    private MockResponse play(JsonObject in) throws Exception {
        String url = in.get("play_url").getAsString();
        if (url.startsWith("/")) {
            url = url(url);
        }
        JsonObject data = new JsonObject();
        if (in.has("encrypt") && in.get("encrypt").getAsBoolean()) {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                key.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.toString().getBytes(StandardCharsets.UTF_8))));
            data.addProperty("play_url", Base64.getEncoder().encodeToString(cipher.doFinal(url.getBytes(StandardCharsets.UTF_8))));
            data.addProperty("play_enc", 1);
            data.addProperty("url_des_key", key.toString());
        } else {
            data.addProperty("play_url", url);
            data.addProperty("play_enc", 0);
        }
        data.add("play_title", in.get("play_title"));
        data.addProperty("play_position", in.has("play_position") ? in.get("play_position").getAsInt() : 0);
        return relay("Play", data);
    }

    /** Sends a WSResult to every open TV socket. */
    private MockResponse relay(String action, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "gateway");
        message.addProperty("to", "tv");
        message.addProperty("action", action);
        message.add("data", data);
        String text = GSON.toJson(message);
        int reached = 0;
        for (WebSocket ws : sockets.keySet()) {
            if (ws.send(text)) {
                reached++;
            }
        }
        log(action + " relayed to " + reached + " TV socket(s): " + text);
        if (reached == 0) {
            return json(409, result(-1, "没有已连接的电视", null));
        }
        return json(200, result(200, "ok", new JsonPrimitive(reached)));
    }

    private MockResponse ads(String body) throws Exception {
        String key = Aes.getSecretKey();
        JsonObject request;
        try {
            request = JsonParser.parseString(Aes.decrypt(key, body.trim())).getAsJsonObject();
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("status", 400);
            error.addProperty("message", "无法解密请求: " + e);
            error.add("data", JsonNull.INSTANCE);
            return json(400, error);
        }
        JsonObject ads = readJson("ads.json").getAsJsonObject();
        JsonArray posList = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("adPosInfoList")) {
            JsonObject asked = e.getAsJsonObject();
            String id = asked.get("adPosId").getAsString();
            int count = asked.has("adCount") ? asked.get("adCount").getAsInt() : Integer.MAX_VALUE;
            JsonArray stored = ads.has(id) ? ads.getAsJsonArray(id) : new JsonArray();
            JsonArray out = new JsonArray();
            for (int i = 0; i < stored.size() && i < count; i++) {
                JsonObject ad = stored.get(i).getAsJsonObject().deepCopy();
                if (ad.has("material")) {
                    absolute(ad.getAsJsonObject("material"), "imageUrl");
                }
                out.add(ad);
            }
            JsonObject pos = new JsonObject();
            pos.addProperty("adPosId", asked.get("adPosId").getAsInt());
            if (out.size() > 0) {
                pos.add("ads", out);
            }
            posList.add(pos);
        }
        JsonObject data = new JsonObject();
        data.addProperty("domain", url(""));
        data.add("posList", posList);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "ok");
        reply.addProperty("data", Aes.encrypt(key, GSON.toJson(data)));
        return json(200, reply);
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private void absolute(JsonObject o, String member) {
        JsonElement v = o.get(member);
        if (v != null && v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
            o.addProperty(member, url(v.getAsString()));
        }
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    private static MockResponse file(String type, byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    private static String randomHex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** A 320x180 PNG in one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[320 * 180];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF | 0x404040);
        img.setRGB(0, 0, 320, 180, pixels, 0, 320);
        Buffer out = new Buffer();
        ImageIO.write(img, "png", out.outputStream());
        return out.readByteArray();
    }

    /** PCM WAV, 8000 Hz, 8-bit mono: the header gives the duration, the samples are silence. */
    private static byte[] wav(int seconds) {
        int size = seconds * 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        byte[] bytes = b.array();
        Arrays.fill(bytes, 44, bytes.length, (byte) 0x80);
        return bytes;
    }
}
