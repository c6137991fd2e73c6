/*
 * Runs one-time database preparation at startup on a pooled thread. When song storage exists, it
 * posts progress text as event 17 and opens the song database, cache database and Rx cache. It
 * then reconciles the song table with the disk file map and builds local rank data. Event 20 is
 * posted at the end either way.
 */
package com.torvania.vod.manager;

import com.torvania.vod.R;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.utils.threadfactory.ThreadFactory;

import java.util.HashMap;
import java.util.Map;

public class InitDbManager {
    private volatile static InitDbManager mInstance;
    public static InitDbManager getInstance() {
        if (mInstance == null) {
            synchronized (InitDbManager.class) {
                if (mInstance == null) {
                    mInstance = new InitDbManager();
                }
            }
        }
        return mInstance;
    }

    boolean isInit = false;

    public synchronized void init(){
        if(isInit){
            KLog.e("已经初始化过了");
            return;
        }
        // The flag is set before the work runs, so a failing background run is never retried by a
        // later `init` call.
        isInit = true;
        ThreadFactory.getNormalPool().execute(() -> {
            KLog.i("init ...");
            if (SongStorageManager.getInstance().isExists()) {
                EventBusManager.post(new EventBusMsg(17, ResManager.getInstance().getString(R.string.launcher_tips_init_database)));
                KSongDbManager.getInstance().init();
                CacheDbManager.getInstance().init();
                RxCacheManager.getInstance().init();

                Map<String, String> songFileMap = DiskSongManager.getInstance().cloneSongFileMap();
                // `checkTableSong` removes entries from the map it receives, so it gets its own
                // copy and `initAllLocalRankSong` still sees every file.
                KSongDbManager.getInstance().checkTableSong(new HashMap<>(songFileMap));
                CacheDbManager.getInstance().initAllLocalRankSong(songFileMap);
            }
            EventBusManager.post(new EventBusMsg(20, null));
        });
    }

}
