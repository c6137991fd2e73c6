/*
 * Plays songs in a running Tv host and checks where each song's video comes from. A song with a
 * file under torvania_vod/sata2 plays that file. A song queued behind it is downloaded ahead into
 * sata2. A song played at once streams through a loopback caching proxy and its finished copy is
 * added to DiskSongManager. StandIn serves the song lists and media the tests read through
 * JsonDataParser. A song that has neither a file nor a cloud session is dropped with an on-screen
 * message, and the next song plays.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.Tv;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.dao.SungSongList;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.condition.SongCondition;
import com.torvania.vod.host.StandIn;
import com.torvania.vod.utils.JsonDataParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A song's video: its file on the song storage, else the server's URL through the local
 * caching proxy, whose finished copy goes to the storage; queued songs are fetched ahead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class VideoCacheManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by each test and closed after it; it stays null if Tv.start threw.
     */
    private Tv tv;

    @After
    public void close() throws Exception {
        if (tv != null) tv.close();
    }

    /** The source is the local proxy's URL for the server's media of the song. */
    private static boolean proxied(String source, String api, String songId) throws Exception {
        // The source must be on the loopback proxy and not the server itself. Decoded, it must end
        // with the server base followed by, for a song 10002, "/media/10002.wav".
        return source.startsWith("http://127.0.0.1:") && !source.startsWith(api)
                && URLDecoder.decode(source, "UTF-8").endsWith(api + "/media/" + songId + ".wav");
    }

    @Test
    public void songsPlayFromTheirFileElseThroughTheCachingProxy() throws Exception {
        File storage = tmp.newFolder();
        // The form with true starts with a cloud session, unlike the second test. Song 80001 is
        // the one local song, and its file is later expected at sata2/80001.mpg.
        tv = Tv.start(true, storage, 60, "80001", "本地歌");
        String api = StandIn.start();
        File sata2 = new File(storage, "torvania_vod/sata2");

        // with the cloud session, the idle songs are the server's free songs
        assertTrue(tv.until(() -> ControlCenter.getPlayingSong() != null, 8000));
        SongInfo idle = ControlCenter.getPlayingSong();
        assertEquals(SongInfo.SONG_MAJOR_FREE_SONG, idle.getMajorType());
        List<SongInfo> free = new ArrayList<>();
        JsonDataParser.getSongInfoList(new JsonData(StandIn.call("GET", "/selectsong/vodsong/freesong", null)), free);
        assertEquals(free.get(0).getSongId(), idle.getSongId());

        // a song of the song storage plays from its file
        SelectSongList.getInstance().addSong(DbHelper.getInstance().query(new SongCondition(), SongInfo.class).get(0));
        tv.run(500);
        assertEquals("本地歌", Tv.playing());
        assertEquals(new File(sata2, "80001.mpg").getPath(), Tv.source());

        // songs of the server's list, as the list pages read them
        List<SongInfo> songs = new ArrayList<>();
        JsonDataParser.getSongInfoList(new JsonData(StandIn.call("POST", "/selectsong/vodsong/song", "from=0&size=8")), songs);
        // Two songs from the server's first page of eight; neither is in the database before this
        // point.
        SongInfo ahead = songs.get(3);
        SongInfo now = songs.get(4);

        // one queued behind a song from the disk is fetched ahead onto the disk, and plays from there
        SelectSongList.getInstance().addSong(ahead);
        File aheadFile = new File(sata2, ahead.getSongId() + ".mpg");
        // The top song's path turns into the sata2 file once the download ahead is done; that is
        // waited for before skipping to it.
        assertTrue(tv.until(() -> aheadFile.getPath().equals(SelectSongList.getInstance().getTopSong().getSongPath()), 8000));
        assertTrue(DiskSongManager.getInstance().containsSong(ahead.getSongId()));
        // The next-track key ends the local song, so the downloaded one plays from its file.
        tv.press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(ahead.getSongName(), Tv.playing());
        assertEquals(aheadFile.getPath(), Tv.source());

        // one played at once streams through the proxy, and its finished copy lands on the disk
        SelectSongList.getInstance().playSong(now);
        tv.run(500);
        assertEquals(now.getSongName(), Tv.playing());
        assertTrue(Tv.source(), proxied(Tv.source(), api, now.getSongId()));
        assertTrue(tv.until(() -> DiskSongManager.getInstance().containsSong(now.getSongId()), 5000));
        assertTrue(new File(sata2, now.getSongId() + ".mpg").isFile());
    }

    @Test
    public void aSongThatCannotBeHadIsDroppedAndTheNextOnePlays() throws Exception {
        // Started without the cloud session; 81001 is the local song.
        tv = Tv.start(tmp.newFolder(), 60, "81001", "本地歌");
        // a song of the server's list, not on the disk, while there is no cloud session
        SongInfo away = JsonDataParser.getSongInfo("{\"id\":\"10002\",\"name\":\"雪落小镇\"}");
        SelectSongList.getInstance().addSong(away);
        SelectSongList.getInstance().addSong(DbHelper.getInstance().query(new SongCondition(), SongInfo.class).get(0));
        tv.run(500);
        // The error text is shown for the song that cannot be had.
        assertTrue(tv.shows("歌曲参数错误"));

        assertTrue(tv.until(() -> "本地歌".equals(Tv.playing()), 4000));
        // The dropped song is not counted as sung.
        assertEquals(0, SungSongList.getInstance().getCount());
    }
}
