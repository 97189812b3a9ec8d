/*
 * Runs one GET request or one file download per call and posts every outcome as a Message to a
 * Handler, so the caller's callbacks run on the thread that created the instance. get or downFile
 * makes a fresh instance through instance(), add() collects query parameters, and then build() or
 * down() enqueues an asynchronous call on the shared OkHttpClient. The network callbacks run on
 * OkHttp's own threads and only send messages. Which callback receives them depends on whether
 * fileCallBack or httpCallBack was set.
 */
package com.elnodex.tvapp.http;

import android.os.Handler;
import android.os.Message;

import com.elnodex.tvapp.BuildConfig;
import com.elnodex.tvapp.utils.GsonBinder;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Client of the TV API (BuildConfig.baseUrl) and of file downloads. Replies come back on the thread
 * that called get/downFile, through the Handler below.
 */
public class OkHttp {

    private static final String TAG = "OkHttp";
    /**
     * Overwritten by every get or downFile; builder calls chain on the returned reference, so a
     * call already configured keeps its own instance.
     */
    private static OkHttp okHttp;
    /**
     * Created on the first call and reused by all later instances.
     */
    private static OkHttpClient okHttpClient;
    private String requestUrl;
    private String savePath;
    /**
     * Keeps the order of add calls in the query string; adding a key twice keeps the later value.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private HttpCallBack httpCallBack;
    private HttpFileCallBack fileCallBack;

    /**
     * The message codes the Handler switches on.
     */
    private final int START = 10001;
    private final int SUCCESS = 10002;
    private final int ERROR = 10003;
    private final int END = 10004;
    private final int PROGRESS = 10005;

    /**
     * Every call starts from a fresh instance; the client is made once and shared.
     */
    public static void instance() {
        okHttp = new OkHttp();
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
    }

    public static OkHttp get(String path) {
        instance();
        okHttp.requestUrl = BuildConfig.baseUrl + path;
        return okHttp;
    }

    public static OkHttp downFile(String url, String savePath) {
        instance();
        okHttp.requestUrl = url;
        okHttp.savePath = savePath;
        return okHttp;
    }

    public OkHttp add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Bound to the thread that built this OkHttp. SUCCESS and ERROR end with end(); error() is
     * skipped only when the reply could not be converted into an object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once fileCallBack is set, messages never reach the httpCallBack branch, and END has
            // no case for downloads.
            if (fileCallBack != null) {
                switch (msg.what) {
                    case START:
                        fileCallBack.start((Long) msg.obj);
                        break;
                    case PROGRESS:
                        fileCallBack.progress(msg.arg1);
                        break;
                    case SUCCESS:
                        fileCallBack.success((File) msg.obj);
                        fileCallBack.end();
                        break;
                    case ERROR:
                        fileCallBack.error((String) msg.obj);
                        fileCallBack.end();
                        break;
                }
                return;
            }
            switch (msg.what) {
                case START:
                    httpCallBack.start();
                    break;
                case SUCCESS:
                    httpCallBack.success(msg.obj);
                    httpCallBack.end();
                    break;
                case ERROR:
                    if (msg.obj != null) {
                        httpCallBack.error(msg.obj);
                    }
                    httpCallBack.end();
                    break;
                case END:
                    httpCallBack.end();
                    break;
            }
        }
    };

    /**
     * Can be called from OkHttp's worker threads, because the Handler handles the message on its
     * own looper.
     */
    private void send(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private String buildUrl() throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(requestUrl);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Puts ? before the first parameter and & before each later one, even when requestUrl
            // already has a query. For example, list?x=1 with add("page", 2) becomes
            // list?x=1&page=2. Keys and values are URL-encoded, and a null value becomes "null".
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return url.toString();
    }

    /**
     * Without a network only ERROR (code 501) is sent. Otherwise START, then SUCCESS when the
     * reply's code is 200 and ERROR for any other code or a failed request.
     */
    public <T> void build(final HttpCallBack<T> httpCallBack) {
        this.httpCallBack = httpCallBack;
        // The offline check comes before START, so the caller gets error and end with no start.
        if (!NetworkUtils.isNetworkConnected(IntentUtil.getNowContext())) {
            // The error reply is a fixed JSON object converted to the callback's mType, so error()
            // receives the same type that success() would.
            send(ERROR, GsonBinder.toObj("{\"code\":501,\"msg\":\"当前网络未连接\",\"data\":null}", httpCallBack.mType));
            return;
        }
        // Queued before the request is sent, so the Handler always delivers start before any later
        // SUCCESS or ERROR.
        handler.sendEmptyMessage(START);
        Request request;
        try {
            request = new Request.Builder().url(buildUrl()).get().build();
        } catch (Exception e) {
            Logger.e(TAG, "请求地址错误：" + e.getMessage());
            // A URL that cannot be built gives a reply with code -500.
            send(ERROR, GsonBinder.toObj("{\"code\":-500,\"msg\":\"获取数据失败\",\"data\":null}", httpCallBack.mType));
            return;
        }
        Logger.i(TAG, "url:" + request.url() + ", method:" + request.method());
        // enqueue returns at once; the callbacks below run on OkHttp's dispatcher threads.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "获取数据出错：" + e.getMessage());
                send(ERROR, GsonBinder.toObj("{\"code\":-500,\"msg\":\"获取数据失败\",\"data\":null}", httpCallBack.mType));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx HTTP status becomes an error reply whose code is that status,
                        // for example 404.
                        send(ERROR, GsonBinder.toObj("{\"code\":" + response.code() + ",\"msg\":\"服务器响应错误\",\"data\":null}", httpCallBack.mType));
                        return;
                    }
                    String responseData = response.body().string();
                    Logger.i(TAG, "ResponseData:" + responseData);
                    Object reply = GsonBinder.toObj(responseData, httpCallBack.mType);
                    // The raw JSON's code is compared as text, so both 200 and "200" count. A
                    // missing code gives an empty string and therefore ERROR.
                    String code = new JSONObject(responseData).optString("code");
                    send("200".equals(code) ? SUCCESS : ERROR, reply);
                } catch (Exception e) {
                    Logger.e(TAG, "解析数据出错：" + e.getMessage());
                    // A body that cannot be read or parsed sends only END, so neither success nor
                    // error runs.
                    handler.sendEmptyMessage(END);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Downloads requestUrl to savePath: start(size), progress(percent) on each change, then
     * success(file) or error(message), and end(). A failed download leaves no partial file.
     */
    public void down(final HttpFileCallBack fileCallBack) {
        this.fileCallBack = fileCallBack;
        final Request request;
        try {
            request = new Request.Builder().url(requestUrl).build();
        } catch (IllegalArgumentException e) {
            send(ERROR, "下载地址错误：" + requestUrl);
            return;
        }
        Logger.i(TAG, "down url:" + requestUrl + ", savePath:" + savePath);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "下载出错：" + e.getMessage());
                send(ERROR, "下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Created before the try, so the catch block can delete whatever was written.
                File file = new File(savePath);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        send(ERROR, "服务器响应错误：" + response.code());
                        return;
                    }
                    // contentLength is -1 when the size is unknown; start receives it unchanged,
                    // and progress then stays 0.
                    long total = body.contentLength();
                    send(START, total);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("无法创建目录：" + parent);
                    }
                    long done = 0;
                    int last = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // For example, 4096 of 10000 bytes gives 40. The value is capped at
                            // 100 in case more bytes arrive than were announced.
                            int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                            // Only changes are posted, so there are at most 101 PROGRESS messages
                            // whatever the file size.
                            if (percent != last) {
                                last = percent;
                                Message message = new Message();
                                message.what = PROGRESS;
                                message.arg1 = percent;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    // Sent after try-with-resources has closed both streams, so the file is
                    // complete when success runs.
                    send(SUCCESS, file);
                } catch (IOException e) {
                    Logger.e(TAG, "下载出错：" + e.getMessage());
                    // Any IOException, including a failed mkdirs, removes the partly written file
                    // before the error is sent.
                    file.delete();
                    send(ERROR, "下载失败：" + e.getMessage());
                }
            }
        });
    }
}
