/*
 * Builds a real SQLite file and checks that DbHelper.checkDb accepts it. It then overwrites part
 * of the file with zeros and checks that checkDb rejects it.
 */
package com.torvania.vod.dbhelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;

/** The integrity check that runs when SQLite reports a damaged file, done by the native libraries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShineDbNativeTest {

    @Test
    public void nativeCheckPassesAGoodFileAndFailsADamagedOne() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ktv10.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE song(id VARCHAR(32) PRIMARY KEY NOT NULL, name VARCHAR(256))");
        // 200 rows make the file long enough to reach past its first 4096 bytes, where the damage
        // is written.
        for (int i = 0; i < 200; i++) {
            db.execSQL("INSERT INTO song VALUES (?, ?)", new Object[]{"J" + i, "name of song " + i});
        }
        // Closed before checking, so the file on disk is complete.
        db.close();
        assertTrue(DbHelper.getInstance().checkDb(file.getPath()));

        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Writes 1024 zero bytes starting 8 bytes into the second 4096-byte block, leaving the
            // first block untouched.
            raf.seek(4096 + 8);
            raf.write(new byte[1024]);
        }
        assertFalse(DbHelper.getInstance().checkDb(file.getPath()));
    }
}
