/*
 * Runs SongCondition and LocalRankSongCondition queries through two DbHelper instances. One is
 * opened on a song table and one on a localrank_song table, both filled with a few rows before
 * each test. Each step changes one condition and checks the ids that come back, so every expected
 * list can be traced by hand from the rows in makeDatabases. songIds and rankIds turn the results
 * into ids in the order returned.
 */
package com.torvania.vod.dbhelper.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.sqlite.SQLiteDatabase;

import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.constant.LanguageEnum;
import com.torvania.vod.dbhelper.info.LocalRankSongInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SQL that the conditions build (through SqlHandle) run by DbHelper on real SQLite files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConditionQueryTest {
    /**
     * Own instances rather than DbHelper.getInstance(), so the two files are open side by side.
     */
    private final DbHelper songDb = new DbHelper();
    private final DbHelper cacheDb = new DbHelper();

    @Before
    public void makeDatabases() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "ktv10.db"), null);
        db.execSQL("CREATE TABLE song(id VARCHAR(32) PRIMARY KEY NOT NULL, name VARCHAR(256) NOT NULL,"
                + " jianpin VARCHAR, singer_name VARCHAR, singer_id1 VARCHAR, singer_id2 VARCHAR, singer_id3 VARCHAR,"
                + " singer_id4 VARCHAR, movie_name VARCHAR, karaoke VARCHAR, vocal VARCHAR, guide VARCHAR,"
                + " language INT, hot INT, tag INT, type VARCHAR, version INT, file_version INT)");
        // Columns in order: id, name, jianpin, singer_id1, singer_id2, language, tag, type; the
        // other columns stay NULL.
        Object[][] songs = {
                {"S01", "爱你", "an", "100", "", 1, 1, "1"},
                {"S02", "爱情", "aq", "200", "100", 2, 2, "2"},
                {"S03", "安静", "aj", "300", "", 39, 3, "1"},
                {"S04", "爱的代价", "addj", "100", "", 8, 0, "3"},
                {"S05", "It's", "its", "400", "", 4, 4, "1"},
        };
        for (Object[] s : songs) {
            db.execSQL("INSERT INTO song (id, name, jianpin, singer_id1, singer_id2, language, tag, type)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", s);
        }
        db.close();
        db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cache.db"), null);
        db.execSQL("CREATE TABLE localrank_song(song_id VARCHAR(32) PRIMARY KEY NOT NULL,"
                + " sing_count INTEGER DEFAULT 0, sing_time VARCHAR(32) DEFAULT '')");
        // Columns: song_id, sing_count, sing_time; D's time lies after the 2030 cut-off used
        // below.
        Object[][] ranks = {
                {"A", 0, "2020-01-03 10:00:00"},
                {"B", 0, "2020-01-01 10:00:00"},
                {"C", 1, "2020-01-02 10:00:00"},
                {"D", 0, "2099-01-01 10:00:00"},
        };
        for (Object[] r : ranks) {
            db.execSQL("INSERT INTO localrank_song VALUES (?, ?, ?)", r);
        }
        db.close();
        // openDb returns 0 on success, and every test needs both files open.
        assertEquals(0, songDb.openDb(new File(dir, "ktv10.db").getPath()));
        assertEquals(0, cacheDb.openDb(new File(dir, "cache.db").getPath()));
    }

    @After
    public void closeDatabases() {
        songDb.closeDb();
        cacheDb.closeDb();
    }

    private List<String> songIds(SongCondition condition) {
        List<String> ids = new ArrayList<>();
        for (SongInfo info : songDb.query(condition, SongInfo.class)) {
            ids.add(info.getSongId());
        }
        return ids;
    }

    @Test
    public void pagesTakeOffsetFirstAndTheCountIgnoresPagingAndOrder() {
        SongCondition condition = new SongCondition();
        // S01 爱你, S02 爱情 and S04 爱的代价 contain 爱; S03 安静 does not.
        condition.insert(SongCondition.NAME, "爱");
        condition.setOrderby("song.id DESC");
        // Offset 1, count 2 of S04, S02, S01 (id descending) gives S02, S01, showing that the
        // offset comes first.
        condition.setLimit(1, 2);
        assertEquals(Arrays.asList("S02", "S01"), songIds(condition));
        // queryCount reports all 3 matches despite the limit of 2.
        assertEquals(3, songDb.queryCount(condition));

        condition.setLimit(0, 2);
        assertEquals(Arrays.asList("S04", "S02"), songIds(condition));
        condition.clearLimit();
        assertEquals(Arrays.asList("S04", "S02", "S01"), songIds(condition));

        // the page is part of the cache key of a query (RxCacheManager)
        SongCondition first = new SongCondition();
        first.setLimit(0, 8);
        SongCondition again = new SongCondition();
        again.setLimit(0, 8);
        SongCondition second = new SongCondition();
        second.setLimit(8, 8);
        // Equal pages give equal hashes and a different offset gives a different one, so cached
        // pages are not mixed up.
        assertEquals(first.getDataHashCode(), again.getDataHashCode());
        assertNotEquals(first.getDataHashCode(), second.getDataHashCode());
        // A limit of 8 from offset 0 returns all 5 songs; from offset 8 nothing remains.
        assertEquals(5, songIds(first).size());
        assertEquals(0, songIds(second).size());
    }

    @Test
    public void fixedNormalAndCustomConditionsAllMustHold() {
        SongCondition condition = new SongCondition();
        condition.setOrderby("song.id");
        // Only S03 and S04 pass the fixed language condition.
        condition.insert_fix(SongCondition.LANGUAGE, LanguageEnum.OTHER.value());
        assertEquals(Arrays.asList("S03", "S04"), songIds(condition));
        // Of those, only S04 has singer 100; S01 also has it but fails the language, and S02 has
        // 100 only as its second singer and fails the language too.
        condition.insert(SongCondition.SINGER_ID, "100");
        assertEquals(Arrays.asList("S04"), songIds(condition));
        // S04's tag is 0, so the custom song.tag=1 leaves nothing; fixed, normal and custom
        // conditions are all combined with AND.
        condition.insert_cus("no_tag", "song.tag=1");
        assertEquals(0, songIds(condition).size());

        // Fixed and custom conditions are cleared too: S02, with language 2, comes back below.
        condition.removeAllConditions();
        condition.insert(SongCondition.TAG, "2");
        // S02 (tag 2) and S03 (tag 3) pass, while tags 0, 1 and 4 do not.
        assertEquals(Arrays.asList("S02", "S03"), songIds(condition));
        condition.remove(SongCondition.TAG);
        // A comma-separated list with a trailing comma: type 2 gives S02 and type 3 gives S04.
        condition.insert(SongCondition.TYPE, "2,3,");
        assertEquals(Arrays.asList("S02", "S04"), songIds(condition));
        condition.remove(SongCondition.TYPE);
        condition.setFuzzy(true);
        // Fuzzy matching finds 代 in the middle of 爱的代价.
        condition.insert(SongCondition.NAME, "代");
        assertEquals(Arrays.asList("S04"), songIds(condition));
        // A second insert of NAME replaces 代, since S05 does not contain it; the apostrophe in
        // It's does not break the query.
        condition.insert(SongCondition.NAME, "It's");
        assertEquals(Arrays.asList("S05"), songIds(condition));
    }

    @Test
    public void localRankTiersOfDiskCleanupComeOldestFirst() {
        LocalRankSongCondition condition = new LocalRankSongCondition();
        condition.setOrderby("sing_time");
        // sing_count 0 with a time before 2030 keeps A and B and drops D; ordering by sing_time
        // puts B (01-01) before A (01-03).
        condition.insert("sing_count", "0");
        condition.insert_cus("sing_time", "sing_time<'2030-01-01 00:00:00'");
        assertEquals(Arrays.asList("B", "A"), rankIds(condition));

        // Inserting sing_count again replaces 0 with 1, which leaves only C.
        condition.insert("sing_count", "1");
        assertEquals(Arrays.asList("C"), rankIds(condition));

        condition.removeAllConditions();
        condition.insert_cus("sing_time", "sing_time<'2030-01-01 00:00:00'");
        // Without the count, all three rows before 2030 come back oldest first: B, C, A; the times
        // compare correctly as text because they share one fixed-width format.
        assertEquals(Arrays.asList("B", "C", "A"), rankIds(condition));
    }

    private List<String> rankIds(LocalRankSongCondition condition) {
        List<String> ids = new ArrayList<>();
        for (LocalRankSongInfo info : cacheDb.query(condition, LocalRankSongInfo.class)) {
            ids.add(info.getId());
        }
        return ids;
    }
}
