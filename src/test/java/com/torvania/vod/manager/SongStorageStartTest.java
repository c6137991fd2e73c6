/*
 * Starts the app through AppHost over a temporary song storage and checks what the start does with
 * it. It looks at the launcher's step messages caught on the event bus, the song table in ktv10.db
 * kept in step with the song files, the rank table in cache.db, and the home screen's buttons.
 * Each test lays out its files with SongStore before calling host.start. After each test the
 * security manager and SongStore's process state are reset, so no test sees another's leftovers.
 */
package com.torvania.vod.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.torvania.vod.MainActivity;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.host.AppHost;
import com.torvania.vod.host.SongStore;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Permissions, song storage, disk songs and databases, from the launcher's messages 1, 18, 19, 20. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class SongStorageStartTest {
    /**
     * Its root is the song storage of each test and is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Synchronized because subscriber calls run on the posting thread, which need not be the test
     * thread.
     */
    private final List<Object> steps = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onStep(EventBusMsg msg) {
        // Message 2 is collected too, so the exact-list assertions also show that it is never
        // posted during these starts.
        if (msg.what == 1 || msg.what == 2 || (msg.what >= 18 && msg.what <= 20)) {
            // Message 19 is kept with its obj: the tests pair "19:true" with a storage that is
            // taken up and "19:false" with one that is refused.
            steps.add(msg.what == 19 ? "19:" + msg.obj : msg.what);
        }
    }

    @After
    public void endHost() throws Exception {
        // Clears any security manager installed during the test so it cannot act in later tests.
        System.setSecurityManager(null);
        SongStore.newProcess(); // the next test starts afresh
    }

    @Test
    public void startUpUsesTheStorageAndSyncsTheSongTableWithTheFiles() throws Exception {
        AppHost host = new AppHost(true, tmp.getRoot());
        SongStore.newProcess();
        SongStore store = new SongStore(tmp.getRoot());
        store.song("S1", "甜蜜蜜", "邓丽君", "TMM");
        store.song("S2", "月亮代表我的心(现场版)", "邓丽君", "YLDBWDX");
        store.song("S3", "童话", "光良", "TH");
        SQLiteDatabase db = SongStore.songDb();
        // S1 gets a row before the start with a name of its own and no singer or jianpin; GONE
        // gets a row with no file behind it.
        db.execSQL("INSERT INTO song (id, name) VALUES (?, ?)", new Object[]{"S1", "甜蜜蜜 (in the table)"});
        db.execSQL("INSERT INTO song (id, name) VALUES (?, ?)", new Object[]{"GONE", "no file"});
        db.close();
        // Registered only now, so steps holds just the messages of the start below.
        EventBusManager.register(this);

        MainActivity main = host.start(AppHost.launchIntent(null));

        assertNotNull(main);
        // The order is exact: message 1, then 18, then 19 carrying true, then 20, and nothing else
        // from the filtered set.
        assertEquals(Arrays.asList(1, 18, "19:true", 20), steps);
        // the row of S1 stays as it was, S2 and S3 come from their files' tails, GONE had no file
        assertEquals(Arrays.asList("S1|甜蜜蜜 (in the table)||", "S2|月亮代表我的心|邓丽君|YLDBWDX", "S3|童话|光良|TH"),
                SongStore.rows("ktv10.db", "SELECT id, name, singer_name, jianpin FROM song ORDER BY id"));
        // Every song with a file gets a rank row with a count of 0, S1 included even though its
        // song row came from the table; GONE gets none.
        assertEquals(Arrays.asList("S1|0", "S2|0", "S3|0"), SongStore.rows("cache.db", "SELECT song_id, sing_count FROM localrank_song ORDER BY song_id"));
        assertTrue(DiskSongManager.getInstance().containsSong("S2"));
        assertTrue(host.screen().contains("btn_home_diangetai_localsong"));
    }

    @Test
    public void aFileWhoseTailCannotBeReadIsDeleted() throws Exception {
        AppHost host = new AppHost(true, tmp.getRoot());
        SongStore.newProcess();
        SongStore store = new SongStore(tmp.getRoot());
        store.song("S1", "甜蜜蜜", "邓丽君", "TMM");
        // S9 gets a file with no readable song tail.
        File bad = store.file("S9", 200000);

        assertNotNull(host.start(AppHost.launchIntent(null)));

        assertFalse(bad.exists());
        assertFalse(DiskSongManager.getInstance().containsSong("S9"));
        // Only S1 reaches the table: the unreadable file adds no row.
        assertEquals(Arrays.asList("S1"), SongStore.rows("ktv10.db", "SELECT id FROM song"));
    }

    @Test
    public void aStorageOfFourGigabytesOrLessIsNotUsed() throws Exception {
        AppHost host = new AppHost(true, tmp.getRoot());
        SongStore.newProcess();
        SongStore store = new SongStore(tmp.getRoot());
        File song = store.song("S1", "甜蜜蜜", "邓丽君", "TMM");
        // the host reports a 4 GB disk for the storage
        ShadowStatFs.registerStats(tmp.getRoot(), 1 << 20, 1 << 19, 1 << 19);
        EventBusManager.register(this);

        assertNotNull(host.start(AppHost.launchIntent(null)));

        assertEquals(Arrays.asList(1, 18, "19:false", 20), steps);
        assertFalse(SongStorageManager.getInstance().isExists());
        // A refused storage gets no song database at all.
        assertFalse(new File(PathConstants.PATH_SDCARD_SHINEDB, "ktv10.db").exists());
        // The song file on the refused storage is left in place, not deleted.
        assertTrue(song.exists());
        String screen = host.screen();
        assertFalse(screen.contains("btn_home_diangetai_localsong"));
        // Without a song storage the home screen swaps the local-song button for
        // btn_home_diangetai_yichanggequ.
        assertTrue(screen.contains("btn_home_diangetai_yichanggequ"));
    }
}
