/*
 * Logs the reason the system gives when it asks to close its dialogs, which is how a Home or
 * recent-apps press can be seen; nothing else is done with it.
 */
package com.torvania.vod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvania.vod.utils.log.KLog;

/**
 * Home / recent-apps key, seen through ACTION_CLOSE_SYSTEM_DIALOGS since onKeyDown never gets it.
 * Leaving the app is handled by MainActivity.onStop; this records why the app was left.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent and any other action are ignored.
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // The extra may be absent, and then null is logged.
        String reason = intent.getStringExtra("reason");
        KLog.i("系统按键: reason = " + reason);
    }
}
