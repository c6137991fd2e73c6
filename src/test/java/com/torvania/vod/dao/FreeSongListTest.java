/*
 * Checks three things about free songs. With an empty queue the app plays free songs from the
 * local library. A song selected from the local list replaces the free song at once. When that
 * song ends with nothing queued, the free songs resume and the selected song heads the sung list.
 */
package com.torvania.vod.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.certercontrol.Tv;
import com.torvania.vod.db.song.SongInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Idle songs play while the queue is empty. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class FreeSongListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() throws Exception {
        // tv stays null when Tv.start throws, so there is nothing to close then.
        if (tv != null) tv.close();
    }

    @Test
    public void idleSongsPlayWhileTheQueueIsEmpty() throws Exception {
        // Two 20-second songs; the 20 matches the skip below, which ends the selected song.
        tv = Tv.start(tmp.newFolder(), 20, "50001", "夜曲", "50002", "晴天");
        // no cloud session: after its wait the app falls back on the songs of the local library
        assertTrue(tv.until(() -> ControlCenter.getPlayingSong() != null, 8000));
        assertEquals(SongInfo.SONG_MAJOR_FREE_SONG, ControlCenter.getPlayingSong().getMajorType());
        assertTrue(PlayStatus.getInstance().isPlaying());

        // a song ordered now takes over from the idle song
        tv.click(R.id.btn_home_diangetai_localsong);
        // Selects the first shown row of the local song list.
        tv.click(tv.rows(R.id.btn_select).get(0));
        SongInfo selected = ControlCenter.getPlayingSong();
        assertEquals(SongInfo.SONG_MAJOR_SELECT_SONG, selected.getMajorType());

        // and once it has ended with nothing queued, the idle songs play again
        tv.skip(20);
        assertEquals(SongInfo.SONG_MAJOR_FREE_SONG, ControlCenter.getPlayingSong().getMajorType());
        assertTrue(PlayStatus.getInstance().isPlaying());
        // Page 0 with size 1 gives the first entry of the sung list, which must be the song that
        // just ended.
        assertEquals(selected.getSongId(), SungSongList.getInstance().getListByPage(0, 1).get(0).getSongId());
    }
}
