/*
 * Background task that polls every three seconds until ServerManager.ROOM_ID is non-empty, then
 * makes one VIP activity request.
 */
package com.torvania.vod.data.task;

import android.text.TextUtils;

import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.utils.TimerUtils;

public class VipActiveTask implements Runnable {

    @Override
    public void run() {

        // wait until the room id is available
        while (TextUtils.isEmpty(ServerManager.ROOM_ID)) {
            // Blocks the running thread between checks; with no timeout, the loop ends only once
            // ROOM_ID is set.
            TimerUtils.sleep(3000L);
        }

        ServerManager.getInstance().requestVipActivity();
    }
}
