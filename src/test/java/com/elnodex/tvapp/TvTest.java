/*
 * Gives every Robolectric test here a shared setup: app-wide static state is reset before each
 * test, and the socket and server are stopped after it. startServer serves a per-test temporary
 * copy of stubs/data through StubServer, so writeData changes stay within one test. phone sends
 * requests to that server, playing the phone's side. idle and waitFor move the main looper's
 * clock; press and follow send keys and create the screens the app starts. The helpers depend on
 * one another; for example, bindThroughHome uses agreePrivacy, phone, follow and waitFor.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import butterknife.internal.DebouncingOnClickListener;

import com.elnodex.tvapp.stub.StubServer;
import com.elnodex.tvapp.utils.SPUtil;
import com.elnodex.tvapp.view.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Runs the app's screens under Robolectric against the stand-in server, the way TvLauncher does:
 * the main looper follows real time, and screens the app starts are created by the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TvTest {
    protected StubServer server;
    protected File dataDir;
    private final OkHttpClient phone = new OkHttpClient();

    @Before
    public void resetApp() throws Exception {
        // These statics can keep their values from one test to the next, so each is set back to a
        // fixed starting value before the test runs.
        MainActivity.wsManager = null;
        MainActivity.bindInfo = null;
        MainActivity.needCheckVersion = true;
        BaseActivity.bannerDatas = null;
        BaseActivity.IS_CONNECT = true;
        setStatic(MainActivity.class, "showNotice", true);
        setStatic(VideoActivity.class, "videoAds", null);
        // A click posts its re-enable to the main looper, which Robolectric empties between tests.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // Outside touch mode, views can take focus as they do with a remote, and many tests check
        // focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // leftApp is static, so it has to be emptied for each test.
        leftApp.clear();
    }

    @After
    public void stopServer() {
        if (MainActivity.wsManager != null) {
            // Stopping the socket keeps its reconnect attempts from running into the next test.
            MainActivity.wsManager.stopConnect();
        }
        if (server != null) {
            server.close();
        }
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Reaches private static fields; the null target works because the field is static.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The stand-in server on the port that BuildConfig names, with a copy of stubs/data. */
    protected void startServer() throws Exception {
        dataDir = Files.createTempDirectory("stubdata").toFile();
        // listFiles returns null if stubs/data is missing, and the loop then fails at once.
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new StubServer(dataDir);
        // Bound to the port in BuildConfig.baseUrl so the app's own requests reach this server.
        server.start(HttpUrl.get(BuildConfig.baseUrl).port());
    }

    protected void writeData(String name, String json) throws Exception {
        Files.writeString(new File(dataDir, name).toPath(), json);
    }

    /** The phone's request to the stand-in server. */
    protected String phone(String path, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url(path));
        // A null body sends a GET; any other body, even "", sends a JSON POST, which is how bind
        // calls are made.
        if (body != null) {
            request.post(RequestBody.create(body, MediaType.parse("application/json")));
        }
        return phone.newCall(request.build()).execute().body().string();
    }

    protected static void idle(long ms) {
        // Moves the looper clock ahead by ms and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper in step with real time until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked first; each round then sleeps 20 ms of real time for background
        // threads and advances the looper 20 ms, and the test fails with "timed out" after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Intents that left the app (no screen of its own), in order. */
    protected static final List<Intent> leftApp = new ArrayList<>();

    /** Creates the next screen that the app starts, as the system would. */
    protected static <T extends Activity> T follow(Class<T> cls) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component target something outside the app; they are stored in
            // leftApp and skipped until an explicit one arrives.
            if (next[0] != null && next[0].getComponent() == null) {
                leftApp.add(next[0]);
                next[0] = null;
            }
            return next[0] != null;
        });
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // setup takes the screen through create, start and resume, using the intent the app sent.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    protected static void agreePrivacy() {
        SPUtil.put(RuntimeEnvironment.getApplication(), "sp_privacy", true);
    }

    /** Binds through the home screen with the phone's bind call; returns the banner screen. */
    protected BannerActivity bindThroughHome() throws Exception {
        agreePrivacy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bind code appears only once the home screen is ready, and the phone's bind call then
        // uses it.
        waitFor(() -> main.textCode6.getText().length() > 0);
        phone("/phone/bind?safecode=" + safecode(main) + "&nickname=Tom", "");
        BannerActivity banner = follow(BannerActivity.class);
        // The banner alone is not enough; the socket must also report connected.
        waitFor(() -> MainActivity.wsManager.isWsConnected());
        return banner;
    }

    static String safecode(MainActivity main) {
        StringBuilder code = new StringBuilder();
        for (TextView digit : new TextView[]{main.textCode1, main.textCode2, main.textCode3,
                main.textCode4, main.textCode5, main.textCode6}) {
            code.append(digit.getText());
        }
        return code.toString();
    }

    protected static void press(Activity activity, int keyCode) {
        // Down and then up, like one remote press, followed by a short idle so posted work runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(10);
    }

    protected static void press(android.app.Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(10);
    }

    static <T extends View> T find(ViewGroup group, Class<T> cls) {
        // Looks at direct children only and returns the first match, or null.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (cls.isInstance(child)) {
                return cls.cast(child);
            }
        }
        return null;
    }
}
