/*
 * Precomputes query results into RxCache so they can be read back without hitting the database.
 * For each condition it stores a row count under the condition's count key and the Gson JSON of
 * the rows under its data key, both kept for cacheTime. calcDataCache fills only keys that are
 * absent, so removeDataCache must run first to force a refresh, as calcLocalCache does for two
 * song conditions. init clears the whole cache on a background thread, refills those entries, and
 * then starts two workers that drain dataQueue at the same time.
 */
package com.torvania.vod.manager;

import com.google.gson.Gson;
import com.lei.lib.java.rxcache.RxCache;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.condition.CommonCondition;
import com.torvania.vod.dbhelper.condition.SongCondition;
import com.torvania.vod.utils.ThreadTask;
import com.torvania.vod.utils.log.KLog;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 缓存数据管理
 */

public class RxCacheManager {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int.
     */
    public static final int cacheTime = 24 * 60 * 60 * 1000;
    private static volatile RxCacheManager mInstance;
    private LinkedBlockingQueue<CommonCondition> dataQueue = new LinkedBlockingQueue<>();

    public static RxCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (RxCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new RxCacheManager();
                }
            }
        }
        return mInstance;
    }

    private RxCacheManager() {

    }

    /**
     * 清理本地缓存
     */
    public void clearLocalCache() {
        // Only the keys for the two limit settings (0, 8) and (8, 8) are dropped; other cache
        // entries stay.
        SongCondition songCondition = new SongCondition();
        //查询热播歌曲
        songCondition.setLimit(0, 8);
        removeDataCache(songCondition);

        songCondition = new SongCondition();
        //查询首页默认歌曲
        songCondition.setLimit(8, 8);
        removeDataCache(songCondition);
    }

    /**
     * 计算本地缓存
     */
    public void calcLocalCache() {
        //查询热播歌曲
        SongCondition songCondition = new SongCondition();
        songCondition.setLimit(0, 8);
        removeDataCache(songCondition);
        // Removing first is what makes this a refresh, since calcDataCache leaves existing keys
        // alone.
        calcDataCache(songCondition);

        songCondition = new SongCondition();
        //查询首页默认歌曲
        songCondition.setLimit(8, 8);
        removeDataCache(songCondition);
        calcDataCache(songCondition);
    }

    /**
     * 删除数据缓存
     * @param dbCondition
     */
    public void removeDataCache(CommonCondition dbCondition) {
        if (dbCondition == null) {
            return;
        }

        // Both keys come from the condition itself, so an equal condition built elsewhere maps to
        // the same cache entries.
        String countHashCode = dbCondition.getCountHashCode();
        RxCache.getInstance().remove(countHashCode);

        String dataHashCode = dbCondition.getDataHashCode();
        RxCache.getInstance().remove(dataHashCode);
    }

    /**
     * 计算数据缓存
     * @param dbCondition
     */
    public void calcDataCache(CommonCondition dbCondition) {
        if (dbCondition == null) {
            return;
        }

        //总数缓存，去除分页关键字计算总数
        String countHashCode = dbCondition.getCountHashCode();
        if (!RxCache.getInstance().contains(countHashCode)) {
            int count = DbHelper.getInstance().queryCount(dbCondition);
            KLog.e("==111==hashcode=== " + countHashCode + " ==count== " + count);
            // Only non-negative counts are stored, so a negative count is queried again on the
            // next call.
            if (count >= 0) {
                RxCache.getInstance().put(countHashCode, count, cacheTime);
            }
        }

        //内容缓存
        String dataHashCode = dbCondition.getDataHashCode();
        if (!RxCache.getInstance().contains(dataHashCode)) {
            Class clazz = null;
            // Only SongCondition is mapped to a row class, SongInfo.
            if (dbCondition instanceof SongCondition) {
                clazz = SongInfo.class;
            }
            KLog.e("===222==hashcode===" + dataHashCode);
            List dataList = DbHelper.getInstance().query(dbCondition, clazz);
            if (dataList != null && dataList.size() >= 0) {
                // Rows are stored as a JSON string, so readers must parse it back with Gson into
                // the matching type.
                RxCache.getInstance().put(dataHashCode, new Gson().toJson(dataList), cacheTime);
            }
        }
    }

    /**
     * 初始化数据队列
     */
    private void initDataQueue() {
        calcLocalCache();
    }

    /**
     * 初始化执行查询数据库任务
     */
    public void init() {
        ThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                // The full clear runs before the refill, so nothing from an earlier run survives,
                // including entries not tied to these conditions.
                RxCache.getInstance().clear();
                initDataQueue();
                // Two workers are started on the same queue, and each polls until it finds the
                // queue empty.
                performTask();
                performTask();
            }
        });
    }

    private void performTask() {
        ThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                while (!dataQueue.isEmpty()) {
                    CommonCondition condition = dataQueue.poll();
                    // poll returns null when the other worker took the last item between isEmpty
                    // and poll, which ends this worker.
                    if (condition == null) {
                        return;
                    }
                    calcDataCache(condition);
                }
            }
        });
    }
}
