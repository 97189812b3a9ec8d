/*
 * Robolectric tests of binding a TV to a phone through the stub server. The home screen fetches a
 * safecode and token, shows them as digits and as a QR image, and polls for the bind. It also
 * replaces an expired code and asks again while the server is absent. Each test builds
 * MainActivity after agreePrivacy and uses waitFor for the background replies.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.elnodex.tvapp.view.AutoSlideView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BindTest extends TvTest {

    @Test
    public void phoneBindsTheTvWhichOpensTheSocketAndTheBanner() throws Exception {
        startServer();
        agreePrivacy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.textCode6.getText().length() > 0);
        String safecode = safecode(main);
        assertEquals(MainActivity.bindInfo.getSafecode().toString(), safecode);

        // The QR image is read back from its pixels. PURE_BARCODE tells the reader the bitmap
        // holds only the code, and the decoded JSON must carry the same safecode and token.
        Bitmap qr = ((BitmapDrawable) main.codeImg.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        JsonObject payload = JsonParser.parseString(text).getAsJsonObject();
        assertEquals(safecode, payload.get("safecode").getAsString());
        assertEquals(MainActivity.bindInfo.getToken(), payload.get("token").getAsString());

        // The phone side of the bind, using the on-screen code and a nickname, must move the app
        // to BannerActivity. It must also show a toast, put the nickname in the header and open
        // the socket; more than three banner children means the slides loaded.
        phone("/phone/bind?safecode=" + safecode + "&nickname=Tom", "");
        BannerActivity banner = follow(BannerActivity.class);
        assertEquals("设备关联成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Tom", ((TextView) main.findViewById(R.id.header_name)).getText().toString());
        waitFor(() -> MainActivity.wsManager.isWsConnected());
        AutoSlideView slides = banner.banner;
        waitFor(() -> slides.getChildCount() > 3);
    }

    @Test
    public void anExpiredCodeIsReplacedByANewOne() throws Exception {
        // The TTL property is set only while startServer runs and is cleared in finally. The
        // one-second expiry thus applies to this server and does not leak into later tests.
        System.setProperty("stub.codeTtlSeconds", "1");
        try {
            startServer();
        } finally {
            System.clearProperty("stub.codeTtlSeconds");
        }
        agreePrivacy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.textCode6.getText().length() > 0);
        String first = safecode(main);
        waitFor(() -> "二维码已过期，已重新获取".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !safecode(main).equals(first));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aPollAnsweredWithoutACodeIsPolledAgain() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        MockWebServer api = new MockWebServer();
        // Hands out a fixed code and answers every bind poll with a body that has no code,
        // counting the polls; any other path gets 404.
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("GetBindCode")) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":{\"token\":\"t1\",\"safecode\":482913}}");
                }
                if (request.getPath().contains("GetBindInfo")) {
                    polls.incrementAndGet();
                    return new MockResponse().setBody("{\"msg\":\"服务繁忙\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Listening on the port of BuildConfig.baseUrl puts this server where the app sends its
        // requests; shutdown in finally frees the port.
        api.start(HttpUrl.get(BuildConfig.baseUrl).port());
        try {
            agreePrivacy();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> polls.get() >= 3);
            // Three polls without a code must leave the first code on screen.
            assertEquals("482913", safecode(main));
        } finally {
            api.shutdown();
        }
    }

    @Test
    public void withoutServerTheCodeIsAskedAgainEveryFiveSeconds() throws Exception {
        agreePrivacy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A drawable appears even without a server; the server starts only after that first failed
        // ask.
        waitFor(() -> main.codeImg.getDrawable() != null);
        startServer();
        idle(4000);
        // Four seconds after the server comes up no digit is shown yet, so the next ask waits
        // longer than that; the code arrives on a later ask.
        assertEquals("", main.textCode1.getText().toString());
        waitFor(() -> main.textCode6.getText().length() > 0);
    }
}
