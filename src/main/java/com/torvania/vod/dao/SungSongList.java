/*
 * Keeps one process-wide, in-memory history behind a lazily created singleton. Every list method
 * is synchronized on the instance, so adds, counts and page reads don't interleave. init empties
 * the history, addSong prepends, and paging is handed to SelectSongList.getPage.
 */
package com.torvania.vod.dao;

import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * History of the selected songs sung since the app started, newest first. ControlCenter adds a
 * song when it leaves the player and posts the list-changed notice.
 */
public class SungSongList {

    private static SungSongList sInstance;
    private final List<SongInfo> mSongList = new ArrayList<>();

    public static SungSongList getInstance() {
        if (sInstance == null) {
            sInstance = new SungSongList();
        }
        return sInstance;
    }

    public synchronized void init() {
        KLog.i("初始化已唱歌曲列表");
        mSongList.clear();
    }

    public synchronized void addSong(SongInfo song) {
        KLog.i("添加已唱歌曲. song_id = " + song.getSongId() + ", song_name = " + song.getSongName());
        // Inserting at index 0 keeps the newest song first, so page 0 always starts with the
        // latest one; adding the same song twice stores it twice.
        mSongList.add(0, song);
    }

    public synchronized int getCount() {
        return mSongList.size();
    }

    /**
     * Page numbers start at 0. A page past the end gives an empty list, never null.
     */
    public synchronized List<SongInfo> getListByPage(int page, int pageSize) {
        return SelectSongList.getPage(mSongList, page, pageSize);
    }
}
