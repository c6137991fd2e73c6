package com.torvania.vod.dbhelper;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShineDbNativeTest {

    @Test
    public void nativeHelperChecksAGoodAndADamagedFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ktv10.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE song(id VARCHAR(32) PRIMARY KEY NOT NULL, name VARCHAR(256))");
        for (int i = 0; i < 200; i++) {
            db.execSQL("INSERT INTO song VALUES (?, ?)", new Object[]{"J" + i, "name of song " + i});
        }
        db.close();

        DbHelperNative dhn = new DbHelperNative();
        assertEquals(0, dhn.openDb(file.getPath()));
        assertTrue(dhn.integrityCheck());
        dhn.closeDb();

        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(4096 + 8);
            raf.write(new byte[1024]);
        }
        assertEquals(0, dhn.openDb(file.getPath()));
        assertFalse(dhn.integrityCheck());
        dhn.closeDb();
    }
}
