/*
 * Tests of VideoActivity, reached either from the phone after binding or opened directly with the
 * extras WsManager sets. In both cases the media comes from the stub server on the base URL's
 * port. The tests cover the title ad, the pause ad, keys for skip, pause, seek, panels and exit,
 * the pause-ad retry loop, encrypted URLs and the retry panel. Ad requests are counted through log
 * lines, and the loaded pause ads are read by reflection.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.VideoController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import okhttp3.HttpUrl;

public class PlayTest extends TvTest {

    /**
     * Binds through the home screen, sends a play request with the given JSON from the phone, and
     * returns the VideoActivity that follows.
     */
    private VideoActivity cast(String body) throws Exception {
        bindThroughHome();
        phone("/phone/play", body);
        return follow(VideoActivity.class);
    }

    /** VideoActivity started from a plain screen with the extras WsManager sets. */
    private static ActivityController<VideoActivity> open(String path, String position) {
        IntentUtil.setNowContext(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("videoPath", "http://127.0.0.1:" + HttpUrl.get(BuildConfig.baseUrl).port() + path)
                .putExtra("playPosition", position).putExtra("needDecrypt", "0");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static int adRequests() {
        // Each ad request logs one line starting with url: under this tag, so the count is the
        // number of requests sent.
        return (int) ShadowLog.getLogsForTag("AdOkHttp-------->").stream().filter(l -> l.msg.startsWith("url:")).count();
    }

    /** Lets the replies to the requests sent so far arrive. */
    private static void replies() throws InterruptedException {
        // Runs 25 rounds of 20 ms real sleep and idle(20), about half a second for network threads
        // to answer and for what they post to run.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    private static boolean pauseAdsLoaded() {
        try {
            Field ads = VideoActivity.class.getDeclaredField("videoAds");
            ads.setAccessible(true);
            return ads.get(null) != null;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so this check can run inside a waitFor
            // lambda.
            throw new AssertionError(e);
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void castVideoPlaysFromItsPositionAfterTheTitleAdAndPausesWithAnAd() throws Exception {
        startServer();
        // Raising countDown from 3 to 30 keeps the title ad on screen during the checks; its text
        // then reads 30S or a value in the twenties.
        writeData("ads.json", Files.readString(new File(dataDir, "ads.json").toPath()).replace("\"countDown\": 3}", "\"countDown\": 30}"));
        VideoActivity v = cast("{\"play_url\":\"/media/demo.wav?seconds=90\",\"play_title\":\"演示视频\",\"play_position\":30}");
        ImageView adImage = v.fullScreenAd.findViewById(R.id.ad_image);
        waitFor(() -> adImage.getDrawable() != null && "01:30".equals(text(v.tvTotalTime)) && pauseAdsLoaded());
        assertEquals(View.VISIBLE, v.fullScreenAd.getVisibility());
        assertTrue(text(v.fullScreenAd.findViewById(R.id.ad_text)).matches("(30|2\\d)S 点击确认键跳过"));
        assertFalse(v.videoView.isPlaying());
        assertEquals("00:30", text(v.tvCurrentTime));
        assertEquals("演示视频", text(v.tvTitle));

        press(v, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.GONE, v.fullScreenAd.getVisibility());
        assertTrue(v.videoView.isPlaying());
        assertEquals(30000, v.videoView.getCurrentPosition(), 50);
        idle(3000);
        press(v, KeyEvent.KEYCODE_ENTER);
        assertFalse(v.videoView.isPlaying());
        waitFor(() -> v.videoAdBox.getVisibility() == View.VISIBLE);
        assertNotNull(v.videoAd.getDrawable());
        idle(1000);
        assertEquals("00:33", text(v.tvCurrentTime));
        // While paused the clock stays at 00:33 after another second. 33 of 90 seconds is 36.7 %,
        // shown as 36.
        assertEquals(36, v.bottomProgress.getProgress());

        // The first back hides the pause ad, the second only shows the exit toast, and the third
        // finishes the page.
        press(v, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, v.videoAdBox.getVisibility());
        press(v, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出视频", ShadowToast.getTextOfLatestToast());
        assertFalse(v.isFinishing());
        press(v, KeyEvent.KEYCODE_BACK);
        assertTrue(v.isFinishing());
    }

    @Test
    public void leftAndRightSeekTenSecondsWithinTheMediaAndItsEndLeaves() throws Exception {
        startServer();
        // An ads file that is not JSON yields no ads, so playback starts at once.
        writeData("ads.json", "no ads");
        VideoActivity v = open("/media/s.wav?seconds=20", "12").get();
        waitFor(() -> v.videoView.isPlaying());
        assertEquals(View.GONE, v.fullScreenAd.getVisibility());
        assertEquals(12000, v.videoView.getCurrentPosition(), 200);
        // Each left or right press seeks 10 s: 12 goes to 2, then stops at 0. Right then gives 10
        // of 20 s, which is 50 on both bars.
        press(v, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("00:02", text(v.tvCurrentTime));
        press(v, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("00:00", text(v.tvCurrentTime));
        assertEquals(0, v.bottomProgress.getProgress());
        press(v, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("00:10", text(v.tvCurrentTime));
        assertEquals(50, v.bottomProgress.getProgress());
        assertEquals(50, v.seekbar.getProgress());

        assertEquals(View.VISIBLE, v.llBottom.getVisibility());
        // Up hides the bottom panel and leaves the thin progress bar, and down shows the panel
        // again. 5 s without keys hide it.
        press(v, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, v.llBottom.getVisibility());
        assertEquals(View.VISIBLE, v.bottomProgress.getVisibility());
        press(v, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, v.llBottom.getVisibility());
        idle(5000);
        assertEquals(View.GONE, v.llBottom.getVisibility());
        assertFalse(v.isFinishing());
        press(v, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("00:20", text(v.tvCurrentTime));
        assertTrue(v.isFinishing());
    }

    @Test
    public void withoutATitleAdForThePositionTheVideoPlaysAtOnce() throws Exception {
        startServer();
        // With this value changed in ads.json no title ad applies to the video, so it plays with
        // no ad and no dialog showing.
        writeData("ads.json", Files.readString(new File(dataDir, "ads.json").toPath()).replace("\"602641\"", "\"1\""));
        VideoActivity v = open("/media/s.wav?seconds=20", null).get();
        waitFor(() -> v.videoView.isPlaying());
        assertEquals(View.GONE, v.fullScreenAd.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failingPauseAdsAreAskedAgainByOneLoopWhileThePageIsCurrent() throws Exception {
        startServer();
        writeData("ads.json", "no ads");
        ActivityController<VideoActivity> c = open("/media/s.wav?seconds=60", null);
        waitFor(() -> c.get().videoView.isPlaying());
        // Two pause/resume rounds must not start extra loops: across two 5 s idles exactly two
        // more requests go out, one per interval.
        c.pause().resume().pause().resume();
        replies();
        int asked = adRequests();
        idle(5000);
        replies();
        idle(5000);
        replies();
        assertEquals(asked + 2, adRequests());

        // Once another activity is the now-context the page is no longer current. After one
        // settling interval the loop sends no more requests.
        IntentUtil.setNowContext(Robolectric.buildActivity(Activity.class).setup().get());
        idle(5000);
        replies();
        asked = adRequests();
        idle(5000);
        replies();
        idle(5000);
        replies();
        assertEquals(asked, adRequests());
    }

    @Test
    public void generateTimeIsMinutesAndSecondsOrHoursFromOneHour() {
        // Milliseconds are cut to whole seconds, giving mm:ss below one hour and hh:mm:ss from
        // 3600000. E.g. 36061000 is 10 h 1 min 1 s.
        assertEquals("00:00", VideoController.generateTime(999));
        assertEquals("01:05", VideoController.generateTime(65000));
        assertEquals("59:59", VideoController.generateTime(3599999));
        assertEquals("01:00:00", VideoController.generateTime(3600000));
        assertEquals("10:01:01", VideoController.generateTime(36061000));
    }

    @Test
    public void encryptedUrlIsDecryptedByThePlayerWithTheSettingsDecoding() throws Exception {
        startServer();
        // commit writes the setting synchronously before the cast, so the player starts with
        // usingMediaCodec false.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putBoolean("usingMediaCodec", false).commit();
        VideoActivity v = cast("{\"play_url\":\"/media/secret.wav?seconds=42\",\"play_title\":\"t\",\"encrypt\":true}");
        Intent intent = v.getIntent();
        // An encrypted cast passes needDecrypt 1 and an 8-character key, and the path in the
        // intent no longer contains the clear media name.
        assertEquals("1", intent.getStringExtra("needDecrypt"));
        assertEquals(8, intent.getStringExtra("urlDesKey").length());
        assertFalse(intent.getStringExtra("videoPath").contains("secret"));
        // A duration of 42 s shows the player decrypted the path and reached the media.
        waitFor(() -> v.videoView.getDuration() == 42000);
        assertTrue(ShadowLog.getLogsForTag("VideoPlayer").stream()
                .anyMatch(l -> l.msg.equals("enableMediaCodec: false")));
    }

    @Test
    public void unreachableMediaShowsRetryAndEnterLoadsAgain() throws Exception {
        VideoActivity v = open("/media/r.wav?seconds=30", null).get();
        // With no server the retry panel shows, the title ad stays hidden and seeking is off.
        // After the server starts, enter loads the media again.
        waitFor(() -> v.appVideoRetry.getVisibility() == View.VISIBLE
                && v.fullScreenAd.getVisibility() == View.GONE);
        assertFalse(v.seekbar.isEnabled());
        startServer();
        press(v, KeyEvent.KEYCODE_ENTER);
        waitFor(() -> v.videoView.isPlaying());
        assertEquals(30000, v.videoView.getDuration());
        assertEquals(View.GONE, v.appVideoRetry.getVisibility());
    }
}
