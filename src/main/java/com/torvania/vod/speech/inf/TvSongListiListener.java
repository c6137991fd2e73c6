/*
 * Contract through which voice commands show a song list, page through it, and add, play or select
 * songs in it.
 */
package com.torvania.vod.speech.inf;

import com.torvania.vod.db.song.SongInfo;

import java.util.List;

/**
 * 语音点歌列表: how voice commands drive the TV-side voice song list. Indexes and pages are 0-based.
 */
public interface TvSongListiListener {

    /**
     * The result tells whether the list was shown.
     */
    boolean show(List<SongInfo> songList);

    void hide();

    void nextPage();

    void prevPage();

    void gotoPage(int page);

    void addSong(SongInfo info);

    void playSong(int index);

    void selectSong(int index);
}
