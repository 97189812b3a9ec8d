/*
 * Covers startup: the splash ad countdown and how it ends, ad server failures, the privacy consent
 * dialog, and home-screen behaviour such as tutorials, network loss and the back key. Every screen
 * the app starts is created by the test through follow or checked with assertWentHome, and keys go
 * in through press. splashAt3 first empties the queue of started intents, so a later check sees
 * only what the new splash started. homeWithCode brings the home screen to the point where a bind
 * code shows and appItem4 has focus, and several tests start from there.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnodex.tvapp.utils.Aes;
import com.elnodex.tvapp.utils.SPUtil;
import com.elnodex.tvapp.view.PrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StartTest extends TvTest {
    /**
     * Text added after the seconds while keys may skip the ad; the auto-skip test expects no text,
     * so it passes an empty hint.
     */
    private static final String HINT = " 点击确认键跳过";
    /**
     * Keys that end a skippable ad early; the auto-skip test sends the same keys and they must do
     * nothing there.
     */
    private static final int[] KEYS = {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK};

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String span(Spanned s, Object span) {
        // The part of the text that the span covers, e.g. the linked title.
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }

    private static List<Dialog> privacyDialogs() {
        // All privacy dialogs shown so far, in show order, so counting them tells whether a new
        // home screen asked again.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyDialog)
                .collect(Collectors.toList());
    }

    private static Dialog privacyDialog() {
        List<Dialog> all = privacyDialogs();
        assertTrue(all.get(all.size() - 1).isShowing());
        return all.get(all.size() - 1);
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static SplashActivity splashAt3(String hint) throws Exception {
        // The empty loop drains intents left by earlier screens, so assertWentHome sees only this
        // splash's intent.
        while (app().getNextStartedActivity() != null) {
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3S shows once the ad has loaded and the countdown has begun.
        waitFor(() -> ("3S" + hint).equals(text(splash, R.id.ad_text)));
        return splash;
    }

    private static void assertWentHome(SplashActivity splash) {
        // Exactly one intent, to MainActivity, and the splash must be finishing.
        Intent next = app().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app().getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdCountsDownOrEndsOnAKeyThenHome() throws Exception {
        startServer();
        SplashActivity splash = splashAt3(HINT);
        // For s = 2, 1, 0 the label drops one step per second, and no screen has started before
        // each step.
        for (int s = 2; s >= 0; s--) {
            assertNull(app().peekNextStartedActivity());
            idle(1000);
            assertEquals(s + "S" + HINT, text(splash, R.id.ad_text));
        }
        assertTrue(splash.isFinishing());
        follow(MainActivity.class);
        // The ad image is loaded into the view even though the splash is already finishing.
        waitFor(() -> ((ImageView) splash.findViewById(R.id.ad_image)).getDrawable() != null);

        for (int key : KEYS) {
            SplashActivity early = splashAt3(HINT);
            // At 3S any of these keys goes home at once.
            press(early, key);
            assertWentHome(early);
        }
    }

    /** An error with null data, no positions, a position with no ads: each still leads home. */
    @Test
    public void anAdServerErrorOrNoAdsStillLeadHome() throws Exception {
        String key = Aes.getSecretKey();
        // Three replies: status 500 with null data, an empty position list, and a position whose
        // ad list is empty; the data field is encrypted with Aes under the app's key.
        for (String reply : new String[]{"{\"status\":500,\"message\":\"广告服务维护中\",\"data\":null}",
                "{\"status\":200,\"message\":\"ok\",\"data\":\"" + Aes.encrypt(key, "{\"posList\":[]}") + "\"}",
                "{\"status\":200,\"message\":\"ok\",\"data\":\"" + Aes.encrypt(key, "{\"posList\":[{\"adPosId\":602640,\"ads\":[]}]}") + "\"}"}) {
            MockWebServer ads = new MockWebServer();
            ads.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody(reply);
                }
            });
            // Each reply gets a new server on the port of BuildConfig.adBaseUrl; shutting it down
            // in finally frees that port for the next reply.
            ads.start(HttpUrl.get(BuildConfig.adBaseUrl.trim()).port());
            try {
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                // No countdown is expected here, only the move to the home screen.
                waitFor(() -> app().peekNextStartedActivity() != null);
                assertWentHome(splash);
            } finally {
                ads.shutdown();
            }
        }
    }

    @Test
    public void autoSkipAdIgnoresKeysAndEndsAtZero() throws Exception {
        startServer();
        String ads = Files.readString(new File(dataDir, "ads.json").toPath());
        // The replacement needs the exact spacing used in ads.json; if it differs, nothing is
        // replaced and the ad stays skippable.
        writeData("ads.json", ads.replaceFirst("\"isAutoSkip\": false", "\"isAutoSkip\": true"));
        SplashActivity splash = splashAt3("");
        for (int key : KEYS) {
            press(splash, key);
        }
        // Keys did not end the ad, and no screen was started.
        assertNull(app().peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        idle(1000);
        assertEquals("2S", text(splash, R.id.ad_text));
        // 2S after one second and 0S after three, and only then does the splash go home.
        idle(2000);
        assertEquals("0S", text(splash, R.id.ad_text));
        assertWentHome(splash);
    }

    @Test
    public void consentAgreedAfterReadingTermsAndPolicy() throws Exception {
        startServer();
        // The controller is kept so the home screen can be paused and resumed around each document
        // screen, as it would be when covered.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        Dialog dialog = privacyDialog();
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText();
        ForegroundColorSpan[] spans = tips.getSpans(0, tips.length(), ForegroundColorSpan.class);
        // Exactly two coloured spans, the terms title followed by the policy title.
        assertEquals(2, spans.length);
        assertEquals("《使用条款》", span(tips, spans[0]));
        assertEquals("《隐私政策》", span(tips, spans[1]));

        for (Class<? extends Activity> cls : List.of(TermsActivity.class, PrivacyPolicyActivity.class)) {
            // btn_view1 opens TermsActivity and btn_view2 opens PrivacyPolicyActivity; after back,
            // the dialog must still be showing.
            dialog.findViewById(cls == TermsActivity.class ? R.id.btn_view1 : R.id.btn_view2).performClick();
            Activity doc = follow(cls);
            mc.pause();
            press(doc, KeyEvent.KEYCODE_BACK);
            assertTrue(doc.isFinishing());
            mc.resume();
            assertTrue(dialog.isShowing());
        }

        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        // Reading with default false proves that true was written.
        assertEquals(true, SPUtil.get(main, "sp_privacy", false));
        assertEquals(main.getString(R.string.confirmed), ShadowToast.getTextOfLatestToast());
        waitFor(() -> main.textCode6.getText().length() > 0);

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> later.textCode6.getText().length() > 0);
        // The second home screen finds consent stored and shows no new dialog, so the count stays
        // at one.
        assertEquals(1, privacyDialogs().size());
    }

    @Test
    public void consentRefusedIsStoredAndAskedAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = privacyDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        // Reading with default true proves that false was written; the home screen then finishes.
        assertEquals(false, SPUtil.get(main, "sp_privacy", true));
        assertTrue(main.isFinishing());
        Robolectric.buildActivity(MainActivity.class).setup();
        privacyDialog();
        // Refusal does not stop the next home screen from asking, so a second dialog is shown.
        assertEquals(2, privacyDialogs().size());
    }

    private MainActivity homeWithCode() throws Exception {
        startServer();
        // notices.json is replaced by an empty object before the home screen loads it.
        writeData("notices.json", "{}");
        agreePrivacy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tests below rely on appItem4 having focus, since Enter on the home screen acts on
        // the focused item.
        waitFor(() -> main.textCode6.getText().length() > 0 && main.appItem4.isFocused());
        return main;
    }

    @Test
    public void tutorialsOpenFromHomeAndCloseOnTheirButton() throws Exception {
        MainActivity main = homeWithCode();
        // Enter on the focused appItem4 opens the tutorials; Enter on their focused button
        // finishes them.
        press(main, KeyEvent.KEYCODE_ENTER);
        TutorialsActivity tutorials = follow(TutorialsActivity.class);
        waitFor(() -> tutorials.tutorialsBtn.isFocused());
        press(tutorials, KeyEvent.KEYCODE_ENTER);
        assertTrue(tutorials.isFinishing());

        // A plain click on appItem4 takes the same path.
        main.appItem4.performClick();
        TutorialsActivity again = follow(TutorialsActivity.class);
        again.tutorialsBtn.performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void networkLostIsShownAndBackReloads() throws Exception {
        MainActivity main = homeWithCode();
        String first = safecode(main);
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // The connected NetworkInfo is kept so it can be restored later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        assertEquals("网络已连接", text(main, R.id.header_network));

        // Clearing the active network and broadcasting the change makes the screen show the
        // offline state; idle lets the receiver run.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals("您当前未连接网络，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals("网络未连接", text(main, R.id.header_network));

        shadowOf(cm).setActiveNetworkInfo(connected);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
        assertEquals("网络已连接", text(main, R.id.header_network));
        // After reconnecting, the home screen loads again and shows a new bind code.
        waitFor(() -> !safecode(main).equals(first));
    }

    @Test
    public void backOnceOnHomeAndBannerOnlyToasts() throws Exception {
        MainActivity main = homeWithCode();
        // A first back only shows a toast, both on the home screen and on the banner screen
        // reached by binding.
        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出App", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        phone("/phone/bind?safecode=" + safecode(main) + "&nickname=Tom", "");
        BannerActivity banner = follow(BannerActivity.class);
        press(banner, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出App", ShadowToast.getTextOfLatestToast());
        assertFalse(banner.isFinishing());
    }
}
