/*
 * Refreshes the server time from ServerManager each time the system broadcasts a time change,
 * after logging the action.
 */
package com.torvania.vod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.log.KLog;

/**
 * Manual clock or date change: the server time is fetched again so the request timestamps follow.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any non-null intent starts the refresh; the action itself is not checked here.
        if (intent == null) {
            return;
        }
        KLog.i("系统时间变化: action = " + intent.getAction());
        ServerManager.getInstance().requestNowtime();
    }
}
