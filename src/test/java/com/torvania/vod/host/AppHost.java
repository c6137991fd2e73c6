/*
 * Drives the app under Robolectric the way a TV box and its remote do. The constructor sets the
 * host's answers and turns System.exit into an ExitCalled exception, also kept in exitStatus.
 * start builds LauncherActivity, pumps the main looper through run and answers permission
 * requests. It then hands the MainActivity intent to a controller that is kept across calls. front
 * names the activity that keys, clicks and screen dumps start from, and every window is reached
 * through the window manager's global mViews list, read by field. close clears the static
 * singletons that would otherwise carry into the next test.
 */
package com.torvania.vod.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.TextView;

import android.graphics.Rect;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.QrcodeManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.manager.WechatWebSocketManager;
import com.torvania.vod.view.dialog.ExitSystemDialog;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.dialog.VipActivityDialogWm;
import com.torvania.vod.view.dialog.VipReceiveDialogWm;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;
import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MyApplication;
import com.torvania.vod.MainActivity;
import com.torvania.vod.manager.MyViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, as an Android TV box runs it: it gives
 * the host's answers (permissions, song storage), launches LauncherActivity as the launcher does,
 * carries the start-up on to MainActivity, presses remote-control keys on the focused window and
 * shows the screen as text or as a PNG. The app's own classes do the rest.
 */
public class AppHost {
    /** Thrown instead of ending the JVM when the app calls System.exit. */
    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** The status the app asked to exit with (even where its caller swallowed the exception), or null. */
    public static volatile Integer exitStatus;

    /**
     * The activity whose window keys fall back to and whose decor view sets the screenshot's size;
     * start moves it from LauncherActivity to MainActivity.
     */
    public Activity front;
    /**
     * Null until start reaches MainActivity or direct builds it; close unregisters it from the
     * event bus only when set.
     */
    public MainActivity activity;
    private ActivityController<LauncherActivity> launcher;
    /**
     * Kept between start calls, so a second launch delivers newIntent to the same MainActivity
     * instead of building another.
     */
    private ActivityController<MainActivity> main;

    /** The host's answers: permissions granted (unless denied) and, if given, the song storage root. */
    @SuppressWarnings("removal")
    public AppHost(boolean grantPermissions, File storageRoot) {
        Application app = RuntimeEnvironment.getApplication();
        if (grantPermissions) {
            // Only these three are granted; in start, any other permission the app asks for is
            // answered with whatever checkSelfPermission reports.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Overlay drawing and a mounted storage state are set whatever grantPermissions and
        // storageRoot are.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a TV box driven by a remote control is not in touch mode
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        if (storageRoot != null) {
            mount(storageRoot);
        }
        // Reset so that a status left by an earlier test does not make the first run throw at
        // once.
        exitStatus = null;
        // Installed for the whole JVM; the empty checkPermission below lets every other check
        // pass, so only exits are intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // the test runner itself may still end its JVM
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    // A test runner frame anywhere on the stack lets the exit through; any other
                    // caller gets ExitCalled.
                    if (frame.getClassName().startsWith("org.apache.maven.surefire")) return;
                }
                // Recorded before throwing, so run can throw it again even when the app catches
                // the exception.
                exitStatus = status;
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    /** The box's external storage is the folder dir, with its disk's size. */
    public static void mount(File dir) {
        // Made absolute once, so the storage directory and the StatFs registration use the same
        // path.
        dir = dir.getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        // Sizes are given in 4096-byte blocks; for example, a disk of 107,374,182,400 bytes
        // registers as 26,214,400 blocks.
        long block = 4096;
        ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / block),
                (int) (dir.getFreeSpace() / block), (int) (dir.getUsableSpace() / block));
    }

    /** The launcher's intent, or a VIEW intent for the URI (whose CMD parameter the app reads). */
    public static Intent launchIntent(String uri) {
        // A null or empty uri means a plain launcher start; otherwise the uri becomes the VIEW
        // intent's data. Either way setClass sends it explicitly to LauncherActivity.
        Intent intent = uri == null || uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
    }

    /** Launches LauncherActivity and lets the start-up run; returns MainActivity, or null if it never came. */
    public MainActivity start(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start, post-create, resume and visible in one call.
        launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        front = launcher.get();
        Intent next = null;
        ShadowActivity.PermissionsRequest answered = null;
        // The limit is on SystemClock, which only run advances, 200 ms a pass, so the loop makes
        // at most 300 passes.
        for (long end = SystemClock.uptimeMillis() + 60000; SystemClock.uptimeMillis() < end; ) {
            run(200);
            // the system's permission dialog, answered as the host was told
            ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the last request, so the identity check
            // answers each request only once.
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    // Each result is what the constructor left: PERMISSION_GRANTED for the three
                    // it granted, PERMISSION_DENIED otherwise.
                    results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
                }
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // getNextStartedActivity takes intents off the queue one per pass; intents for other
            // activities are dropped and the wait goes on.
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                break;
            }
            // The launcher finished without starting MainActivity; the last run(0) drains what it
            // posted before returning null.
            if (front.isFinishing()) {
                run(0);
                return null;
            }
        }
        // When the 60 s run out without a MainActivity intent, next is whatever the last poll
        // returned, possibly null.
        if (main != null) {
            // MainActivity is singleTask: the running one gets the intent
            main.newIntent(next);
        } else {
            main = Robolectric.buildActivity(MainActivity.class, next).setup();
        }
        front = activity = main.get();
        // The launcher is torn down only after MainActivity is resumed, the order in which the
        // system stops an activity that started another.
        launcher.pause().stop().destroy();
        // One more second lets MainActivity's start-up posts run before the caller inspects it.
        run(1000);
        return activity;
    }

    /**
     * A VIEW intent for the URI sent to the running app (a voice assistant's command), delivered
     * as the system resolves it by the manifest's intent filters.
     */
    public void view(String uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Resolution uses the manifest's intent filters; if nothing matches, resolveActivity
        // returns null and reading activityInfo throws.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        if (!LauncherActivity.class.getName().equals(target.name)) {
            throw new AssertionError("the manifest gives " + uri + " to " + target.name);
        }
        // The resolved component is set explicitly so that start builds that activity; a running
        // MainActivity receives the intent through newIntent.
        start(intent.setClassName(target.packageName, target.name));
    }

    /**
     * MainActivity built straight, not through the launcher, with the cloud stand-in behind it
     * (store storeId of its catalogue, as config.ini would give).
     */
    public static AppHost direct(String storeId) throws Exception {
        StandIn.start();
        // Set before the activity is built so that its onCreate reads these values.
        AppConstants.System.STORE_ID = storeId;
        AppConstants.System.MAC_ADDRESS = "02:00:00:00:00:01";
        AppHost host = new AppHost(true, null);
        // No launcher runs, so there are no permission requests or LauncherActivity start-up
        // steps, and the activity gets Robolectric's default intent.
        host.main = Robolectric.buildActivity(MainActivity.class).setup();
        host.front = host.activity = host.main.get();
        return host;
    }

    public static AppHost direct() throws Exception {
        return direct("1001");
    }

    /**
     * Undoes what MainActivity's onDestroy undoes, without ending the process, and forgets the
     * room and the singletons bound to this activity, so that the next test starts afresh.
     */
    public void close() throws Exception {
        // The connection is closed and the activity unregistered while the singletons still exist;
        // only then are they nulled.
        WechatWebSocketManager.getInstance().closeWebSocket();
        if (activity != null) EventBusManager.unregister(activity);
        FloatVideoWindow.unInstance();
        ResManager.unInstance();
        MyViewManager.getInstance().uninit();
        MyApplication.sActivity = null;
        // Room and party ids go back to empty strings, not null.
        ServerManager.ROOM_ID = "";
        ServerManager.PARTY_ID = "";
        // Each nulled static makes the class's getInstance build a new object next time;
        // EventBus.getDefault likewise creates a new default bus once defaultInstance is null.
        forget(ServerManager.class, "mInstance");
        forget(WechatWebSocketManager.class, "instance");
        forget(MyToast.class, "mInstance");
        forget(QrcodeManager.class, "mInstance");
        forget(WechatLoginManager.class, "mInstance");
        forget(ExitSystemDialog.class, "mInstance");
        forget(VipActivityDialogWm.class, "mInstance");
        forget(VipReceiveDialogWm.class, "mInstance");
        forget(EventBus.class, "defaultInstance");
    }

    private static void forget(Class<?> type, String field) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is missing; passing null as
        // the target works only for static fields.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the app's timers and background threads run for ms milliseconds. */
    public void run(long ms) throws InterruptedException {
        // Each 50 ms slice advances the paused looper's clock by 50 ms and sleeps 10 ms of real
        // time for background threads. For example, run(1000) is 20 slices, and run(120) is 3
        // slices, or 150 ms of app clock.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Runs whatever is due at the current time without advancing the clock, so run(0) only
        // drains.
        shadowOf(Looper.getMainLooper()).idle();
        // Throws again an exit that the app's code caught, so the test stops at the next run.
        if (exitStatus != null) throw new ExitCalled(exitStatus);
    }

    /**
     * Sends a key as the device does: to the focused window, through its view root, which also
     * moves the focus when no view takes the key.
     */
    public void press(int code) throws Exception {
        ViewRootImpl root = keyWindow();
        long now = SystemClock.uptimeMillis();
        // Both events share one time and a repeat count of 0; going through dispatchInputEvent
        // lets the view root's input stages handle focus movement for keys that no view consumes.
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        // 300 ms of app clock lets the handlers posted by the key run.
        run(300);
    }

    /**
     * Holds a key down for a second as a remote does: the key down, after half a second its
     * repeats every 50 ms (the first marked as a long press), then the key up.
     */
    public void hold(int code) throws Exception {
        ViewRootImpl root = keyWindow();
        long down = SystemClock.uptimeMillis();
        // downTime stays fixed while eventTime grows, so the repeats read as one continuous hold.
        root.dispatchInputEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        run(500);
        // 500 ms, then 10 repeats of 50 ms, gives about one second before the key up.
        for (int repeat = 1; repeat <= 10; repeat++) {
            long now = SystemClock.uptimeMillis();
            root.dispatchInputEvent(new KeyEvent(down, now, KeyEvent.ACTION_DOWN, code, repeat, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
            run(50);
        }
        long up = SystemClock.uptimeMillis();
        root.dispatchInputEvent(new KeyEvent(down, up, KeyEvent.ACTION_UP, code, 0));
        run(300);
    }

    /**
     * The view root of the focused window, which is the topmost focusable one, given the window
     * focus if it has not got it.
     */
    private ViewRootImpl keyWindow() throws Exception {
        // If no window qualifies, the front activity's decor view is used.
        View target = front.getWindow().getDecorView();
        // windows() is sorted bottom to top, so the last match is the topmost visible, attached,
        // focusable window.
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
                    && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                target = root;
            }
        }
        if (!target.hasWindowFocus()) {
            // Giving window focus directly makes the chosen window the focused one before the key
            // arrives; idle delivers the focus change.
            target.getViewRootImpl().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return target.getViewRootImpl();
    }

    /** The windows' root views from the bottom to the top, as the screen stacks them: by window type, then the later above. */
    private static List<View> windows() throws Exception {
        // A copy, so sorting does not reorder the window manager's own list. List.sort is stable,
        // so windows of equal type keep their order of addition, the later one above.
        List<View> roots = new ArrayList<>(AppHost.<View>field("mViews"));
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        return roots;
    }

    /** Runs the app until the condition holds, at most timeoutMs; answers the condition. */
    public boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The condition is checked before each 100 ms step; with a timeout of 0 nothing runs. It
        // is evaluated once more on return, so the answer reflects the final state.
        for (long t = 0; t < timeoutMs && !condition.getAsBoolean(); t += 100) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** Runs the app until the text is on screen, at most 10 s; answers whether it is. */
    public boolean shows(String text) throws Exception {
        return shows(text, 10000);
    }

    public boolean shows(String text, long timeoutMs) throws Exception {
        until(() -> {
            try {
                // BooleanSupplier cannot throw checked exceptions, so screen's exception is
                // wrapped.
                return screen().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, timeoutMs);
        // until's answer is ignored and the screen is read again, so the result is the state at
        // this moment.
        return screen().contains(text);
    }

    /** Clicks a view of the screen as the remote's OK key does, and lets the app answer. */
    public void click(int id) throws Exception {
        View view = find(id);
        if (view == null) {
            // getResourceEntryName throws Resources.NotFoundException for an id that is not a
            // resource.
            throw new AssertionError("no view " + front.getResources().getResourceEntryName(id) + " on screen");
        }
        performClick(view);
    }

    /**
     * The remote moves the focus to the view, then OK clicks it. The app drops a click that comes
     * less than 500 ms (of the wall clock) after the last one.
     */
    private void performClick(View view) throws InterruptedException {
        view.requestFocus();
        run(100);
        // Real time, not the looper clock: the 550 ms sleep passes the app's 500 ms wall-clock
        // guard against repeated clicks.
        Thread.sleep(550);
        // Calls the click listener directly instead of sending an OK key event.
        view.performClick();
        run(800);
    }

    /** Clicks the shown text, through the first clickable view that holds it. */
    public void clickText(String text) throws Exception {
        View view = null;
        // Windows are searched in the window manager's order, not sorted. Once a match is found,
        // the remaining windows are skipped by the null check, so the first match wins.
        for (View root : AppHost.<View>field("mViews")) {
            view = view != null ? view : findText(root, text);
        }
        // Climbs to the nearest clickable ancestor; reaching the top with none clickable leaves
        // null and fails below.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" to click on screen:\n" + screen());
        }
        performClick(view);
    }

    private static View findText(View view, String text) {
        // A hidden view, or one with no part on screen, ends the search of its whole subtree, so
        // scrolled-off rows are never matched.
        if (!shown(view)) {
            return null;
        }
        // The whole text must be equal, not a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The song names of the list page on screen, in order (rows "1 name" ... "8 name"). */
    public List<String> songNames() throws Exception {
        List<String> names = new ArrayList<>();
        // Matches rows of screen()'s dump: after the class name's "] ", a quoted text starting
        // with a digit from 1 to 8, a space, and a name not starting with '/' or a quote. For
        // example, - ? [TextView] "3 Song A" yields Song A, while "1 /8" is not taken.
        Matcher row = Pattern.compile("\\] \"([1-8]) ([^/\"].*)\"").matcher(screen());
        while (row.find()) {
            names.add(row.group(2));
        }
        return names;
    }

    /** The shown view with this id in any window, or null. */
    public View find(int id) throws Exception {
        // Unlike clickText, a view only needs isShown here, not a visible rectangle on screen.
        for (View root : AppHost.<View>field("mViews")) {
            View view = find(root, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shown(View view) {
        // getGlobalVisibleRect answers false when the view is clipped entirely or lies off screen.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The screen as text: the front activity, the visible page, and each visible view's id name and text, focus marked with '*'. */
    public String screen() throws Exception {
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(front.getClass().getSimpleName())
                .append(front.isFinishing() ? " (finishing)" : "").append('\n');
        if (front instanceof MainActivity) {
            // The page key is read only when the front activity is MainActivity.
            out.append("page: ").append(MyViewManager.getInstance().getCurPageKey()).append('\n');
        }
        // Windows are dumped bottom to top, so the topmost window's views come last.
        for (View root : windows()) {
            if (!shown(root)) continue;
            out.append("window ").append(root.getClass().getSimpleName()).append('\n');
            dump(root, 1, out);
        }
        return out.toString();
    }

    /**
     * Draws the screen into a PNG file: each shown window at its place, from the bottom up, with
     * the dimming that a window asks for behind it.
     */
    public void screenshot(File file) throws Exception {
        View decor = front.getWindow().getDecorView();
        // Nothing is written before the decor view has been laid out.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            if (!shown(root)) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount from 0 to 1 becomes a black alpha over everything drawn so far, that
                // is the lower windows; for example, 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // placed by its gravity and offsets, as the window manager places it
            Rect at = new Rect();
            // For example, a CENTER window of 800x400 on a 1920x1080 bitmap, with no offsets,
            // lands at left 560 and top 340.
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
            // save and restore keep each window's translation from carrying into the next.
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        // The file must have a parent path; getParentFile returns null for a bare relative name.
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }

    /** A list of the window manager's: the windows' root views (mViews) or their layout params (mParams). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> field(String name) throws Exception {
        // WindowManagerGlobal is a hidden class reached by reflection; the returned list is the
        // live one, so callers that must reorder it copy it first, as windows() does.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField(name);
        views.setAccessible(true);
        return (List<T>) views.get(instance);
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (!shown(v)) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // Ids that are not resources fall back to "#" and the id in hex.
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // Only views with an id, text or focus get a line. Children of views without a line stay
        // at the same depth, so the indentation nests printed views only.
        boolean shown = !id.isEmpty() || (text != null && text.length() > 0) || v.isFocused();
        if (shown) {
            for (int i = 0; i < depth; i++) out.append("  ");
            // '*' marks the focused view and '-' the others; '?' stands for a view without an id
            // name.
            out.append(v.isFocused() ? "* " : "- ").append(id.isEmpty() ? "?" : id)
                    .append(" [").append(v.getClass().getSimpleName()).append(']');
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            if (v.isSelected()) out.append(" (selected)");
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), shown ? depth + 1 : depth, out);
        }
    }
}
