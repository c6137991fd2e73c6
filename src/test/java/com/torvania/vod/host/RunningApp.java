package com.torvania.vod.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.torvania.vod.MainActivity;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.glsurfacetv.score.ScoreManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.record.RecordMp3Manager;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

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
     * Starts the app's main screen with the host's answers (permissions granted, overlays allowed)
     * after the launcher's start-up steps that the recording jobs rest on (LauncherActivity.initApp);
     * the launcher itself runs once a process (its managers start once), so no test runs it.
     */
    public static MainActivity start() throws InterruptedException {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // This box's folders for recordings and score files: the test's own, not the fallback
        // folder that every run on the machine shares while external storage is not mounted.
        File sd = new File(app.getCacheDir(), "torvania");
        PathConstants.PATH_SDCARD_RECORD = sd + "/record/";
        PathConstants.PATH_SDCARD_BCO = sd + "/bco/";
        new File(PathConstants.PATH_SDCARD_RECORD).mkdirs();
        new File(PathConstants.PATH_SDCARD_BCO).mkdirs();
        RecordMp3Manager.getInstance().init();
        ScoreManager.getInstance().init();
        // What the main screen of an earlier test leaves behind (MainActivity.onDestroy, which
        // would also end the process).
        FloatVideoWindow.unInstance();
        ResManager.unInstance();
        MyViewManager.getInstance().uninit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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

    /** The view with this id in the newest window that has one (the floating MV window is one of its own). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }
}
