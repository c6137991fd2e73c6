package com.torvania.vod.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app in a test as StartApp does (launcher, permissions, start-up, MainActivity) and
 * lets its clock, main looper and background threads run.
 */
public final class RunningApp {
    private RunningApp() {
    }

    public static MainActivity start() throws InterruptedException {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // A launcher of an earlier test in this process never reached onDestroy.
        LauncherActivity.init = false;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        Intent next = null;
        for (long end = SystemClock.uptimeMillis() + 60000; next == null && SystemClock.uptimeMillis() < end; ) {
            run(200);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the app did not reach MainActivity: " + next);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(1000);
        return main;
    }

    /**
     * Lets the app's timers and background threads run for ms milliseconds. Android's clock moves
     * with the real one, which the app's own code reads (System.currentTimeMillis).
     */
    public static void run(long ms) throws InterruptedException {
        long start = System.nanoTime();
        for (long t = 50; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            long ahead = t - (System.nanoTime() - start) / 1000000;
            if (ahead > 0) Thread.sleep(ahead);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds, at most ms milliseconds of its clock. */
    public static void until(BooleanSupplier condition, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            run(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in " + ms + " ms");
        }
    }

    /** The first view with this id in any window (the floating MV window is one of its own). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : (List<View>) views.get(instance)) {
            View v = root.findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }
}
