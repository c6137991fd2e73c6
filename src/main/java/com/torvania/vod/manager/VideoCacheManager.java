/*
 * Resolves a playable source for a song and reports it through one Callback: a local file when one
 * exists, or else a server URL, routed through an HttpProxyCacheServer so the stream is cached on
 * disk. getVideoPath is the entry point, and getSongUrl, loadBcoFile and setCacheListener then run
 * in that order, mostly from asynchronous network callbacks. One shared cache listener watches the
 * current URL. When caching is nearly complete it reports finish and, on a pool thread, moves the
 * cached file into the song or free-song directory. init must run first for proxying to happen;
 * without a proxy the raw URL is returned.
 */
package com.torvania.vod.manager;

import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.dao.FreeSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.utils.threadfactory.ThreadFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class VideoCacheManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile VideoCacheManager mInstance;

    /**
     * The lock is taken only while the instance is still null; the second null check stops two
     * racing threads from each creating one.
     */
    public static VideoCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new VideoCacheManager();
                }
            }
        }
        return mInstance;
    }

    private HttpProxyCacheServer proxy;
    /**
     * Set by the cache listener when a download reports 0 percent, and read after the final rename
     * to log the total time from download start to stored file.
     */
    private long startDownloadTime;

    /**
     * synchronized together with the proxy check means a repeated call only logs and returns, so
     * the proxy is built once. The disk cache keeps at most 6 files. The preload manager receives
     * the proxy only if song storage exists at the moment init runs.
     */
    public synchronized void init() {
        if (proxy != null) {
            KLog.e("已经初始化过了");
            return;
        }
        KLog.i("init video_cache_manager.");
        proxy = new HttpProxyCacheServer.Builder(MyApplication.getInstance()
                .getApplicationContext())
                .cacheDirectory(new File(PathConstants.PATH_SDCARD_VIDEOCACHE))
                .maxCacheFilesCount(6)
                .build();

        if (SongStorageManager.getInstance().isExists()) {
            VideoCachePreloadManager.getInstance().init(proxy);
        }
    }

    /**
     * The song of the latest remote request; network callbacks compare its id with their own to
     * drop responses for a song that is no longer wanted.
     */
    private SongInfo mSongInfo;
    /**
     * Replaced on every getVideoPath call, so any late result of an earlier request is delivered
     * to the newest callback.
     */
    private Callback callback;

    /**
     * 获取视频的播放地址
     */
    public void getVideoPath(SongInfo songInfo, final Callback callback) {
        // A null song or an empty id is answered at once with an empty URL. For a null song the id
        // passed on is also empty.
        this.callback = callback;
        if (songInfo == null) {
            KLog.i("歌曲本地播放地址：");
            VideoCachePreloadManager.getInstance().isPalyVideoCache = false;
            sendScuessMsg("", "", "");
            return;
        }

        final String songId = songInfo.getSongId();
        if (TextUtils.isEmpty(songId)) {
            KLog.i("歌曲本地播放地址：");
            VideoCachePreloadManager.getInstance().isPalyVideoCache = false;
            sendScuessMsg(songId, "", "");
            return;
        } else {
            KLog.i("getVideoPath: 开启获取歌曲播放地址. songId = " + songId + " songName = " + songInfo.getSongName());
            String playPath = "";
            boolean canPlayLocal = false;
            // The disk index is used only when storage exists and the song is indexed. An indexed
            // path that is missing on disk falls back to the SATA2 .mpg file, which is then
            // re-added to the index. The free-song check runs only when storage is absent or the
            // song is not indexed. An indexed song with no file on disk goes remote even if it is
            // a free song.
            if (SongStorageManager.getInstance().isExists() && DiskSongManager.getInstance().containsSong(songId)) {
                playPath = DiskSongManager.getInstance().getSongPath(songId);
                if (!TextUtils.isEmpty(playPath) && FileUtil.fileIsExists(playPath)) {
                    canPlayLocal = true;
                } else if (FileUtil.fileIsExists(PathConstants.PATH_STORAGE_SATA2 + songId + ".mpg")) {
                    playPath = PathConstants.PATH_STORAGE_SATA2 + songId + ".mpg";
                    DiskSongManager.getInstance().addSongFile(songId, playPath);
                    canPlayLocal = true;
                }
            } else if (songInfo.getMajorType() == SongInfo.SONG_MAJOR_FREE_SONG) {
                if (FreeSongList.getInstance().isFileExists(songId)) {
                    playPath = PathConstants.PATH_SDCARD_FREESONG + songId + ".mpg";
                    canPlayLocal = true;
                }
            }

            // The preload flag is true only while a remote stream is being cached. Local playback
            // clears it, and the cache listener clears it again on completion.
            if (canPlayLocal) {
                KLog.i("歌曲本地播放地址：" + playPath);
                VideoCachePreloadManager.getInstance().isPalyVideoCache = false;
                sendScuessMsg(songId, playPath, "");
            } else {
                VideoCachePreloadManager.getInstance().isPalyVideoCache = true;
                mSongInfo = songInfo;
                // A retry count of 1 allows one retry, so at most two URL requests are made.
                getSongUrl(1);
            }
        }
    }

    /**
     * Needs a non-empty room id, or it reports a parameter error. The score argument is "1" only
     * when recording is supported and the song is scored.
     */
    private void getSongUrl(int retry) {

        if (mSongInfo == null) {
            return;
        }
        final String songId = mSongInfo.getSongId();
        if (TextUtils.isEmpty(ServerManager.ROOM_ID)) {
            KLog.e("获取歌曲播放地址: roomId 为空. songId = " + songId);
            sendScuessMsg(songId, "", ResManager.getInstance().getString(R.string.toast_playsong_param));
            return;
        }



        ServerManager.getInstance().requestSongWebUrl(songId, mSongInfo.getMajorType(),
                AppConstants.System.SONG_TYPE, (AppConstants.System.SUPPORT_RECORD && mSongInfo.isScore()) ? "1" : "0",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, long id) {
                        KLog.e("获取歌曲播放地址：onError: " + e.getMessage() + " songId = " + songId);
                        e.printStackTrace();

                        // Example: getSongUrl(1) fails, so getSongUrl(0) is called; if that also
                        // fails, the timeout message is sent. A failure that arrives after the
                        // user switched songs is dropped with no callback.
                        if (retry > 0) {
                            if (mSongInfo == null) {
                                return;
                            }
                            if (TextUtils.equals(mSongInfo.getSongId(), songId)) {
                                getSongUrl(retry - 1);
                            }
                        } else {
                            sendScuessMsg(songId, "", ResManager.getInstance().getString(R.string.toast_playsong_timeout));
                        }

                    }

                    @Override
                    public void onResponse(String response, long id) {
                        KLog.i("获取歌曲播放地址：onResponse: " + response);
                        JsonData data = new JsonData(response);
                        // Code "0" means success, and url and bco_url are read from the result
                        // section. Any other code reports the url_error text followed by the
                        // server message.
                        if (TextUtils.equals("0", data.getValueString("code"))) {
                            String url = data.getSection("result").getValueString("url");
                            String bco_url = data.getSection("result").getValueString("bco_url");
                            // A response for a song that is no longer the pending request is
                            // dropped without any callback, as in onError.
                            if (mSongInfo == null || !TextUtils.equals(mSongInfo.getSongId(), songId)) {
                                return;
                            }
                            loadBcoFile(mSongInfo, url, bco_url);
                        } else {
                            sendScuessMsg(songId, "",
                                    ResManager.getInstance().getString(R.string.toast_playsong_url_error)
                                            + data.getValueString("message"));
                            KLog.e("获取歌曲播放地址: 错误. message = " + data.getValueString("message"));
                        }
                    }
                }
                , 1
        );
    }

    /**
     * 下载歌曲的bco文件
     */
    private void loadBcoFile(final SongInfo songInfo, final String url, String bco_url) {

        // The .bco file is optional. When bco_url is empty, or the file is already on disk, the
        // code goes straight to proxying. Otherwise it downloads to .bco_tmp with 10-second
        // connect and read timeouts, so a partial download never carries the final .bco name.
        if (songInfo == null) {
            return;
        }

        final String songid = songInfo.getSongId();
        if (TextUtils.isEmpty(bco_url)) {
            setCacheListener(songInfo, url);
        } else {
            if (FileUtil.fileIsExists(PathConstants.PATH_SDCARD_BCO + songid + ".bco")) {
                setCacheListener(songInfo, url);
                return;
            }

            OkHttpUtils
            .get()
            .url(bco_url)
            .build()
            .connTimeOut(10000L)
            .readTimeOut(10000L)
            .execute(new FileCallBack(PathConstants.PATH_SDCARD_BCO, songid + ".bco_tmp") {
                @Override
                public void onError(Call call, Exception e, long id) {
                    e.printStackTrace();
                    FileUtil.deleteFile(PathConstants.PATH_SDCARD_BCO + songid + ".bco_tmp");
                    KLog.e("onError: 下载歌曲bco文件失败. song_id = " + songid + ". msg = " + e.getMessage());

                    // A failed .bco download still continues to playback, only without the file;
                    // the partial temp file was removed above.
                    setCacheListener(songInfo, url);
                }

                @Override
                public void onResponse(File response, long id) {
                    KLog.i("onResponse: 下载歌曲bco文件成功. song_id = " + songid);

                    // Renaming only after the whole file has arrived is what makes the existence
                    // check above a reliable sign of a complete .bco.
                    FileUtil.renameFile(PathConstants.PATH_SDCARD_BCO + songid + ".bco_tmp", PathConstants.PATH_SDCARD_BCO + songid + ".bco");
                    setCacheListener(songInfo, url);
                }

                @Override
                public void inProgress(float progress, long total, long id) {
                }
            });
        }
    }

    /**
     * Proxies only when storage exists or the song is free, and only if init has built the proxy.
     * Otherwise the raw URL is sent unchanged. clear first unregisters the shared listener from
     * its previous URL, so only the current URL is watched.
     */
    private void setCacheListener(SongInfo songInfo, final String url) {
        if (songInfo == null) {
            return;
        }

        String proxyUrl = url;
        final String songId = songInfo.getSongId();
        if ((SongStorageManager.getInstance().isExists() || songInfo.getMajorType() == SongInfo.SONG_MAJOR_FREE_SONG) && proxy != null) {
            mCacheListener.clear();
            mCacheListener.setData(songInfo, url);
            proxy.registerCacheListener(mCacheListener, url);
            proxyUrl = proxy.getProxyUrl(proxyUrl);
        }

        KLog.i("setCacheListener: songId = " + songId + " url = " + url + " proxyUrl = " + proxyUrl);
        sendScuessMsg(songId, proxyUrl, "");
    }



    /**
     * An inner class so that clear can reach the outer proxy. It remembers the song and URL it was
     * registered for. The defaults of a new SongInfo and an empty URL make clear a no-op before
     * the first setData.
     */
    abstract class CustomCacheListener implements CacheListener {

        protected SongInfo mSongInfo = new SongInfo();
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
            // An empty URL means the listener was never registered, so there is nothing to
            // unregister.
            if (proxy != null && !TextUtils.isEmpty(mUrl)) {
                proxy.unregisterCacheListener(this, mUrl);
            }
        }
    }

    private CustomCacheListener mCacheListener = new CustomCacheListener() {
        // Throttles progress reports to one per interval of more than 2000 ms. Because it starts
        // at 0, the first event is always reported.
        private long curtime = 0;
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable, long cacheBytes, long totalBytes, boolean isComplete) {

            // Only a download that starts from 0 percent resets the start time. A cache resumed
            // above 0 keeps the earlier timestamp.
            if (percentsAvailable == 0) {
                startDownloadTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - curtime > 2000) {
                curtime = System.currentTimeMillis();
                KLog.i("onCacheAvailable: songId = " + mSongInfo.getSongId() + "===" + percentsAvailable + "===" + cacheBytes + "===" +totalBytes);
                sendProgressMsg(mSongInfo.getSongId(), percentsAvailable);
            }
            // 剩余不足2MB且已完成时视为缓存完毕
            if (percentsAvailable >= 90 && totalBytes - cacheBytes < 2097152L && isComplete) {
                // 置false
                VideoCachePreloadManager.getInstance().isPalyVideoCache = false;

                // Example: 300 MB total with 299 MB cached gives 99 percent and 1 MB left, under
                // 2097152 bytes, so once isComplete is true the song counts as cached.
                String cacheFilePath = cacheFile.getPath();
                KLog.i("onCacheAvailable: 完成. songId = " + mSongInfo.getSongId() + "===" + percentsAvailable + " size=" + cacheFile.length() / 1024 / 1024 + " MB url = " + url);
                // The count is tested before it is incremented, so the 1st, 6th, 11th and later
                // completions trigger a disk check.
                if (VideoCachePreloadManager.getInstance().cacheSongCount % 5 == 0) {
                    DiskSongManager.getInstance().notifyCheck();
                }
                VideoCachePreloadManager.getInstance().cacheSongCount++;

                sendFinishMsg(mSongInfo.getSongId());
                // The copy runs on a pool thread so the cache callback is not blocked by file I/O.
                copySongToSata2(mSongInfo, cacheFilePath);
            }
        }
    };

    /**
     * 拷贝文件到歌曲目录
     */
    private void copySongToSata2(final SongInfo songInfo, final String cacheFilePath) {
        // Starts preloading first, then stores the file. A non-free song is copied to SATA2 as
        // .mpg_tmp, the old .mpg is deleted, and the temp file is renamed. Only on a successful
        // rename is the file given permissions and recorded in DiskSongManager. A free song's
        // cache file is renamed straight into the free-song directory and is not recorded. Any
        // exception is caught and logged inside the task.
        ThreadFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                final String songId = songInfo.getSongId();
                try {
                    VideoCachePreloadManager.getInstance().preLoadSong();
                    KLog.i("拷贝文件到歌曲目录: songId = " + songId + " cacheFilePath = " + cacheFilePath);

                    if (songInfo.getMajorType() != SongInfo.SONG_MAJOR_FREE_SONG) {
                        String tmpFilePath = PathConstants.PATH_STORAGE_SATA2 + songId + ".mpg_tmp";
                        String filePath = PathConstants.PATH_STORAGE_SATA2 + songId + ".mpg";

                        long curtime = System.currentTimeMillis();
                        if (FileUtil.copyFileNio(cacheFilePath, tmpFilePath)) {
                            KLog.i("拷贝文件到歌曲目录: 拷贝临时文件完成. use_time = " + (System.currentTimeMillis() - curtime) + " ms songId = " + songId);

                            FileUtil.deleteFile(filePath);
                            if (FileUtil.renameFile(tmpFilePath, filePath)) {
                                KLog.i("拷贝文件到歌曲目录: 完成. use_time = " + (System.currentTimeMillis() - startDownloadTime) + " ms songId = " + songId);
                                FileUtil.addFileOrDirectoryPermission(filePath);
                                DiskSongManager.getInstance().insertSongComplete(songInfo, filePath, true);
                            } else {
                                KLog.e("拷贝文件到歌曲目录: 重命名文件失败. songId = " + songId);
                                // Only the temp file is removed here; the previous .mpg was
                                // already deleted before the rename.
                                FileUtil.deleteFile(tmpFilePath);
                            }
                        } else {
                            KLog.e("拷贝文件到歌曲目录: 拷贝临时文件失败. songId = " + songId);
                        }
                    } else {
                        // 空闲歌曲处理
                        String filePath = PathConstants.PATH_SDCARD_FREESONG + songId + ".mpg";
                        FileUtil.deleteFile(filePath);
                        long curtime = System.currentTimeMillis();
                        // The free-song file is taken by renaming the cache file rather than by
                        // copying it.
                        if (FileUtil.renameFile(cacheFilePath, filePath)) {
                            KLog.i("拷贝文件到空闲歌曲目录: 完成. use_time = " + (System.currentTimeMillis() - curtime) + " ms songId = " + songId);
                        }  else {
                            KLog.e("拷贝文件到空闲歌曲目录: 拷贝临时文件失败. songId = " + songId);
                        }
                    }
                } catch (Exception e) {
                    KLog.e("拷贝文件到歌曲目录: 异常. error = " + e.getMessage() + " songId = " + songId);
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 获取播放地址的回调
     */
    public interface Callback {
        /**
         * Fires when the streamed song counts as fully cached; onProgress fires at most once per
         * 2-second throttle window.
         */
        void onFinish(String songId);
        void onSuccess(String songId, String url, String error);
        void onProgress(String songId, int percent);
    }

    private void sendFinishMsg(String songId) {
        if (callback != null) {
            callback.onFinish(songId);
        }
    }

    /**
     * 如果url为空,表示异常了
     */
    private void sendScuessMsg(final String songId, final String url, final String error) {
        // The callback field is read at call time, so with no registered callback every result is
        // dropped without notice.
        if (callback != null) {
            callback.onSuccess(songId, url, error);
        }
    }

    private void sendProgressMsg(final String songId, final int percent) {
        if (callback != null) {
            callback.onProgress(songId, percent);
        }
    }
}
