/*
 * Tests of notices. The home screen asks the server for type-1 notices once per process and again
 * on each app_item_2 click. It shows them in a CustomDialog paged with the arrow keys. A notice
 * pushed from the phone instead becomes a CustomScrollBar on the current screen's layout. Requests
 * are counted through OkHttp log lines, and private state is read by reflection.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnodex.tvapp.view.CustomDialog;
import com.elnodex.tvapp.view.CustomScrollBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class NoticeTest extends TvTest {
    /**
     * Path of the notice query; each OkHttp log line that contains it counts as one request.
     */
    private static final String ASK = "/TV/GetNoticeInfo?notice_type=1";

    @Test
    public void homeShowsTheNoticesOncePerProcessAndOnEachTileClick() throws Exception {
        agreePrivacy();
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomDialog dialog = noticeDialog();
        // The expected text is the first type-1 entry of the notices.json the server serves.
        JsonObject first = JsonParser.parseString(Files.readString(new File(dataDir, "notices.json").toPath()))
                .getAsJsonObject().getAsJsonArray("1").get(0).getAsJsonObject();
        assertEquals(first.get("notice_title").getAsString(), text(dialog, R.id.title));
        assertEquals(first.get("notice_content").getAsString(), text(dialog, R.id.message));
        assertEquals(1, logs("OkHttp", ASK));
        press(dialog, KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isShowing());

        main.appItem2.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        CustomDialog again = noticeDialog();
        assertEquals(first.get("notice_title").getAsString(), text(again, R.id.title));
        assertEquals(2, logs("OkHttp", ASK));

        // A second MainActivity in the same process must not ask again, so the count stays at 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(10);
        assertEquals(2, logs("OkHttp", ASK));
    }

    @Test
    public void arrowsPageWithinTheListAndEnterCloses() throws Exception {
        agreePrivacy();
        startServer();
        writeData("notices.json", "{\"1\":[{\"notice_title\":\"一\",\"notice_content\":\"a\"},"
                + "{\"notice_title\":\"二\",\"notice_content\":\"b\"},{\"notice_title\":\"三\",\"notice_content\":\"c\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomDialog dialog = noticeDialog();
        // With three notices the left arrow is hidden on the first page and the right arrow on the
        // last. Presses past either end leave the page unchanged.
        page(dialog, "一", "a", View.GONE, View.VISIBLE);
        press(dialog, KeyEvent.KEYCODE_DPAD_LEFT);
        page(dialog, "一", "a", View.GONE, View.VISIBLE);
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        page(dialog, "二", "b", View.VISIBLE, View.VISIBLE);
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        page(dialog, "三", "c", View.VISIBLE, View.GONE);
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        page(dialog, "三", "c", View.VISIBLE, View.GONE);
        press(dialog, KeyEvent.KEYCODE_ENTER);
        assertFalse(dialog.isShowing());

        // app_item_2 asks again, and an empty list shows nothing.
        writeData("notices.json", "{\"1\":[]}");
        main.appItem2.performClick();
        idle(10);
        assertEquals(2, logs("OkHttp", ASK));
        // Waiting for the empty reply in the log means a dialog, had one been made, would be
        // showing by now; the latest dialog must still be the old one.
        waitForLog("OkHttp", "\"data\":[]");
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void phoneNoticeScrollsOnTheCurrentScreenAndRemovesItself() throws Exception {
        startServer();
        BannerActivity banner = bindThroughHome();
        ViewGroup group = banner.findViewById(R.id.banner_activity);
        phone("/phone/notice", "第一条通知");
        waitFor(() -> find(group, CustomScrollBar.class) != null);
        CustomScrollBar first = find(group, CustomScrollBar.class);
        assertEquals("第一条通知", textOf(first));
        // The test calls surfaceCreated itself to start the scroll loop; 200 ms later the bar is
        // still in the layout.
        first.surfaceCreated(first.getHolder());
        idle(200);
        assertSame(group, first.getParent());

        phone("/phone/notice", "第二条通知");
        // A new notice takes the previous bar out, and the count below shows only one bar in the
        // layout.
        waitFor(() -> first.getParent() == null);
        CustomScrollBar second = find(group, CustomScrollBar.class);
        assertNotNull(second);
        assertEquals("第二条通知", textOf(second));
        long bars = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            bars += group.getChildAt(i) instanceof CustomScrollBar ? 1 : 0;
        }
        assertEquals(1, bars);
        second.surfaceCreated(second.getHolder());
        idle(200);
        assertSame(group, second.getParent());
        // Up to 1200 steps of 100 ms give the bar time to finish its passes, after which it has
        // removed itself.
        for (int i = 0; i < 1200 && second.getParent() != null; i++) {
            idle(100);
        }
        assertNull(second.getParent());

        // The splash gives no view group: the notice shows nowhere.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With the splash current there is no group for the bar. The WsManager log line proves the
        // notice arrived, yet the banner layout gains no bar.
        phone("/phone/notice", "第三条通知");
        waitForLog("WsManager", "第三条通知");
        assertNull(find(group, CustomScrollBar.class));
    }

    /**
     * Waits until the latest dialog is a CustomDialog, then checks that it is showing.
     */
    private static CustomDialog noticeDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Checks one page: the title, the message, and the visibility of the left and right arrow
     * views.
     */
    private static void page(CustomDialog d, String title, String message, int left, int right) {
        assertEquals(title, text(d, R.id.title));
        assertEquals(message, text(d, R.id.message));
        assertEquals(left, d.findViewById(R.id.check_left).getVisibility());
        assertEquals(right, d.findViewById(R.id.check_right).getVisibility());
    }

    private static String text(CustomDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String textOf(CustomScrollBar bar) throws Exception {
        // text is private, so it is read by reflection.
        Field text = CustomScrollBar.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(bar);
    }

    private static long logs(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(part)).count();
    }

    /** Waits for the log line of another thread, then runs what that thread posted right after it. */
    private static void waitForLog(String tag, String part) throws Exception {
        waitFor(() -> logs(tag, part) > 0);
        Thread.sleep(50);
        idle(20);
    }
}
