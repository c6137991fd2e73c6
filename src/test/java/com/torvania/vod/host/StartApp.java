package com.torvania.vod.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MainActivity;
import com.torvania.vod.manager.MyViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The host that starts the app under Robolectric, as Android's launcher would (see README):
 * mvn -q test -Dtest=StartApp -Dkeys=DPAD_DOWN,wait:3,DPAD_CENTER [-Duri=...] [-Dstorage=DIR] [-Dpng=DIR]
 * It launches LauncherActivity, answers the host's questions (permissions, storage), lets the
 * start-up run to MainActivity, presses the keys in order and prints the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartApp {
    private Activity front;
    private int step;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        if (!Boolean.getBoolean("deny")) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ShadowSettings.setCanDrawOverlays(true);
        String storage = System.getProperty("storage", "");
        if (!storage.isEmpty()) {
            File dir = new File(storage).getAbsoluteFile();
            ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
            long block = 4096;
            ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / block),
                    (int) (dir.getFreeSpace() / block), (int) (dir.getUsableSpace() / block));
        }
        String uri = System.getProperty("uri", "");
        Intent launch = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        launch.setClass(app, LauncherActivity.class);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        front = launcher.get();

        Intent next = null;
        for (long end = SystemClock.uptimeMillis() + 60000; next == null && SystemClock.uptimeMillis() < end; ) {
            run(200);
            if (front.isFinishing()) break;
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            front = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            run(1000);
        }
        print("start");
        for (String key : System.getProperty("keys", "").split(",")) {
            key = key.trim();
            if (key.isEmpty()) continue;
            if (key.startsWith("wait:")) {
                run((long) (Double.parseDouble(key.substring(5)) * 1000));
            } else {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                run(300);
            }
            print(key);
        }
    }

    /** Lets the app's timers and background threads run for ms milliseconds. */
    private void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String what) throws Exception {
        StringBuilder out = new StringBuilder("=== after ").append(what).append(" ===\n");
        out.append("activity: ").append(front.getClass().getSimpleName())
                .append(front.isFinishing() ? " (finishing)" : "").append('\n');
        if (front instanceof MainActivity) {
            out.append("page: ").append(MyViewManager.getInstance().getCurPageKey()).append('\n');
        }
        for (View root : roots()) {
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) continue;
            out.append("window ").append(root.getClass().getSimpleName()).append('\n');
            dump(root, 1, out);
        }
        System.out.print(out);
        String png = System.getProperty("png", "");
        if (!png.isEmpty()) {
            View decor = front.getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                new File(png).mkdirs();
                try (FileOutputStream f = new FileOutputStream(new File(png, String.format("%02d-%s.png", step, what.replace(':', '_'))))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                }
            }
        }
        step++;
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(instance);
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean shown = !id.isEmpty() || (text != null && text.length() > 0) || v.isFocused();
        if (shown) {
            for (int i = 0; i < depth; i++) out.append("  ");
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
