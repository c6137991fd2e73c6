/*
 * Fills a simulated 8 GB disk with eight 0.9 GB song files, each with a row in ktv10.db and a play
 * record in cache.db. It then starts the app, queues one song and wakes the disk-check thread of
 * DiskSongManager early. SmallDisk replaces StatFs so that free space is 8 GB minus the size of
 * the files under the test's temporary folder. Each new StatFs recomputes it, so deletions show up
 * at the app's next check. The test waits until at most three play records remain, then compares
 * the files and both databases with the songs that must stay.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;
import android.os.StatFs;

import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.SongStore;
import com.torvania.vod.utils.DateUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A song storage short of free space loses its rarely sung songs until the space is back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi", shadows = SongCleanupTest.SmallDisk.class)
public class SongCleanupTest {
    private static final long GB = 1L << 30;
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    /** The box's disk that holds the external storage: 8 GB, of which its files take their length. */
    @Implements(StatFs.class)
    public static class SmallDisk {
        /**
         * Must be set before any StatFs is built, since used() walks the whole tree under it.
         */
        static File root;

        /**
         * Sums lengths recursively. A plain file has no children (listFiles gives null) and adds
         * only its length; a directory adds only its children.
         */
        private static long used(File file) {
            long size = file.isFile() ? file.length() : 0;
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) size += used(children[i]);
            return size;
        }

        private long free;

        @Implementation
        protected void __constructor__(String path) {
            // Free space is taken once, when the StatFs is built, so a StatFs kept across
            // deletions reports the old value. With eight files of 966,367,641 bytes, used is
            // about 7.2 GB and free is about 0.8 GB.
            free = 8 * GB - used(root);
        }

        @Implementation
        protected int getBlockSize() {
            return 4096;
        }

        @Implementation
        protected long getBlockSizeLong() {
            return 4096;
        }

        @Implementation
        protected long getBlockCountLong() {
            return 8 * GB / 4096;
        }

        @Implementation
        protected long getAvailableBlocksLong() {
            // Integer division drops a partial block: about 0.8 GB free (858,993,464 bytes) gives
            // 209,715 blocks.
            return free / 4096;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void endHost() throws Exception {
        // Removes any security manager left installed, so later tests run without it.
        System.setSecurityManager(null);
        SongStore.newProcess(); // the next test starts afresh
    }

    @Test
    public void theRarelySungSongsGoFirstUntilTheSpaceIsBack() throws Exception {
        SmallDisk.root = tmp.getRoot();
        AppHost host = new AppHost(true, tmp.getRoot());
        SongStore.newProcess();
        SongStore store = new SongStore(tmp.getRoot());
        long now = System.currentTimeMillis();
        // id, times sung, last sung
        Object[][] songs = {
                {"P1", 0, now - 10 * DAY}, {"G", 9, now - HOUR / 2}, {"A", 0, now - 5 * DAY}, {"B", 0, now - 4 * DAY},
                {"C", 1, now - 40 * DAY}, {"D", 1, now - 11 * DAY}, {"E", 7, now - 20 * DAY}, {"F", 0, now - 2 * DAY},
        };
        // eight files of 0.9 GB leave 0.8 GB of the 8 GB free, less than the 1 GB the app keeps free
        SQLiteDatabase songDb = SongStore.songDb();
        SQLiteDatabase cacheDb = SongStore.cacheDb();
        for (Object[] song : songs) {
            // Each song gets a 9·GB/10-byte file, a song row, and a localrank_song row of id,
            // times sung, and last-sung time formatted by DateUtil.
            store.file((String) song[0], 9 * GB / 10);
            songDb.execSQL("INSERT INTO song (id, name) VALUES (?, ?)", new Object[]{song[0], "song " + song[0]});
            cacheDb.execSQL("INSERT INTO localrank_song VALUES (?, ?, ?)",
                    new Object[]{song[0], song[1], DateUtil.getDateTimeFormat((Long) song[2])});
        }
        // Both databases are closed before the start, so the rows are already written when the app
        // opens them.
        songDb.close();
        cacheDb.close();

        assertNotNull(host.start(AppHost.launchIntent(null)));
        // P1 is chosen (the remote's OK on a song): it plays, or waits in the queue
        SongInfo chosen = new SongInfo();
        chosen.setSongId("P1");
        chosen.setSongName("song P1");
        SelectSongList.getInstance().addSong(chosen);
        // Gives the app 500 ms of its time to take up the queued song before the disk check is
        // woken.
        host.run(500);
        // the disk check comes 30 s after the start: its thread is woken instead
        Field thread = DiskSongManager.class.getDeclaredField("checkDiskThread");
        thread.setAccessible(true);
        ((Thread) thread.get(DiskSongManager.getInstance())).interrupt();
        String ranks = "SELECT song_id FROM localrank_song ORDER BY song_id";
        // Polls every 100 ms for at most 50 rounds (about 5 s) until three or fewer play records
        // remain. If that never happens, the assertions below show what was left.
        for (int i = 0; i < 50 && SongStore.rows("cache.db", ranks).size() > 3; i++) Thread.sleep(100);

        // not sung in 3 days (A, B), sung once over a month ago (C), then the longest unsung (E, D):
        // five at a time, then the space is enough. The chosen song and the recent ones stay.
        List<String> left = new ArrayList<>(Arrays.asList(store.sata2.list()));
        // Sorted because File.list returns names in no set order.
        left.sort(null);
        assertEquals(Arrays.asList("F.mpg", "G.mpg", "P1.mpg"), left);
        // The cleanup removes a song's rows from both databases along with its file.
        assertEquals(Arrays.asList("F", "G", "P1"), SongStore.rows("ktv10.db", "SELECT id FROM song ORDER BY id"));
        assertEquals(Arrays.asList("F", "G", "P1"), SongStore.rows("cache.db", ranks));
    }
}
