/*
 * Keeps the ordered queue of selected songs in an ArrayList guarded by the instance lock; change
 * notices are posted after the lock is released. Each queued entry is a clone that carries a
 * select id. Adding or promoting a song starts playback through ControlCenter when nothing is
 * playing, or only an idle song. ControlCenter.playNext reads getTopSong and then deletes that
 * song by id.
 */
package com.torvania.vod.dao;

import android.text.TextUtils;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.manager.WechatWebSocketManager;
import com.torvania.vod.utils.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The selected-song queue. The head is the next song to play; ControlCenter takes it off when it
 * starts. Every change posts EventMsgSong 770 and sends the queue to the WeChat clients.
 */
public class SelectSongList {

    private static SelectSongList sInstance;
    private final List<SongInfo> mSongList = new ArrayList<>();

    public static SelectSongList getInstance() {
        if (sInstance == null) {
            sInstance = new SelectSongList();
        }
        return sInstance;
    }

    /**
     * Starts the idle songs: the cloud list once a room id is known, else the local files.
     */
    public void init() {
        KLog.i("初始化已点歌曲列表");
        if (TextUtils.isEmpty(ServerManager.ROOM_ID)) {
            FreeSongList.getInstance().initDef();
        } else {
            FreeSongList.getInstance().init();
        }
    }

    /**
     * A song already in the queue is not added a second time.
     */
    public boolean isAllowAddSong(String songId) {
        return getIndexById(songId) == -1;
    }

    /**
     * Appends without a duplicate check; isAllowAddSong is the separate test.
     */
    public void addSong(SongInfo song) {
        if (song == null) {
            return;
        }
        SongInfo info = newSelect(song);
        synchronized (this) {
            mSongList.add(info);
        }
        KLog.i("添加已点歌曲. song_id = " + info.getSongId() + ", song_name = " + info.getSongName());
        // The new entry only adds a row at the end, so the notice carries its song id instead of
        // "0".
        changed(info.getSongId());
        // Runs after the notice; an idle player then takes this song through NEXT_SONG_DEFUALT on
        // the main thread.
        startIfIdle();
    }

    /**
     * Puts the song at the head of the queue and cuts the song now playing.
     */
    public void playSong(SongInfo song) {
        if (song == null) {
            return;
        }
        toTop(song);
        KLog.i("立即播放歌曲, 切歌. song_id = " + song.getSongId());
        // NEXT_SONG also shows the next-song icon; playNext then takes this song from the head.
        ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
    }

    /**
     * Moves the song to the head of the queue, or puts it there if it was not queued.
     */
    public void prioritySong(SongInfo song) {
        if (song == null) {
            return;
        }
        toTop(song);
        // Unlike playSong, a selected song that is already playing keeps playing.
        startIfIdle();
    }

    /**
     * Removes only the first entry with that id; "0" because the rows after it move up.
     */
    public void deleteSong(String songId) {
        synchronized (this) {
            int index = getIndexById(songId);
            if (index == -1) {
                return;
            }
            mSongList.remove(index);
        }
        KLog.i("删除已点歌曲. song_id = " + songId);
        changed("0");
    }

    public void deleteEndSong() {
        SongInfo song;
        synchronized (this) {
            if (mSongList.isEmpty()) {
                return;
            }
            song = mSongList.remove(mSongList.size() - 1);
        }
        KLog.i("删除最后一首已点歌曲. song_id = " + song.getSongId());
        changed("0");
    }

    public void priorityEndSong() {
        SongInfo song;
        synchronized (this) {
            if (mSongList.isEmpty()) {
                return;
            }
            // Removing and reinserting at 0 makes the last song the head; with a single song the
            // queue is unchanged.
            song = mSongList.remove(mSongList.size() - 1);
            mSongList.add(0, song);
        }
        KLog.i("置顶最后一首已点歌曲. song_id = " + song.getSongId());
        changed("0");
    }

    public synchronized int getCount() {
        return mSongList.size();
    }

    /**
     * 0-based position of the first entry of the song, -1 when it is not queued.
     */
    public synchronized int getIndexById(String songId) {
        for (int i = 0; i < mSongList.size(); i++) {
            if (TextUtils.equals(mSongList.get(i).getSongId(), songId)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized List<SongInfo> getListByPage(int page, int pageSize) {
        return getPage(mSongList, page, pageSize);
    }

    public synchronized SongInfo getTopSong() {
        return mSongList.isEmpty() ? null : mSongList.get(0);
    }

    /**
     * A snapshot, so callers can iterate while the queue changes; the SongInfo objects themselves
     * are shared.
     */
    public synchronized List<SongInfo> cloneList() {
        return new ArrayList<>(mSongList);
    }

    /**
     * Sets the play path of the queued song: a proxy url while it preloads, the local file once
     * it is copied, or "" when the preload stops.
     */
    public synchronized void updateSongPath(String songId, String path) {
        // Updates every entry with that id, unlike getIndexById, which stops at the first.
        for (SongInfo song : mSongList) {
            if (TextUtils.equals(song.getSongId(), songId)) {
                song.setSongPath(path);
            }
        }
    }

    /**
     * Page numbers start at 0. A page past the end gives an empty list, never null.
     */
    static List<SongInfo> getPage(List<SongInfo> list, int page, int pageSize) {
        // e.g. 7 songs with pageSize 3: page 0 gives indices 0–2, page 2 gives only index 6, and
        // page 3 starts at 9, past the end, so it is empty.
        int from = page * pageSize;
        if (from < 0 || from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(from + pageSize, list.size())));
    }

    private void toTop(SongInfo song) {
        SongInfo info;
        synchronized (this) {
            // getIndexById takes the same lock again; Java monitors are reentrant, so this does
            // not block.
            int index = getIndexById(song.getSongId());
            if (index == -1) {
                // An existing entry moves with its select id kept; only a new song is cloned and
                // submitted.
                info = newSelect(song);
            } else {
                info = mSongList.remove(index);
            }
            mSongList.add(0, info);
        }
        KLog.i("置顶已点歌曲. song_id = " + info.getSongId() + ", song_name = " + info.getSongName());
        changed("0");
    }

    /**
     * The queue keeps its own copy with a select id, and the selection is sent to the server.
     */
    private SongInfo newSelect(SongInfo song) {
        SongInfo info = song.clone();
        if (TextUtils.isEmpty(info.getSelectId())) {
            // A 32-character hex id, the UUID's 36 characters minus its 4 dashes; a select id
            // already set is kept.
            info.setSelectId(UUID.randomUUID().toString().replace("-", ""));
        }
        ServerManager.getInstance().submitSelectSongInfo(info, 3);
        return info;
    }

    /**
     * The notice carries the song id when only that song's row changed, "0" when positions moved.
     */
    private void changed(String key) {
        EventBusManager.post(new EventMsgSong(770, key));
        WechatWebSocketManager.getInstance().sendSelectSongMsg();
    }

    /**
     * A selected song takes over at once when nothing plays or only an idle song does.
     */
    private void startIfIdle() {
        SongInfo playing = ControlCenter.getPlayingSong();
        // Any other major type, such as a selected song or a playback, keeps playing.
        if (playing == null || playing.getMajorType() == SongInfo.SONG_MAJOR_FREE_SONG) {
            KLog.i("空闲时点歌, 切歌");
            ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG_DEFUALT);
        }
    }
}
