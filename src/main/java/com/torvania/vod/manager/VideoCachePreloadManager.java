/*
 * Preloads songs from the selected-song list into local storage ahead of playback, one song at a
 * time, through a local caching HTTP proxy. preLoadSong picks the first queued song that is not
 * playing, not the last preload target and not already on disk. It asks the server for that song's
 * URL, points mPreLoadListener at it, and fetches the proxy URL with OkHttp so the proxy downloads
 * and caches the file. When the listener sees the cache nearly complete, it copies the file into
 * the song directory on a pool thread; the copy's finally block calls preLoadNextSong, so each
 * finished song starts the next one. isPreLoading stops runs from overlapping, isPalyVideoCache
 * blocks or cancels preloading, and init must run before song-list or network-restored events can
 * trigger runs.
 */
package com.torvania.vod.manager;

import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.torvania.vod.MyApplication;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.eventbusmsg.EventMsgNetwork;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.MmkvUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.utils.threadfactory.ThreadFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileNoSaveCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCachePreloadManager {

    /**
     * Written once by getInstance under the class lock; volatile lets the unlocked first check see
     * a fully built instance.
     */
    private static volatile VideoCachePreloadManager mInstance;

    /**
     * 当前预下载的歌曲
     */
    private SongInfo curSongInfo = null;

    /**
     * 是否正在播放视频缓存文件
     */
    public volatile boolean isPalyVideoCache = false;

    /**
     * 是否正在预下载中
     */
    private volatile boolean isPreLoading = false;

    /**
     * 代理
     */
    private HttpProxyCacheServer proxy;

    /**
     * 是否开启预缓存模式
     */
    private boolean preLoadSwitch = true;

    public static VideoCachePreloadManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoCachePreloadManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (mInstance == null) {
                    mInstance = new VideoCachePreloadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置代理
     *
     * @param proxy
     */
    public void init(HttpProxyCacheServer proxy) {
        if (null == proxy) {
            return;
        }
        // A second init keeps the first proxy and returns before EventBusManager.register, so the
        // subscriber methods are registered only once.
        if (this.proxy != null) {
            return;
        }
        this.proxy = proxy;
        EventBusManager.register(this);

        /*获取缓存开关的配置，默认开启预下载*/
        preLoadSwitch = MmkvUtils.getKv().decodeBool(MmkvUtils.PRELOAD_OPEN, true);
        KLog.i("init video_cache_preload_manager. preload_open = " + preLoadSwitch);
    }

    /**
     * 添加预加载的url
     */
    public void preLoadSong() {
        // The lock makes the flag checks and the choice of curSongInfo atomic between the delayed
        // event runnables and the pool thread that calls preLoadNextSong; the network and cache
        // callbacks run later, outside the lock, which is why the flags they touch are volatile.
        synchronized (this) {
            if (!preLoadSwitch) {
                KLog.e("未开启预下载");
                return;
            }
            if (proxy == null) {
                KLog.e("未设置代理");
                return;
            }
            if (isPalyVideoCache) {
                KLog.i("当前播放的歌曲正在加载中，预下载返回");
                return;
            }
            if (isPreLoading) {
                KLog.i("预下载歌曲正在执行中，返回");
                return;
            }

            SongInfo songInfo = null;
            // The loop works on a new local list filled from cloneList, so songs added to or
            // removed from the list meanwhile do not change this pass.
            List<SongInfo> songList = new ArrayList<>();
            songList.addAll(SelectSongList.getInstance().cloneList());
            for (int i = 0; i < songList.size(); i++) {
                String songId = songList.get(i).getSongId();
                // Example: with queue A (playing), B (last preload target), C (already on disk),
                // D, the loop skips A, B and C and picks D; if no song qualifies, songInfo stays
                // null and nothing starts.
                if (ControlCenter.isPlayingSong(songId) || null != curSongInfo && TextUtils.equals(curSongInfo.getSongId(), songId)) {
                    KLog.i("正在播放歌曲或当前预下载歌曲, 跳过 songId = " + songId);
                    continue;
                }
                if (DiskSongManager.getInstance().containsSong(songId)) {
                    continue;
                }
                songInfo = songList.get(i);
                if (songInfo != null) {
                    KLog.i("找到预下载歌曲. songId = " + songId + " songName = " + songInfo.getSongName());
                    break;
                }
            }

            if (null == songInfo) {
                KLog.i("已点歌曲中没有需要预下载的歌曲了，返回");
                return;
            }
            // Both fields are set before the request, so every preLoadSong call returns early
            // until a callback clears isPreLoading, which also keeps curSongInfo fixed for the
            // callbacks below.
            curSongInfo = songInfo;
            isPreLoading = true;

            // 根据songID查询播放url
            ServerManager.getInstance().requestSongWebUrl(curSongInfo.getSongId(), curSongInfo.getMajorType(), AppConstants.System.SONG_TYPE,
                    (AppConstants.System.SUPPORT_RECORD && curSongInfo.isScore() ? "1" : "0"), new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, long id) {
                            KLog.e("onError: 获取歌曲播放路径失败：error = " + e.getMessage() + " songId = " + curSongInfo.getSongId());
                            e.printStackTrace();
                            // A failed URL lookup only clears the flag; the next list or network
                            // event starts the next preload, and since curSongInfo points at the
                            // failed song, that selection skips it.
                            isPreLoading = false;
                        }

                        @Override
                        public void onResponse(String response, long id) {
                            KLog.i("onResponse: 获取歌曲播放路径完成：response = " + response);
                            JsonData jsonData = new JsonData(response);
                            // Only a code of "0" counts as success; any other code clears
                            // isPreLoading so that a later event can run selection again.
                            if (TextUtils.equals("0", jsonData.getValueString("code"))) {
                                JsonData data = jsonData.getSection("result");
                                String url = data.getValueString("url");
                                String songId = curSongInfo.getSongId();

                                // Unregisters the shared listener from the previous preload's URL
                                // before pointing it at this song, so the one listener follows one
                                // URL at a time.
                                mPreLoadListener.clear();
                                mPreLoadListener.setData(curSongInfo, url);

                                //设置缓存监听
                                proxy.registerCacheListener(mPreLoadListener, url);
                                String newUrl = proxy.getProxyUrl(url);
                                // Only a loopback proxy URL starts a download; any other result
                                // from getProxyUrl clears isPreLoading without fetching anything.
                                if (newUrl.contains("127.0.0.1")) {
                                    // The proxy URL is recorded as this song's path in the
                                    // selected list; the cancel branch in mPreLoadListener later
                                    // resets it to an empty string.
                                    SelectSongList.getInstance().updateSongPath(songId, newUrl);
                                    // Any earlier request with the same tag is cancelled first, so
                                    // from here at most one download per song id is in flight.
                                    OkHttpUtils.getInstance().cancelTag("down_" + songId);
                                    KLog.i("开始预下载歌曲. proxyUrl = " + newUrl);
                                    // Fetching through the proxy URL makes the proxy pull the
                                    // remote file and report to mPreLoadListener; the 10000 ms
                                    // connect and read timeouts end a stalled fetch through
                                    // onError.
                                    OkHttpUtils.get()
                                            .url(newUrl)
                                            .tag("down_" + songId)
                                            .build()
                                            .connTimeOut(10000)
                                            .readTimeOut(10000)
                                            .execute(new FileNoSaveCallBack(PathConstants.PATH_STORAGE_SATA2, ".mpg_tmp") {
                                                private String mSongId = "";
                                                private long time = 0;

                                                @Override
                                                public void onError(Call call, Exception e, long id) {
                                                    KLog.e("onError: 下载歌曲文件失败. songId = " + mSongId + ". msg = " + e.getMessage());
                                                    e.printStackTrace();
                                                    // mPreLoadListener stays registered here until the
                                                    // next successful URL lookup calls clear on it.
                                                    isPreLoading = false;
                                                }

                                                @Override
                                                public void inProgress(float progress, long total, long totalSize) {
                                                    if (System.currentTimeMillis() - time > 2000) {
                                                        time = System.currentTimeMillis();
                                                    }
                                                }

                                                @Override
                                                public void onResponse(File response, long id) {
                                                    // Success here leaves isPreLoading set; the next
                                                    // preload starts from the cache listener's copy path
                                                    // through preLoadNextSong.
                                                    KLog.i("onResponse: 下载歌曲文件成功. songId = " + mSongId);
                                                }

                                                // Called right after construction, so the log lines
                                                // carry the song id.
                                                FileNoSaveCallBack setSongID(String songId) {
                                                    mSongId = songId;
                                                    return this;
                                                }
                                            }.setSongID(songId));
                                } else {
                                    isPreLoading = false;
                                }
                            } else {
                                isPreLoading = false;
                            }
                        }
                    }, 1);
        }
    }

    /**
     * 获取下一个预下载歌曲
     */
    private void preLoadNextSong() {
        // The flag must be cleared first, or preLoadSong would see a preload still running and
        // return.
        isPreLoading = false;
        preLoadSong();
    }

    /**
     * One shared listener, re-pointed at each new preload by clear followed by setData.
     */
    CustomCacheListener mPreLoadListener = new CustomCacheListener() {
        private long curtime = 0;

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable, long cacheSize, long totalSize, boolean isFinished) {
            String songId = mSongInfo.getSongId();

            // Logging and the cancel check run at most once every 2000 ms of callbacks, so a
            // cancel is noticed at that interval rather than on every update.
            if (System.currentTimeMillis() - curtime > 2000) {
                curtime = System.currentTimeMillis();
                KLog.i("onCacheAvailable-preLoad: songId = " + songId + "===" + percentsAvailable
                        + "===" + cacheSize + "===" + totalSize);
                // Once a cache file is playing, the preload is aborted: the download is cancelled,
                // the song path emptied, the listener unregistered and the flag cleared;
                // curSongInfo keeps this song, so the next selection pass skips it.
                if (isPalyVideoCache) {
                    OkHttpUtils.getInstance().cancelTag("down_" + songId);
                    SelectSongList.getInstance().updateSongPath(songId, "");
                    mPreLoadListener.clear();
                    isPreLoading = false;
                    KLog.i("onCacheAvailable-preLoad: 取消预下载歌曲. songId = " + songId);
                    return;
                }
            }

            // Completion needs all three: at least 90 percent, less than 2097152 bytes (2 MiB)
            // left, and isFinished; for example, 99 MB of 100 MB with isFinished false still
            // returns here.
            if (percentsAvailable < 90 || totalSize - cacheSize >= 2097152 || !isFinished) {
                return;
            }
            // The check uses the count before it is incremented, so notifyCheck runs on the 1st,
            // 6th and 11th completion, and so on.
            if (cacheSongCount % 5 == 0) {
                DiskSongManager.getInstance().notifyCheck();
            }
            cacheSongCount++;

            String cacheFilePath = cacheFile.getPath();
            // The copy runs on a pool thread and starts the next preload when it ends.
            copySongToSata2(mSongInfo, cacheFilePath);
            KLog.i("onCacheAvailable-preLoad: 歌曲预下载完成：songId=" + songId + ",size=" + cacheFile.length() / 1024 / 1024 + " MB path=" + cacheFilePath);
        }
    };

    /**
     * 已缓存的歌曲数量
     */
    public int cacheSongCount = 0;

    /**
     * 拷贝缓存文件到歌曲目录
     *
     * @param songInfo
     * @param cacheFilePath
     */
    private void copySongToSata2(SongInfo songInfo, String cacheFilePath) {
        // A null song returns before anything is scheduled, so preLoadNextSong is not reached from
        // here.
        if (songInfo == null) {
            return;
        }
        ThreadFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                String songId = songInfo.getSongId();
                try {
                    KLog.i("拷贝文件到歌曲目录. songId = " + songId + "===" + cacheFilePath);
                    // Copying to a .mpg_tmp name and renaming afterwards means a file with the
                    // final .mpg name appears only after a full copy.
                    String targetTmp = PathConstants.PATH_STORAGE_SATA2 + songId + ".mpg_tmp";
                    String targetPath = PathConstants.PATH_STORAGE_SATA2 + songId + ".mpg";

                    long stime = System.currentTimeMillis();
                    if (!FileUtil.copyFileNio(cacheFilePath, targetTmp)) {
                        KLog.e("拷贝文件到歌曲目录: 拷贝临时文件失败. songId = " + songId);
                        return;
                    }
                    KLog.i("拷贝文件到歌曲目录: 拷贝临时文件完成. use_time = " + (System.currentTimeMillis() - stime) + " ms songId = " + songId);

                    // Any existing file at the final path is removed first, so the renamed file
                    // takes its place.
                    FileUtil.deleteFile(targetPath);
                    if (FileUtil.renameFile(targetTmp, targetPath)) {
                        KLog.i("拷贝文件到歌曲目录: 完成. songId = " + songId);
                        FileUtil.addFileOrDirectoryPermission(targetPath);
                        // Only after a successful rename is the song's path switched to the local
                        // file and the song passed to DiskSongManager.
                        SelectSongList.getInstance().updateSongPath(songId, targetPath);
                        DiskSongManager.getInstance().insertSongComplete(songInfo, targetPath, true);
                    } else {
                        KLog.e("拷贝文件到歌曲目录: 重命名文件失败. songId = " + songId);
                        FileUtil.deleteFile(targetTmp);
                    }
                } catch (Exception e) {
                    KLog.e("拷贝文件到歌曲目录: 异常. error = " + e.getMessage() + " songId = " + songId);
                    e.printStackTrace();
                } finally {
                    // Runs after a success, a failed copy, a failed rename or an exception alike,
                    // so the chain continues; the curSongInfo check keeps the same song from being
                    // picked again straight away.
                    preLoadNextSong();
                }
            }
        });
    }

    /**
     * 自定义CacheListener
     */
    abstract class CustomCacheListener implements CacheListener {
        /**
         * Starts as an empty SongInfo and an empty URL, so clear does nothing before the first
         * setData.
         */
        protected SongInfo mSongInfo = new SongInfo();
        /*原始url*/
        protected String mUrl = "";

        public CacheListener setData(SongInfo songInfo, String url) {
            mSongInfo = songInfo;
            mUrl = url;
            return this;
        }

        public String getUrl() {
            return mUrl;
        }

        public SongInfo getSongInfo() {
            return mSongInfo;
        }

        public void clear() {
            // Unregisters only for the stored original URL; with no proxy or with an empty URL,
            // nothing happens.
            if (null != proxy && !TextUtils.isEmpty(mUrl)) {
                proxy.unregisterCacheListener(this, mUrl);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(final EventMsgSong eventMsgSong) {

        // 770: 已点歌曲列表变化
        if (eventMsgSong.what == 770) {
            KLog.d("歌曲列表变化================");
            // Each list change schedules its own call 3000 ms later on the main handler; calls
            // that arrive while a preload runs return at the isPreLoading check.
            MyApplication.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preLoadSong();
                }
            }, 3000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventMsgNetwork eventMsgNetwork) {
        // 网络状态由无网(0)变为有网(1)
        if (eventMsgNetwork.oldStatus == 0 && eventMsgNetwork.status == 1) {
            KLog.d("无网到有网================");
            // The same delayed call after connectivity returns lets selection resume once an
            // earlier lookup or download has ended with isPreLoading cleared.
            MyApplication.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preLoadSong();
                }
            }, 3000);
        }
    }
}
