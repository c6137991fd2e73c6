/*
 * Answers two questions about the running app. It finds whether this app's process is in the
 * foreground by scanning the running processes, and it counts the live threads in the VM.
 */
package com.ralnevan.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class ApmAppStatusUtils {

    /**
     * 判断app是否在前台运行
     */
    public static boolean isOnForground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                Log.d("isOnForground=====", "" + appProcess.importance);
            }
            // Only a process whose name exactly equals the package name can match, and its
            // importance must be exactly IMPORTANCE_FOREGROUND. Foreground-service or visible
            // levels return false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static int getThreadNum(){
        // The count is the size of the snapshot map, which holds one entry for each live thread.
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        Log.d("当前线程数：", "" + map.size());
        return map.size();
    }
}
