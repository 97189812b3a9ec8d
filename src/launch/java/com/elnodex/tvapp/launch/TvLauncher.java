/*
 * Drives the app under Robolectric as a TV would, from a line script on stdin. main runs the JUnit
 * test on its own thread and turns its result into the exit code. run() takes commands from a
 * queue that a stdin thread fills, and tick() runs after every command and every idle poll. tick()
 * advances the paused main looper by the wall time that has passed, replays recorded activity
 * starts and finishes on the controller stack, and then syncs SurfaceView callbacks. report()
 * prints the focused window's texts, the dialogs, new toasts and the lines that resolve() and
 * start() left in out.
 */
package com.elnodex.tvapp.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part for running the app under Robolectric, and no more: what a TV box's activity
 * manager and window system do. It starts the launcher activity out of touch mode, keeps the main
 * looper running in step with real time, runs the app's activity starts and finishes as a back
 * stack, creates SurfaceView surfaces, and feeds remote-control keys from stdin (one command a
 * line: a key name, `settings`, `network off|on`, `wait N`, `quit`; # starts a comment). After
 * each command it prints what the screen shows. Intents that leave the app are printed, not run.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = TvLauncher.TvResources.class)
public class TvLauncher {
    /**
     * Set only after the test thread has returned, so the shutdown hook can tell an exit called
     * from inside the app (done still false) from main's own System.exit.
     */
    private static volatile boolean done;

    public static void main(String[] args) throws Exception {
        // Set before JUnitCore builds the Robolectric runner, so the runner sees it from the
        // start.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Class.forName("org.robolectric.util.TempDirectory$1");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!done) {
                System.out.println("== the app ended the process (System.exit)");
            }
        }));
        // A one-element array lets the lambda hand the JUnit Result back to this thread.
        Result[] result = new Result[1];
        Thread t = new Thread(() -> result[0] = new JUnitCore().run(TvLauncher.class), "tv-host");
        t.setDaemon(true);
        t.start();
        t.join();
        // An exception the app throws ends the test as a failure; each failure is printed with its
        // stack trace.
        for (Failure f : result[0].getFailures()) {
            System.out.println("== the app crashed: " + f.getTrace());
        }
        done = true;
        // done is set first, so the hook stays quiet; the exit code is 0 only when the test
        // passed.
        System.exit(result[0].wasSuccessful() ? 0 : 1);
    }

    /** A TV box's framework configuration: windows start out of touch mode (config_defaultInTouchMode). */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        /**
         * The resource id of config_defaultInTouchMode, looked up on the first getBoolean call; 0
         * means it has not been looked up yet.
         */
        private static int defaultInTouchMode;
        @RealObject
        private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            if (defaultInTouchMode == 0) {
                defaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
            }
            // Reports false for that one id, so windows start out of touch mode. Every other id
            // goes to the real Resources method through the @Direct reflector, which bypasses this
            // shadow and so does not recurse into it.
            return id != defaultInTouchMode && reflector(ResourcesDirect.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesDirect {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /**
     * Short names accepted on stdin. Any other name is used as the KEYCODE_ suffix as given: LEFT
     * becomes DPAD_LEFT, and BACK stays BACK.
     */
    private static final Map<String, String> ALIAS = Map.of("LEFT", "DPAD_LEFT", "RIGHT", "DPAD_RIGHT",
            "UP", "DPAD_UP", "DOWN", "DPAD_DOWN", "CENTER", "DPAD_CENTER");
    /**
     * The focus direction used when an arrow key's down event is left unhandled.
     */
    private static final Map<Integer, Integer> ARROWS = Map.of(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT,
            KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);

    /**
     * Activity controllers in start order. The last one is the resumed top activity, and finish(i)
     * may remove one from any position.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The SurfaceViews whose surface has been created, each mapped to its last reported
     * WIDTHxHEIGHT. Keys are compared by identity, not by equals.
     */
    private final Map<SurfaceView, String> surfaces = new IdentityHashMap<>();
    /**
     * Lines gathered between reports (intents that leave the app, missing activity classes);
     * report() prints them and then clears the list.
     */
    private final List<String> out = new ArrayList<>();
    private Application app;
    /**
     * The nanoTime up to which the looper clock has been advanced. tick() moves it only by whole
     * milliseconds, so a leftover fraction carries into the next tick.
     */
    private long last;
    /**
     * How many of the shown toasts have already been printed, so that each report prints only the
     * new ones.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // Reading stdin on its own thread lets the loop keep ticking the looper while no input
        // arrives. End of input, or a read error, queues quit.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line.trim());
                }
            } catch (Exception e) {
                System.out.println("== stdin: " + e);
            }
            commands.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        // Done before the first activity starts, so its windows are created out of touch mode,
        // where D-pad focus applies.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that "network on" can put back the original active network after "network off"
        // set it to null.
        NetworkInfo network = cm.getActiveNetworkInfo();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no launcher activity resolves, start gets null and does nothing, and the report shows
        // the home screen.
        start(resolve(main));
        // The clock base is taken only after the first start, so the time spent building the
        // activity is not replayed onto the looper.
        last = System.nanoTime();
        runFor(2000);
        report("start");
        while (true) {
            // The 20 ms timeout makes tick() run about every 20 ms even while no command arrives.
            String cmd = commands.poll(20, TimeUnit.MILLISECONDS);
            tick();
            // Blank lines and # comments skip the report.
            if (cmd == null || cmd.isEmpty() || cmd.startsWith("#")) {
                continue;
            }
            String[] w = cmd.split("\\s+");
            if (w[0].equals("quit")) {
                return;
            } else if (w[0].equals("wait") && w.length == 2) {
                // For example, "wait 1.5" runs the looper for 1500 ms of real time.
                runFor((long) (Double.parseDouble(w[1]) * 1000));
            } else if (w[0].equals("settings")) {
                Intent i = new Intent("android.intent.action.APPLICATION_PREFERENCES")
                        .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                start(resolve(i));
                runFor(500);
            } else if (w[0].equals("network") && w.length == 2) {
                boolean on = w[1].equals("on");
                // Off clears the active network, so a check such as
                // NetworkUtils.isNetworkConnected sees none. The broadcast reaches receivers
                // registered for CONNECTIVITY_ACTION.
                shadowOf(cm).setActiveNetworkInfo(on ? network : null);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
                runFor(500);
            } else if (!key(w[0].toUpperCase())) {
                System.out.println("> " + cmd + ": unknown command");
                continue;
            } else {
                runFor(500);
            }
            report(cmd);
        }
    }

    /** Sends a key as down+up to the focused window; an unhandled arrow moves the focus. */
    private boolean key(String name) {
        int code;
        try {
            // Reads KeyEvent's public constant by name: CENTER reads KEYCODE_DPAD_CENTER. An
            // unknown name throws NoSuchFieldException, and the method returns false.
            code = KeyEvent.class.getField("KEYCODE_" + ALIAS.getOrDefault(name, name)).getInt(null);
        } catch (ReflectiveOperationException e) {
            return false;
        }
        // Both events share this down time, as the two halves of one key press do.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent ev = new KeyEvent(now, SystemClock.uptimeMillis(), action, code, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
            // The dialog and the activity are looked up again for the up event, because the down
            // event may have opened or closed a window.
            Dialog d = topDialog();
            Activity a = top();
            // With no window on screen, the key is dropped but still counts as a known command.
            if (d == null && a == null) {
                return true;
            }
            boolean handled = d != null ? d.dispatchKeyEvent(ev) : a.dispatchKeyEvent(ev);
            View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
            // Only an unhandled arrow down moves focus. With nothing focused, the default focus is
            // restored; otherwise focus moves to whatever focusSearch finds in that direction.
            if (!handled && action == KeyEvent.ACTION_DOWN && ARROWS.containsKey(code)) {
                View focused = root.findFocus();
                if (focused == null) {
                    root.restoreDefaultFocus();
                } else {
                    View next = focused.focusSearch(ARROWS.get(code));
                    if (next != null && next != focused) {
                        next.requestFocus(ARROWS.get(code));
                    }
                }
            }
            // The looper runs between the down and the up, so messages posted while handling the
            // down are handled before the up arrives.
            tick();
        }
        return true;
    }

    /**
     * Uses wall time and sleeps 20 ms between ticks. runFor(500) gives about 25 ticks and moves
     * the looper clock about 500 ms.
     */
    private void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            tick();
        }
    }

    /** Moves the main looper's clock by the real time passed, then does the system's part. */
    private void tick() {
        long now = System.nanoTime();
        // Only whole milliseconds are used: after 25.7 ms, the looper moves 25 ms and last keeps
        // the 0.7 ms for the next tick.
        long ms = (now - last) / 1_000_000;
        last += ms * 1_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Repeats until a pass neither starts nor finishes an activity, because the lifecycle
        // calls of one pass may themselves start or finish another.
        for (boolean changed = true; changed; ) {
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Each intent goes before those already taken, which reverses the order in which
                // getNextStartedActivity returns them.
                started.add(0, i);
            }
            for (Intent i : started) {
                start(resolve(i));
            }
            changed = !started.isEmpty();
            // Finishes are checked only in a pass that started nothing, one per pass and from the
            // top down, because finish shifts indices and may resume the activity below.
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
        }
        surfaces();
    }

    /** The component in this app that the intent names or resolves to, or null. */
    private Intent resolve(Intent intent) {
        // An implicit intent gets the component the package manager picks; when nothing matches,
        // the component stays null.
        if (intent.getComponent() == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null) {
                intent = new Intent(intent).setComponent(
                        new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            }
        }
        ComponentName c = intent.getComponent();
        // An intent with no component, or with one in another package, is recorded in out and
        // returns null, so start ignores it. Extras are added by hand so that array values show
        // their elements.
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            StringBuilder sb = new StringBuilder("Intent { ").append(intent.toShortString(false, true, false, false)).append(" }");
            if (intent.getExtras() != null) {
                for (String k : intent.getExtras().keySet()) {
                    Object v = intent.getExtras().get(k);
                    sb.append(' ').append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
                }
            }
            out.add(sb.toString());
            return null;
        }
        return intent;
    }

    private void start(Intent intent) {
        if (intent == null) {
            return;
        }
        Class<? extends Activity> cls;
        try {
            // Loads the class with the same class loader as this class and initializes it;
            // asSubclass throws if the class is not an Activity.
            cls = Class.forName(intent.getComponent().getClassName(), true, getClass().getClassLoader())
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.add("no such activity: " + intent);
            return;
        }
        // The old top pauses before the new activity is set up, and stops only after the new one
        // is resumed and focused.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        // setup() runs the new activity up to resumed and visible; window focus is given here
        // because nothing else reports it.
        c.setup().windowFocusChanged(true);
        if (below != null) {
            below.stop();
        }
    }

    /** A finished activity is destroyed; when it was on top, the one below comes back first. */
    private void finish(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        // After the removal, i == size means the removed activity was on top.
        if (i == stack.size()) {
            c.pause();
            if (!stack.isEmpty()) {
                // The new top, at i-1, restarts, resumes and gets window focus before the finished
                // activity stops.
                stack.get(i - 1).restart().resume().topActivityResumed(true).windowFocusChanged(true);
            }
            c.stop();
        }
        // A finished activity below the top is only destroyed; the top activity is not touched.
        c.destroy();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The dialogs shown over the resumed activity, the last on top. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context ctx = d.getContext();
            // Unwraps ContextWrapper layers until an Activity or a plain context is reached.
            while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
            // A dialog is kept while it is showing and attached, and only if it belongs to no
            // activity or to the top one; the contains check drops duplicates.
            if (d.isShowing() && d.getWindow().getDecorView().isAttachedToWindow()
                    && (!(ctx instanceof Activity) || ctx == top()) && !shown.contains(d)) {
                shown.add(d);
            }
        }
        return shown;
    }

    private Dialog topDialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Windows on screen: the resumed activity's and the dialogs shown over it. */
    private List<View> windows() {
        // The activity window comes first, and report() tells it apart from the dialogs by
        // identity.
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (Dialog d : dialogs()) {
            roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    /** Creates the surface of a SurfaceView shown and laid out, and destroys it when it goes. */
    private void surfaces() {
        Map<SurfaceView, String> now = new IdentityHashMap<>();
        for (View root : windows()) {
            collectSurfaces(root, now);
        }
        // Iterates over a copy, so entries can be removed; a view that is gone gets
        // surfaceDestroyed.
        for (SurfaceView v : new ArrayList<>(surfaces.keySet())) {
            if (!now.containsKey(v)) {
                surfaces.remove(v);
                ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
                // Callbacks are copied before the calls, so a callback that removes itself does
                // not break the loop.
                for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
                    cb.surfaceDestroyed(h);
                }
            }
        }
        for (Map.Entry<SurfaceView, String> e : now.entrySet()) {
            SurfaceView v = e.getKey();
            ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
            // put returns the old size string. Null means a new surface: surfaceCreated, then
            // surfaceChanged. A different string, such as 960x540 becoming 1920x1080, gives only
            // surfaceChanged. An equal string gives no call.
            String old = surfaces.put(v, e.getValue());
            for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
                if (old == null) {
                    cb.surfaceCreated(h);
                }
                if (!e.getValue().equals(old)) {
                    cb.surfaceChanged(h, h.getRequestedFormat(), v.getWidth(), v.getHeight());
                }
            }
        }
    }

    private void collectSurfaces(View v, Map<SurfaceView, String> found) {
        // Only a shown view with a non-zero size counts, so a surface is created after layout and
        // destroyed once the view is hidden or has zero size.
        if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
            found.put((SurfaceView) v, v.getWidth() + "x" + v.getHeight());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectSurfaces(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private void report(String cmd) {
        StringBuilder sb = new StringBuilder("> ").append(cmd).append('\n');
        Activity a = top();
        Dialog d = topDialog();
        if (a == null) {
            sb.append("[no activity: the TV's home screen]\n");
        } else {
            // Focus is read from the top dialog when there is one, but the texts listed under the
            // activity name always come from the activity window.
            View root = (d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView());
            sb.append('[').append(a.getClass().getSimpleName()).append("] focus: ").append(id(root.findFocus())).append('\n');
            texts(a.getWindow().getDecorView(), sb, "  ");
        }
        for (View root : windows()) {
            // Every other window is a dialog and is listed after the activity.
            if (a == null || root != a.getWindow().getDecorView()) {
                sb.append("  dialog:\n");
                texts(root, sb, "    ");
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Starts at toastsSeen, so each toast is printed in one report only.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast t = toasts.get(toastsSeen);
            StringBuilder text = new StringBuilder();
            if (t.getView() != null) {
                texts(t.getView(), text, "");
            } else {
                // A toast without a custom view holds its text in the shadow's text field, which
                // is read by reflection.
                text.append((String) ReflectionHelpers.getField(Shadow.extract(t), "text"));
            }
            sb.append("  toast: ").append(text.toString().trim().replace("\n", " | ")).append('\n');
        }
        for (String o : out) {
            sb.append("  out: ").append(o).append('\n');
        }
        // Cleared so that each out line appears in exactly one report.
        out.clear();
        System.out.print(sb);
        System.out.flush();
    }

    private void texts(View v, StringBuilder sb, String indent) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text, or an ImageView with a drawable, ends the walk there. Newlines
        // show as \n, and text longer than 100 characters is cut to 100 plus an ellipsis.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String s = ((TextView) v).getText().toString().replace("\n", "\\n");
            sb.append(indent).append(id(v)).append(": ").append(s.length() > 100 ? s.substring(0, 100) + "…" : s).append('\n');
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            sb.append(indent).append(id(v)).append(": [image]\n");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb, indent);
            }
        }
    }

    private String id(View v) {
        if (v == null) {
            return "-";
        }
        // A view without an id is named by its class. An id the resources cannot name, such as
        // 0x7f0a0012, prints as #7f0a0012.
        if (v.getId() == View.NO_ID) {
            return v.getClass().getSimpleName();
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }
}
