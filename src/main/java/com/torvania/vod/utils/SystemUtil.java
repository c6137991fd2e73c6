/*
 * Records the real screen size and its ratio to the 1920x1080 design when init runs. These are
 * kept in static fields that hold the design values until then. The class also restarts the app
 * through an alarm, opens the system settings and reports a view's screen position.
 */
package com.torvania.vod.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralnevan.core.util.ApmAppStatusUtils;
import com.torvania.vod.MyApplication;
import com.torvania.vod.utils.log.KLog;

/**
 * Screen metrics of the running device (filled by {@link #init(Activity)} when the app starts)
 * and process helpers.
 */
public class SystemUtil {

    /** The UI is designed for 1920x1080; scaleX/scaleY map design pixels to screen pixels. */
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;

    public static String packageName = "";
    /**
     * The defaults equal the design size, so code that reads them before init gets scale 1.
     */
    public static int screenWidth = 1920;
    public static int screenHeight = 1080;
    public static float scaleX = 1f;
    public static float scaleY = 1f;

    public static void init(Activity activity) {
        packageName = activity.getPackageName();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the size covers the whole panel and not just
        // the app's window area.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // A 1280x720 screen gives about 0.667 on both axes, and a 3840x2160 screen gives 2.
        scaleX = screenWidth / DESIGN_WIDTH;
        scaleY = screenHeight / DESIGN_HEIGHT;
        KLog.i("packageName = " + packageName + ", screen = " + screenWidth + "x" + screenHeight
                + ", scale = " + scaleX + "x" + scaleY);
    }

    public static boolean isOnForground(Context context) {
        return ApmAppStatusUtils.isOnForground(context);
    }

    /**
     * Schedules the app's launch one second ahead, then shuts the app down as its exit does.
     */
    public static void restartApp() {
        KLog.i("restartApp");
        Context context = MyApplication.getInstance();
        // Null when the package has no launch activity; then no restart is scheduled, but the app
        // still shuts down.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK starts the launch activity as the root of a fresh
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_CANCEL_CURRENT cancels any earlier matching pending intent, so this one is the
            // intent that fires.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake the device.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        }
        // Shutdown runs right after the alarm is set, and the one-second lead gives the process
        // time to end before it is launched again.
        MyApplication.getInstance().onDestroy();
    }

    public static void startSystemSetting() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // NEW_TASK is required because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int[] getViewLocationOnScreen(View view) {
        int[] location = new int[2];
        // Index 0 holds x and index 1 holds y, in screen pixels.
        view.getLocationOnScreen(location);
        return location;
    }
}
