/*
 * Tags the device in JPush for targeted pushes.
 */
package com.ralnevan.common.jpush;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.utils.log.ApmLog;

import java.util.Collections;

/**
 * JPush helpers of the module.
 */
public class ExampleUtil {
    private static int sequence = 0;

    /** Tags this device with tag, so a push to the tag reaches every device of that app type. */
    public static void setJPushTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        ApmLog.d("setJPushTag: " + tag);
        // ++sequence gives each call a new operation number: 1, 2, 3 and so on. An empty or null
        // tag is skipped before the counter moves.
        JPushInterface.setTags(Apm.getApplicationContext(), ++sequence, Collections.singleton(tag));
    }
}
