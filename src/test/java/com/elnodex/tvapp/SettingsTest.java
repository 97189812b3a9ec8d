/*
 * Drives the settings screen and the in-app update flow under Robolectric, through clicks and key
 * presses, and checks stored preferences, toasts, dialogs and started intents. Each test rewrites
 * version.json with newVersion before a screen checks for updates, then locates dialogs in
 * ShadowDialog's shown list through shown(), which returns the latest match. The TvTest helpers
 * waitFor and idle advance the main looper so posted work and network replies are handled. Before
 * each test, storage permissions are granted and FileProvider's cached roots are emptied. After
 * each test, the install permission that some tests grant is withdrawn again.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elnodex.tvapp.http.WsManager;
import com.elnodex.tvapp.view.CustomDialog;
import com.elnodex.tvapp.view.PrivacyDialog;

import org.junit.After;
import org.junit.Before;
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
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class SettingsTest extends TvTest {

    /**
     * MIME type that every install intent checked here must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Before
    public void resetHost() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps an authority's folders for the process; each test has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // target.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void resetInstallRight() {
        // Without this reset, a test that granted the install right would change the next one,
        // where the forced-update test expects the system screen that asks for this right.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the app's settings as the system does, with the APPLICATION_PREFERENCES intent. */
    private static SettingActivity openSettings() throws Exception {
        // Resolving through the package manager first also checks that the manifest routes
        // APPLICATION_PREFERENCES for this package to SettingActivity.
        Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SettingActivity.class.getName(), info.activityInfo.name);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
                intent.setClassName(app(), info.activityInfo.name)).setup().get();
        // The screen counts as ready only once updateBtn exists and holds focus, because it can
        // still be null right after setup.
        waitFor(() -> s.updateBtn != null && s.updateBtn.isFocused());
        return s;
    }

    private static boolean mediaCodec() {
        // A missing key reads as true, which matches radioBtn1 being checked on a first start;
        // clicking radioBtn2 stores false.
        return app().getSharedPreferences("setting", 0).getBoolean("usingMediaCodec", true);
    }

    /**
     * Writes version 1.0.3 with a fixed description; the tests use type 0 for an update that can
     * be cancelled and type 1 for a forced one, and url may be a server path or a full address.
     */
    private void newVersion(int type, String url) throws Exception {
        writeData("version.json", "{\"tv_version\":\"1.0.3\",\"tv_description\":\"修复已知问题\","
                + "\"tv_update_type\":" + type + ",\"tv_update_url\":\"" + url + "\"}");
    }

    /** The last shown dialog of that class passing the test, or null. */
    private static <T extends Dialog> T shown(Class<T> cls, Predicate<T> test) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // found is overwritten on every match, so the last matching dialog in show order wins;
            // with no match it stays null.
            found = cls.isInstance(d) && test.test(cls.cast(d)) ? cls.cast(d) : found;
        }
        return found;
    }

    private static ProgressDialog download() {
        // The download dialog is recognised by its message; String.valueOf turns a null message
        // into "null", which never matches.
        return shown(ProgressDialog.class, p -> "正在下载新版本".equals(String.valueOf(shadowOf(p).getMessage())));
    }

    private static CustomDialog updateDialog(Dialog before) throws Exception {
        // Excluding before keeps an earlier dialog, such as the privacy dialog or a previous
        // update dialog, from being taken for the new one; the title must then show the version
        // from version.json.
        waitFor(() -> shown(CustomDialog.class, d -> d != before && d.isShowing()) != null);
        CustomDialog d = shown(CustomDialog.class, x -> x != before);
        assertEquals("发现新版本：V1.0.3", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.message)).getText().toString());
        return d;
    }

    private static File apk(String name) {
        return new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private static Intent nextStarted() throws Exception {
        // A one-slot array lets the lambda store the intent; getNextStartedActivity removes it
        // from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void settingsShowTheChoicesClearTheCacheCheckTheVersionAndUnbind() throws Exception {
        startServer();
        File cached = new File(app().getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        // 3072 bytes is what the screen shows as 3.0KB.
        Files.write(cached.toPath(), new byte[3072]);
        SettingActivity s = openSettings();
        BitmapDrawable blur = (BitmapDrawable) s.settingBox.getBackground();
        // The blurred background is built from a copy one eighth as wide as wrapContent, e.g. 1000
        // px gives 125 px.
        assertEquals(s.wrapContent.getWidth() / 8, blur.getBitmap().getWidth());
        assertTrue(s.radioBtn1.isChecked());
        s.radioBtn2.performClick();
        assertFalse(mediaCodec());

        assertEquals("3.0KB", s.cacheSize.getText().toString());
        s.settingItem2.performClick();
        // The file is deleted at once, but the label and toast change only after a delay: nothing
        // yet at 1900 ms, both updated by 2000 ms.
        assertFalse(cached.exists());
        idle(1900);
        assertEquals("3.0KB", s.cacheSize.getText().toString());
        assertNull(ShadowToast.getLatestToast());
        idle(100);
        assertEquals("已清除缓存：3.0KB", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0B", s.cacheSize.getText().toString());

        s.settingItem3.performClick();
        assertEquals("当前设备未关联", ShadowToast.getTextOfLatestToast());

        // radioBtn2 was stored earlier, so the second screen opens with it checked.
        bindThroughHome();
        String token = MainActivity.bindInfo.getToken();
        SettingActivity again = openSettings();
        assertTrue(again.radioBtn2.isChecked());
        again.radioBtn1.performClick();
        assertTrue(mediaCodec());
        again.settingItem3.performClick();
        assertEquals("已解除关联", ShadowToast.getTextOfLatestToast());
        // The server is polled until the old token reports code -2; checked exceptions are wrapped
        // because BooleanSupplier cannot throw them.
        waitFor(() -> {
            try {
                return phone("/api/TV/GetBindInfo?token=" + token, null).contains("\"code\":-2");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        idle(6000);
        // Six seconds later the socket is still DISCONNECTED, so it does not reconnect after an
        // unbind.
        assertEquals(WsManager.WsStatus.DISCONNECTED, MainActivity.wsManager.getCurrentStatus());
        // Last: after a passed check, a new home screen asks for a bind code in onCreate and onResume.
        again.updateBtn.performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsResumedAfterAnotherScreenHoldOneWorkingPanel() throws Exception {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = c.get();
        waitFor(() -> s.updateBtn != null && s.updateBtn.isFocused());
        Button first = s.updateBtn;
        // A full pause-to-resume cycle makes the screen build a new updateBtn, yet settingBox
        // keeps a single child, and the new radio buttons still write the preference.
        c.pause().stop().restart().start().resume();
        waitFor(() -> s.updateBtn != first && s.updateBtn.isFocused());
        assertEquals(1, s.settingBox.getChildCount());
        s.radioBtn2.performClick();
        assertTrue(s.radioBtn2.isChecked());
        assertFalse(mediaCodec());
    }

    @Test
    public void aNewVersionFoundAfterConsentIsDownloadedAndInstalled() throws Exception {
        startServer();
        newVersion(0, "/update/tvapp-1.0.3.apk");
        // Consent is not stored, so the privacy dialog shows first, and the version check only
        // starts after it is accepted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = shown(PrivacyDialog.class, d -> true);
        privacy.findViewById(R.id.btn_enter).performClick();
        CustomDialog d = updateDialog(privacy);
        // With the install right granted, accepting downloads the file instead of asking for the
        // right.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        d.findViewById(R.id.positive_button).performClick();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals("content://com.elnodex.tvapp.fileprovider/download/tvapp-1.0.3.apk", install.getData().toString());
        // The served file is 256 KiB, i.e. 262144 bytes, and the whole of it must be saved.
        assertEquals(256 * 1024, apk("tvapp-1.0.3.apk").length());
        assertEquals(100, download().getProgress());
        assertFalse(download().isShowing());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // Right after the download the home screen shows no bind code.
        assertEquals("", main.textCode6.getText().toString());

        d.findViewById(R.id.positive_button).performClick();
        // A second accept finds the file already saved and starts the install at once, with no
        // waitFor and no new download.
        assertEquals(APK, shadowOf(app()).getNextStartedActivity().getType()); // downloaded: at once
    }

    @Test
    public void aForcedUpdateStaysAndAnOptionalOneCanBeCancelled() throws Exception {
        startServer();
        // Consent is stored beforehand, so no privacy dialog shows and updateDialog needs no
        // dialog to exclude.
        agreePrivacy();
        newVersion(1, "/update/tvapp-1.0.3.apk");
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomDialog d = updateDialog(null);
        assertEquals(View.GONE, d.findViewById(R.id.negative_button).getVisibility());
        // Back is ignored on a forced update, and the dialog still shows half a second later.
        press(d, KeyEvent.KEYCODE_BACK);
        idle(500);
        assertTrue(d.isShowing());
        // Enter clicks the focused 更新, the only way on; without the install right it is asked for
        assertTrue(d.findViewById(R.id.positive_button).isFocused());
        press(d, KeyEvent.KEYCODE_ENTER);
        Intent ask = nextStarted();
        // Because @After withdrew the install right, accepting opens the system screen for this
        // package instead of downloading.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:com.elnodex.tvapp", ask.getData().toString());
        assertTrue(d.isShowing());
        assertEquals("", forced.textCode6.getText().toString());

        newVersion(0, "/update/tvapp-1.0.3.apk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passing the forced dialog keeps it from being taken for the optional one that the new
        // home screen shows.
        CustomDialog optional = updateDialog(d);
        optional.findViewById(R.id.negative_button).performClick();
        assertFalse(optional.isShowing());
        // Cancelling lets the home screen go on and fetch a bind code.
        waitFor(() -> main.textCode6.getText().length() > 0);
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndInstallsNothing() throws Exception {
        startServer();
        MockWebServer files = new MockWebServer();
        // The first download attempt gets a 404; the second gets a body that is cut off partway
        // through.
        files.enqueue(new MockResponse().setResponseCode(404));
        files.enqueue(new MockResponse().setBody(new Buffer().write(new byte[200000]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        files.start();
        try {
            newVersion(0, files.url("/tvapp.apk").toString());
            // Granted here so that each failure comes from the download itself and not from the
            // missing install right.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
            SettingActivity s = openSettings();
            s.updateBtn.performClick();
            CustomDialog d = updateDialog(null);
            d.findViewById(R.id.positive_button).performClick();
            // After the 404 the download ends without any progress dialog having been shown.
            waitFor(() -> ShadowLog.getLogsForTag("BaseActivity").stream().anyMatch(l -> "下载结束".equals(l.msg)));
            assertNull(download());

            d.findViewById(R.id.positive_button).performClick();
            // On the cut-off body the progress dialog shows and is then closed; no partial file
            // remains, no install starts, and the update dialog stays open for another attempt.
            waitFor(() -> download() != null && !download().isShowing());
            assertFalse(apk("tvapp.apk").exists());
            assertNull(shadowOf(app()).getNextStartedActivity());
            assertTrue(d.isShowing());
        } finally {
            files.shutdown();
        }
    }
}
