/*
 * Keeps the rotation of idle songs played when nothing else is queued: a cloud list from the
 * server, and a fallback default list read from the song database. init asks the server for the
 * cloud list. Each parsed entry gets a local path when the disk library or the idle-song folder
 * holds it, and then goes through addSong. After a request error, or after a successful fill,
 * SongFileRunnable runs on a single-thread executor. It tidies the idle-song folder and, if
 * nothing is playable, loads default songs through addDefSong. getNextSong cycles through the
 * cloud list and uses the default list only when the cloud list is empty.
 */
package com.torvania.vod.dao;

import android.text.TextUtils;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.condition.SongCondition;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.SongFileTailUtils;
import com.torvania.vod.utils.StringUtil;
import com.torvania.vod.utils.ThreadTask;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.dialog.MyToast;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

public class FreeSongList {

    private static FreeSongList sInstance;
    /**
     * Running counter that is never reset and is taken modulo the list size on each read; with 3
     * songs, counter values 0,1,2,3 give indexes 0,1,2,0.
     */
    private int mCurIndex = 0;
    /**
     * Same rotating counter, but for mDefSongList.
     */
    private int mCurDefIndex = 0;
    /**
     * Guarded by this object's monitor; filled from the server response or, when that gives
     * nothing, from .mpg files already in the idle-song folder.
     */
    private final List<SongInfo> mSongList = new ArrayList<>();
    private final List<SongInfo> mDefSongList = new ArrayList<>();
    /**
     * One worker thread, so runs of SongFileRunnable never overlap; extra submissions wait in its
     * queue.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * A single instance is reused for every submission.
     */
    private final SongFileRunnable mSongFileRunnale = new SongFileRunnable();

    public static FreeSongList getInstance() {
        if (sInstance == null) {
            sInstance = new FreeSongList();
        }
        return sInstance;
    }

    /**
     * A non-empty list skips the request, so repeated calls don't refetch.
     */
    public void init() {
        KLog.i("初始化云端空闲歌曲");
        if (mSongList.size() != 0) {
            return;
        }

        getSongInfo();
    }

    /**
     * Skips the server request and goes straight to the folder scan and default-song lookup.
     */
    public void initDef() {
        KLog.i("初始化默认空闲歌曲");
        mExecutorService.submit(mSongFileRunnale);
    }

    private void getSongInfo() {
        KLog.i("请求云端空闲歌曲");
        ServerManager.getInstance().requestFreeSongList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("onError: 获取空闲歌曲列表失败. error = " + e.getMessage());
                e.printStackTrace();
                // The runnable then finds the cloud list empty and rebuilds it from the local .mpg
                // files.
                mExecutorService.submit(mSongFileRunnale);
            }

            @Override
            public void onResponse(final String response, long id) {
                KLog.i("onResponse: 获取空闲歌曲列表成功. response = " + response);
                // JSON parsing and disk checks run on the DB thread rather than on the callback
                // thread.
                ThreadTask.getInstance().executorDBThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonData data = new JsonData(response);
                        // Any code other than "0" only shows the server message; the list stays as
                        // it is and the runnable is not submitted.
                        if (data.getValueString("code").equals("0")) {
                            List<SongInfo> list = new ArrayList<>();
///解析歌曲的信息
                            JsonDataParser.getSongInfoList(data, list);

                            // The lock covers the emptiness check and every addition together;
                            // addSong locks the same monitor, which Java allows re-entrantly.
                            synchronized (FreeSongList.this) {
                                // If the list was already filled, for example from local files
                                // after an earlier failed request, this response is dropped and
                                // the runnable is not resubmitted.
                                if (mSongList.size() == 0) {
                                    if (list.size() > 0) {
                                        for (SongInfo songInfo : list) {
                                            String songId = songInfo.getSongId();
                                            // Path choice: the disk library first, then a
                                            // downloaded copy named songId + ".mpg" in the idle
                                            // folder; otherwise the path parsed from the response
                                            // stays.
                                            if (DiskSongManager.getInstance().containsSong(songId)) {
                                                songInfo.setSongPath(DiskSongManager.getInstance().getSongPath(songId));
                                            } else if (FreeSongList.getInstance().isFileExists(songId)) {
                                                songInfo.setSongPath(PathConstants.PATH_SDCARD_FREESONG + songId + ".mpg");
                                            }
                                            addSong(songInfo);
                                        }
                                        KLog.i("onResponse: 空闲歌曲数量 = " + mSongList.size());
                                    }
                                    // Submitted even when the response held no songs, so the
                                    // runnable then falls back to local files.
                                    mExecutorService.submit(mSongFileRunnale);
                                }
                            }
                        } else {
                            KLog.e("onResponse: 请求空闲歌曲错误");
                            MyToast.getInstance().show(data.getValueString("message"));
                        }
                    }
                });
            }
        }, 3);
    }

    public synchronized void addSong(SongInfo song) {
        KLog.i("添加空闲歌曲. song_id = " + song.getSongId() + ", song_name = " + song.getSongName()
                + "\n song_path = " + song.getSongPath());
        // Every idle song is tagged with the free-song major type before it is stored.
        song.setMajorType(SongInfo.SONG_MAJOR_FREE_SONG);
        mSongList.add(song);

        // Only the first insertion into an empty list triggers NEXT_SONG_DEFUALT, and only when nothing
        // is playing. Later additions just join the rotation.
        if (mSongList.size() == 1 && ControlCenter.getPlayingSong() == null) {
            KLog.i("添加第一首空闲时, 切歌");
            ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
        }
    }

    /**
     * Same tagging and first-song trigger as addSong, but for the default list.
     */
    public synchronized void addDefSong(SongInfo song) {
        KLog.i("添加默认空闲歌曲. song_id = " + song.getSongId() + ", song_name = " + song.getSongName()
                + "\n song_path = " + song.getSongPath());
        song.setMajorType(SongInfo.SONG_MAJOR_FREE_SONG);
        mDefSongList.add(song);

        if (mDefSongList.size() == 1 && ControlCenter.getPlayingSong() == null) {
            KLog.i("添加第一首默认空闲时, 切歌");
            ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
        }
    }

    /**
     * Matches the song id exactly; a null or empty id returns false without scanning.
     */
    public boolean contains(String songId) {
        synchronized (this) {
            if (!TextUtils.isEmpty(songId)) {
                for (SongInfo songInfo : mSongList) {
                    if (TextUtils.equals(songInfo.getSongId(), songId)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Returns null only when both lists are empty. addSong dereferences its argument, so cloud
     * entries are never null, and the default list is therefore used only when the cloud list has
     * no songs.
     */
    public synchronized SongInfo getNextSong() {
        if (mSongList.size() == 0 && mDefSongList.size() == 0) {
            return null;
        }

        SongInfo song = null;
        if (mSongList.size() > 0) {
            // Post-increment: with mCurIndex at 5 and 2 songs, index 1 is used and the counter
            // becomes 6.
            int index = mCurIndex++ % mSongList.size();
            song = mSongList.get(index);
        }
        return song == null ? getNextDefSong() : song;//空闲歌曲
    }

///默认歌曲
    private SongInfo getNextDefSong() {
        // Reached only from getNextSong, so it runs under that method's lock.
        if (mDefSongList.size() == 0) {
            return null;
        }
        int index = mCurDefIndex++ % mDefSongList.size();
        return mDefSongList.get(index);
    }

    /**
     * Counts only cloud songs; default songs are not included.
     */
    public synchronized int getCount() {
        return mSongList.size();
    }

    /**
     * Checks only the file at the idle-song folder path + songId + ".mpg".
     */
    public boolean isFileExists(String songId) {//判断歌曲是否存在
        if (TextUtils.isEmpty(songId)) {
            return false;
        }

        return FileUtil.fileIsExists(PathConstants.PATH_SDCARD_FREESONG + songId + ".mpg");
    }

    /**
     * Work order: remove non-.mpg files, then either rebuild an empty cloud list from local files
     * or prune files no longer listed or duplicated in the disk library, and finally load default
     * songs if nothing is playable.
     */
    public class SongFileRunnable implements Runnable {

        @Override
        public void run() {
            deleteInvalidFiles();
            if (mSongList.size() == 0) {
                findSongFilesInfo();
            } else {
                // Files whose ids are no longer listed go first; the duplicate check then sees
                // only files that are still listed.
                deleteExpiredFiles();
                deleteRepeatFiles();
            }

            if (!hasPlayableSong()) {
                findPlayableSong();
            }
        }

        private void deleteInvalidFiles() {//删除无效的歌曲文件
            File file = new File(PathConstants.PATH_SDCARD_FREESONG);
            if (! file.exists()) {
                KLog.e("空闲歌曲目录不存在");
                return;
            }

            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Keeps for deletion every name not ending in ".mpg", such as "a.tmp" or
                    // "a.mpg.part".
                    return !filename.endsWith(".mpg");
                }
            });

            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    if (file1.delete()) {
                        KLog.i("删除无效的空闲歌曲文件成功. name = " + file1.getName());
                    } else {
                        KLog.e("删除无效的空闲歌曲文件失败. name = " + file1.getName());
                    }
                }
            }
        }

        private void deleteExpiredFiles() {//删除过期的歌曲文件
            File[] files = findSongFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String songId = StringUtil.getStrSubstSuffix(file.getName());
                    // Any file whose id is missing from the current cloud list is deleted, so the
                    // folder follows the latest list.
                    if (!contains(songId)) {
                        if (file.delete()) {
                            KLog.i("删除过期的空闲歌曲文件成功. name = " + file.getName());
                        } else {
                            KLog.e("删除过期的空闲歌曲文件失败. name = " + file.getName());
                        }
                    }
                }
            }
        }

        private void deleteRepeatFiles() {//删除重复的歌曲文件
            // Without a disk library, the copies here are the only ones, so nothing is removed.
            if (!SongStorageManager.getInstance().isExists()) {//判断磁盘歌库是否存在
                return;
            }

            File[] files = findSongFiles();//文件未找到返回,找到继续执行
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String songId = StringUtil.getStrSubstSuffix(file.getName());
                    // A copy stays if some list entry still points at this exact path. Because
                    // onResponse prefers the disk path, most entries point elsewhere.
                    if (DiskSongManager.getInstance().containsSong(songId) && !isPathInUse(file.getPath())) {
                        if (file.delete()) {
                            KLog.i("删除与歌曲磁盘中重复的空闲歌曲文件成功. name = " + file.getName());
                        } else {
                            KLog.e("删除与歌曲磁盘中重复的空闲歌曲文件失败. name = " + file.getName());
                        }
                    }
                }
            }
        }

        /**
         * Compares full path strings, not song ids.
         */
        private boolean isPathInUse(String path) {
            synchronized (FreeSongList.this) {
                for (SongInfo song : mSongList) {
                    if (TextUtils.equals(song.getSongPath(), path)) {
                        return true;
                    }
                }
                return false;
            }
        }

        private File[] findSongFiles() {//找到已下载的空闲歌曲File数组
            File file = new File(PathConstants.PATH_SDCARD_FREESONG);
            if (! file.exists()) {
                KLog.e("空闲歌曲目录不存在");
                return null;
            }

            // The result is null when listing fails; every caller checks for null.
            return file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".mpg");
                }
            });
        }

        private void findSongFilesInfo() {
            File[] files = findSongFiles();
            if (files != null && files.length > 0) {
                KLog.i("找到本地空闲歌曲文件个数 = " + files.length);
                for (File file : files) {
                    // Metadata comes from the file's tail; a file whose tail can't be parsed is
                    // deleted.
                    SongInfo song = SongFileTailUtils.getSongInfo(file.getPath());
                    if (song != null) {
                        song.setSongPath(file.getPath());
                        // The first file added here can trigger NEXT_SONG_DEFUALT through addSong.
                        addSong(song);
                    } else {
                        KLog.e("解析空闲歌曲文件尾失败. name = " + file.getName());
                        if (file.delete()) {
                            KLog.i("删除文件尾错误的空闲歌曲文件成功. name = " + file.getName());
                        } else {
                            KLog.e("删除文件尾错误的空闲歌曲文件失败. name = " + file.getName());
                        }
                    }
                }
            } else {
                KLog.e("未找到本地空闲歌曲文件");
            }
        }

        private boolean hasPlayableSong() {//判断歌曲是否可以播放
            if (AppConstants.System.IS_NETWORK_OK) {//判断网络是否连接
                return !mSongList.isEmpty();
            } else {
                for (SongInfo song : mSongList) {
                    if (!TextUtils.isEmpty(song.getSongPath()) && !song.getSongPath().startsWith("http")) {
                        return true;
                    }
                }

                return false;
            }
        }

///找到歌曲文件
        private void findPlayableSong() {
            KLog.i("查询可播放的歌曲文件及信息");
            // Both the disk library and an open database are needed; otherwise no default songs
            // are loaded.
            if (!SongStorageManager.getInstance().isExists()) {
                KLog.e("无内置歌曲目录");
                return;
            }

            if (!DbHelper.getInstance().isDbOpen()) {//判断数据库是否打开
                KLog.e("数据库未打开.");
                return;
            }

            SongCondition condition = new SongCondition();
            condition.setLimit(0, 2);

            List<SongInfo> songList = DbHelper.getInstance().query(condition, SongInfo.class);//查询歌曲信息
            if (songList != null && songList.size() > 0) {
                for (SongInfo song : songList) {
                    // Songs missing from the disk library keep the path stored in their database
                    // row.
                    if (DiskSongManager.getInstance().containsSong(song.getSongId())) {
                        song.setSongPath(DiskSongManager.getInstance().getSongPath(song.getSongId()));//设置歌曲路径
                    }
                    addDefSong(song.clone());
                }
            }
        }
    }
}
