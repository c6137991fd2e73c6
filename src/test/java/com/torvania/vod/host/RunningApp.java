/*
 * Starts MainActivity through AppHost.direct after pointing the recording and score folders into
 * the app's cache directory, and keeps the host in a static field that close releases. run steps
 * the paused main looper in time with the real clock, so Android's clock and the app's wall-clock
 * readings move together; until is built on it. start and close bracket a test.
 */
package com.torvania.vod.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.torvania.vod.MainActivity;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.glsurfacetv.score.ScoreManager;
import com.torvania.vod.record.AudioRecordManager;
import com.torvania.vod.record.RecordMp3Manager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app's main screen in a test and lets its clock, main looper and background threads
 * run in step with the real clock.
 */
public final class RunningApp {
    private RunningApp() {
    }

    /**
     * One host at a time; start replaces it and close clears it.
     */
    private static AppHost host;

    /**
     * Starts the app's main screen on AppHost.direct (the cloud stand-in behind it) with the
     * launcher's start-up steps that recording and scoring rest on (LauncherActivity.initApp).
     */
    public static MainActivity start() throws Exception {
        // Running with -Dlog=true sends Robolectric's log to standard output.
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        // This box's folders for recordings and score files: the test's own, not the fallback
        // folder that every run on the machine shares while external storage is not mounted.
        File sd = new File(RuntimeEnvironment.getApplication().getCacheDir(), "torvania");
        // Set before the managers' init calls below, so that they use these folders.
        PathConstants.PATH_SDCARD_RECORD = sd + "/record/";
        PathConstants.PATH_SDCARD_BCO = sd + "/bco/";
        new File(PathConstants.PATH_SDCARD_RECORD).mkdirs();
        new File(PathConstants.PATH_SDCARD_BCO).mkdirs();
        RecordMp3Manager.getInstance().init();
        ScoreManager.getInstance().init();
        host = AppHost.direct();
        // One second lets the activity's start-up posts run before it is returned.
        run(1000);
        return host.activity;
    }

    /** Closes the microphone and the app started by start, so that the next test starts afresh. */
    public static void close() throws Exception {
        // Runs even when start never did; the host is then null and skipped.
        AudioRecordManager.getInstance().stopRecord();
        if (host != null) {
            host.close();
            host = null;
        }
    }

    /**
     * Lets the app's timers and background threads run for ms milliseconds. Android's clock moves
     * with the real one, which the app's own code reads (System.currentTimeMillis).
     */
    public static void run(long ms) throws InterruptedException {
        long start = System.nanoTime();
        // Slices start at 50, so run(120) does 2 slices, or 100 ms, unlike AppHost.run. Each slice
        // waits until real time reaches t: at t = 200 with 170 ms elapsed, it sleeps 30 ms, and
        // when real time is already ahead it does not sleep.
        for (long t = 50; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            long ahead = t - (System.nanoTime() - start) / 1000000;
            if (ahead > 0) Thread.sleep(ahead);
        }
        // Runs whatever is due at the final time without advancing further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds, at most ms milliseconds of its clock. */
    public static void until(BooleanSupplier condition, long ms) throws InterruptedException {
        // Each run(50) is exactly one slice, so ms is counted in app clock.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            run(50);
        }
        // Unlike AppHost.until, this fails the test instead of answering false.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in " + ms + " ms");
        }
    }

    /** The view with this id in the newest window that has one (the floating MV window is one of its own). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        // Newest window first. findViewById does not check visibility, unlike AppHost.find.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }
}
