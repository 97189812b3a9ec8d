/*
 * Posts JSON to the ad server with OkHttp and reports the outcome to an HttpCallBack through a
 * Handler. Callers chain post(suffix) or post(), then setParams, then build. Each post call
 * replaces the static instance and client and sets the static URL, and build reads that URL when
 * it runs, so a later post call changes the URL of a pending build. When BuildConfig.bodyResource
 * is set, the request body is AES-encrypted and the reply's data field is decrypted into AdDataDTO
 * before it is parsed. The callback receives START, then SUCCESS or ERROR, then END as Handler
 * messages.
 */
package com.elnodex.tvapp.http;

import android.os.Handler;
import android.os.Message;

import com.elnodex.tvapp.BuildConfig;
import com.elnodex.tvapp.entity.AdDataDTO;
import com.elnodex.tvapp.entity.AdResult;
import com.elnodex.tvapp.utils.Aes;
import com.elnodex.tvapp.utils.GsonBinder;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AdOkHttp
{
    private static final String baseUrl = BuildConfig.adBaseUrl;
    /**
     * Static, so every post call discards the previous instance and client and hands back a fresh
     * one.
     */
    private static AdOkHttp okHttp;
    private static OkHttpClient okHttpClient;
    /**
     * Shared by all instances; build uses whatever value the most recent post call stored.
     */
    private static String requestUrl;
    private HttpCallBack httpCallBack;
    private Object params;
    private final String TAG = "AdOkHttp-------->";
    private static RequestBody requestBody;
    private static Request request;
    private Map<String, File> files = new HashMap<>();
    private int BUILD_TYPE = 300;
    private MediaType JSONType = MediaType.parse("application/json; charset=utf-8");

    public AdOkHttp()
    {
    }

    public static void instance()
    {
        okHttp = new AdOkHttp();
        okHttpClient = new OkHttpClient();
    }


    public static AdOkHttp post(String suffix)
    {
        instance();
        requestUrl = baseUrl + suffix;
        return okHttp;
    }

    public static AdOkHttp post()
    {
        instance();
        requestUrl = baseUrl;
        return okHttp;
    }

    public AdOkHttp setParams(Object request) {
        this.params = request;
        return this;
    }


    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * instance, and callbacks run there rather than on OkHttp's worker threads. ERROR calls error
     * only for a non-null reply, then calls end itself.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case START:
                    httpCallBack.start();
                    break;
                case SUCCESS:
                    httpCallBack.success(msg.obj);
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
     * Constant expressions, which the switch cases above need; the values only tag messages within
     * this Handler.
     */
    private final int START = 10001;
    private final int SUCCESS = 10002;
    private final int ERROR = 10003;
    private final int END = 10004;


    /**
     * When there is no network, no START is sent: a synthetic status 501 reply goes straight to
     * ERROR. Otherwise START is sent, the body is built and the call is enqueued.
     */
    public <T> void build(final HttpCallBack<T> httpCallBack) {
        this.httpCallBack = httpCallBack;
        if (!NetworkUtils.isNetworkConnected(IntentUtil.getNowContext())) {
            Message message = new Message();
            String responseData="{\"status\":501,\"message\":\"当前网络未连接\",\"data\":null}";
            // The canned JSON is parsed into the callback's reflected type mType, so the caller
            // receives it as T just like a server reply.
            message.obj = GsonBinder.toObj(responseData, httpCallBack.mType);
            message.what = ERROR;
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(START);
            if(BuildConfig.bodyResource){
                try
                {
                    // Encrypts the Gson JSON of params with the key from Aes.getSecretKey and
                    // sends the ciphertext as the body, still labelled as JSON.
                    requestBody = RequestBody.create(Aes.encrypt(Aes.getSecretKey(),GsonBinder.toJsonStr(params)),JSONType);
                    // Logs the ciphertext by encrypting a second time rather than reusing the
                    // body.
                    Logger.d(TAG,Aes.encrypt(Aes.getSecretKey(),GsonBinder.toJsonStr(params)));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }else{
                requestBody = RequestBody.create(GsonBinder.toJsonStr(params),JSONType);
            }

            request = new Request.Builder().url(requestUrl).post(requestBody).build();
            // params.toString() is called here, so setParams must have been given a non-null value
            // before build.
            Logger.i(TAG, "url:" + request.url() + ", method:" + request.method() + ", params:" + params.toString());
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Message message = new Message();
                    Logger.e(TAG, "获取数据出错：" + e.getMessage());
                    String responseData="{\"status\":-500,\"message\":\"获取数据失败\",\"data\":null}";
                    message.obj = GsonBinder.toObj(responseData, httpCallBack.mType);
                    message.what = ERROR;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Codes 200 through 300 inclusive take the parse path; for example, a 204 with
                    // an empty body makes JSONObject throw, which ends in the catch below.
                    if (response.code() >= 200 && response.code() <= 300) {

                        String responseData = null;

                        try {
                            responseData = response.body().string();
                            Logger.i(TAG, "ResponseData:" + responseData);

                            JSONObject json=new JSONObject(responseData);
                            // A reply without a "status" key sends neither SUCCESS nor ERROR, only
                            // the END below.
                            if(json.has("status")){
                                // getString converts a numeric status to text, so a status of 200
                                // compares equal to "200" below.
                                String status=json.getString("status");
                                //解密ResponseData
                                if(BuildConfig.bodyResource){
                                    //解密数据，类
                                    AdResult adResult = GsonBinder.toObj(responseData,AdResult.class);
                                    // With encryption on, data arrives as an encrypted string. It
                                    // is cleared, and the reply is serialized and parsed again to
                                    // get a copy without data.
                                    String oldData = (String) adResult.getData();
                                    adResult.setData(null);
                                    AdResult result = GsonBinder.toObj(GsonBinder.toJsonStr(adResult),AdResult.class);
                                    //解密数据data
                                    String str = Aes.decrypt(Aes.getSecretKey(),oldData);
                                    Logger.i(TAG, "解密后的ResponseData:" + str);
                                    // The decrypted text is parsed as AdDataDTO and the whole
                                    // reply is serialized again, so the step below parses plain
                                    // data into mType.
                                    result.setData(GsonBinder.toObj(str,AdDataDTO.class));
                                    responseData = GsonBinder.toJsonStr(result);
                                }
                                Object reply = GsonBinder.toObj(responseData, httpCallBack.mType);
                                // Closed once the body has been read and converted.
                                response.close();
                                // Only status "200" counts as success; any other status is passed
                                // to error with its parsed reply.
                                if ("200".equals(status)) {
                                    Message message = new Message();
                                    message.obj = reply;
                                    message.what = SUCCESS;
                                    handler.sendMessage(message);
                                } else {

                                    Message message = new Message();
                                    message.obj = reply;
                                    message.what = ERROR;
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that cannot be read or decrypted is an error for the caller.
                            Message message = new Message();
                            message.obj = GsonBinder.toObj("{\"status\":-500,\"message\":\"获取数据失败\",\"data\":null}", httpCallBack.mType);
                            message.what = ERROR;
                            handler.sendMessage(message);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();

                        }
                        // END follows SUCCESS and ERROR here. After ERROR, also sent for an
                        // exception, end() runs twice.
                        handler.sendEmptyMessage(END);
                    } else {
                        // Outside 200 to 300, the HTTP code becomes the reply status, for example
                        // 404 gives {"status":404,...}. This path sends only ERROR, whose handler
                        // also calls end.
                        response.close();
                        String responseData="{\"status\":"+response.code()+",\"message\":\"服务器响应错误\",\"data\":null}";
                        Message message = new Message();
                        message.obj = GsonBinder.toObj(responseData, httpCallBack.mType);
                        message.what = ERROR;
                        handler.sendMessage(message);
                    }
                }
            });


        }
    }


}
