/*
 * Builds LocalRankSongInfo objects from cursor rows of a localrank_song table made directly with
 * SQLite. It checks that id, count and time come across, and that a NULL sing_time becomes an
 * empty string.
 */
package com.torvania.vod.dbhelper;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvania.vod.dbhelper.info.LocalRankSongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalRankSongTest {

    @Test
    public void rowsOfCacheDbBecomeRankInfosWithNullsAsEmpty() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE localrank_song(song_id VARCHAR(32) PRIMARY KEY NOT NULL,"
                + " sing_count INTEGER DEFAULT 0, sing_time VARCHAR(32) DEFAULT '')");
        db.execSQL("INSERT INTO localrank_song VALUES (?, ?, ?)", new Object[]{"J1", 3, "2026-01-02 10:00:00"});
        // sing_time is inserted as an explicit NULL, bypassing the column's '' default; this is
        // the case the last assertion is about.
        db.execSQL("INSERT INTO localrank_song (song_id, sing_count, sing_time) VALUES ('J2', 0, NULL)");

        // The columns are selected in another order than the table declares them, so build is
        // checked against column order; ORDER BY song_id puts J1 first.
        Cursor cursor = db.rawQuery("SELECT sing_time, song_id, sing_count FROM localrank_song ORDER BY song_id", null);
        cursor.moveToNext();
        LocalRankSongInfo first = (LocalRankSongInfo) new LocalRankSongInfo().build(cursor);
        cursor.moveToNext();
        LocalRankSongInfo second = (LocalRankSongInfo) new LocalRankSongInfo().build(cursor);
        // Both objects are built before the cursor is closed, and they are read only afterwards.
        cursor.close();
        db.close();

        assertEquals("J1", first.getId());
        assertEquals(3, first.getSingCount());
        assertEquals("2026-01-02 10:00:00", first.getSingTime());
        assertEquals("J2", second.getId());
        assertEquals("", second.getSingTime());
    }
}
