/*
 * Holds one replay song at a time. setSongInfo stores it and immediately requests NEXT_SONG.
 * getSongInfo returns a clone and clears the slot, so each stored song is handed out once.
 */
package com.torvania.vod.dao;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.log.KLog;

public class RecordSongList {

    private static RecordSongList sInstance;
    private SongInfo songInfo;

    public static RecordSongList getInstance() {
        if (sInstance == null) {
            sInstance = new RecordSongList();
        }
        return sInstance;
    }

    public SongInfo getSongInfo() {
        if (songInfo == null) {
            return null;
        }
        SongInfo temp = songInfo.clone();
        // Clearing the slot means the next call returns null until setSongInfo runs again.
        songInfo = null;
        return temp;
    }

    /**
     * Storing a song always sends NEXT_SONG immediately, even when the argument is null.
     */
    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
        KLog.i("设置回放歌曲后, 切歌");
        ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
    }
}
