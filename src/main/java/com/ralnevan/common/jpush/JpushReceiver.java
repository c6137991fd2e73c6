/*
 * Receives JPush broadcasts, keeps only custom messages, and passes their text to the host's
 * command handler.
 */
package com.ralnevan.common.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.core.cfg.IMessageCallback;

import java.util.Map;

/**
 * The app's JPush receiver (declared in the manifest): a pushed custom message is a remote
 * command, handed to the host's Apm.customAction; a reply it sends through the callback is logged.
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Notifications, registration and every other JPush action are ignored.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        ApmLog.d("JpushReceiver: " + message);
        // Before the host sets customAction, a message is only logged and then dropped.
        if (Apm.customAction != null) {
            Apm.customAction.doAction(message, new IMessageCallback() {
                @Override
                public void sendMsg(Map<String, String> pExtVal) {
                    // The reply map is only written to logcat; nothing sends it back to the
                    // server.
                    ApmLog.d("JpushReceiver: reply " + pExtVal);
                }
            });
        }
    }
}
