/*
 * Sends the broadcast that JPush uses for a custom message to the app's own package, then runs the
 * main looper so the receiver gets it. The test passes when the log holds the line CustomAction
 * writes with the command's JSON.
 */
package com.torvania.vod.manager.apm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A custom message pushed to the device, as the JPush SDK hands it on (a broadcast to the
 * app's package), reaches the CustomAction that MyApplication's ApmManager.init registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushCommandTest {

    @Test
    public void aPushedCustomCommandReachesCustomAction() {
        Application app = RuntimeEnvironment.getApplication();
        String command = "{\"cmd\":\"uploadLog\"}";

        // The category must be the app's package name, or the broadcast is not addressed to this
        // app.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, command));
        // Delivers the broadcast before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("APM: 收到自定义命令: " + command)));
    }
}
