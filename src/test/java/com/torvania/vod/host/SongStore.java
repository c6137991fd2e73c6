/*
 * Builds song files and databases on disk for the app to find, and resets static state so that the
 * app starts as in a new process. writeSong writes fixed-width fields into a tail near the end of
 * a sparse file. songDb, cacheDb and rows all work under PathConstants.PATH_SDCARD_SHINEDB, so
 * they follow the path that newProcess recomputes. newProcess closes the open database helpers,
 * recomputes the paths from the mounted external storage and clears the singletons by reflection.
 */
package com.torvania.vod.host;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.torvania.vod.LauncherActivity;
import com.torvania.vod.MyApplication;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.FreeSongList;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.manager.CacheDbManager;
import com.torvania.vod.manager.DiskSongManager;
import com.torvania.vod.manager.InitDbManager;
import com.torvania.vod.manager.KSongDbManager;
import com.torvania.vod.manager.MyViewManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.SongStorageManager;
import com.torvania.vod.view.dialog.GeneralDialogManager;
import com.torvania.vod.view.dialog.MyToast;
import com.torvania.vod.view.fragment.floatsreen.FloatVideoWindow;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A song storage of the test's making, as a box holds it: songs in &lt;root&gt;/torvania_vod/sata2/&lt;id&gt;.mpg
 * with their information in the file's tail, and the app's databases in &lt;external&gt;/torvania/shinedb/.
 * newProcess() gives the start of the song storage the state of a new process on a box whose
 * external storage is mounted: the app's singletons of the start-up chain forgotten, the paths as
 * the classes compute them when they load. The app assumes one start a process; the test JVM
 * keeps the classes of earlier tests, and Robolectric creates the application before the test
 * can tell it that the external storage is mounted.
 */
public final class SongStore {
    public final File sata2;

    public SongStore(File root) {
        this.sata2 = new File(root.getAbsoluteFile(), "torvania_vod/sata2");
        // Creates the whole chain under root if it is missing.
        sata2.mkdirs();
    }

    /** Writes text zero-padded into a field of the given width and returns the next offset. */
    private static long field(RandomAccessFile file, long offset, int width, String text) throws Exception {
        // Writes the text's UTF-8 bytes and always advances by width; the bytes after the text
        // keep their value, which is zero in a new sparse file. Width counts bytes, not
        // characters, and a longer text runs into the next field.
        file.seek(offset);
        file.write(text.getBytes(StandardCharsets.UTF_8));
        return offset + width;
    }

    /**
     * A song file with a version 1.0 tail (the layout SongFileTailUtils reads), 5 MB long as a real
     * MPG is (longer than a 2.0 tail; the file is sparse).
     */
    public static File writeSong(File song, String id, String name, String singer, String jianpin) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(song, "rw")) {
            // 5 << 20 is 5,242,880 bytes.
            file.setLength(5 << 20);
            // The tail starts at 5,242,880 − 106,752 = 5,136,128. Its fields and gaps span 830
            // bytes from there, and the gaps after the fields are skipped by the added offsets and
            // left zero.
            long at = file.length() - 106752L;
            at = field(file, at, 24, "TORVANIA1.0:");
            at = field(file, at, 32, id);
            at = field(file, at, 2, "1") + 2;
            at = field(file, at, 2, "0");
            at = field(file, at, 128, name);
            // The empty field writes nothing; it only moves past 128 bytes, then 272 more.
            at = field(file, at, 128, "") + 272;
            // The two CJK characters take 6 of the field's 16 bytes.
            at = field(file, at, 16, "国语") + 20;
            at = field(file, at, 64, singer) + 8;
            at = field(file, at, 64, jianpin) + 56;
            field(file, at, 12, "MTV");
        }
        return song;
    }

    public File song(String id, String name, String singer, String jianpin) throws Exception {
        return writeSong(new File(sata2, id + ".mpg"), id, name, singer, jianpin);
    }

    /** A file of the given length in sata2 without a tail. */
    public File file(String id, long length) throws Exception {
        File song = new File(sata2, id + ".mpg");
        try (RandomAccessFile file = new RandomAccessFile(song, "rw")) {
            // An existing file is cut or extended to length; a new one is all zeros.
            file.setLength(length);
        }
        return song;
    }

    /** The song database (ktv10.db) with the song table's columns the app reads and writes. */
    public static SQLiteDatabase songDb() {
        SQLiteDatabase db = open("ktv10.db");
        // IF NOT EXISTS keeps a table and rows that already exist, so this can be called on a
        // database the app already made.
        db.execSQL("CREATE TABLE IF NOT EXISTS song(id VARCHAR(32) PRIMARY KEY NOT NULL, name VARCHAR(256) NOT NULL,"
                + " jianpin VARCHAR(128) DEFAULT '', singer_name VARCHAR(128) DEFAULT '', singer_id1 VARCHAR(32) DEFAULT '',"
                + " singer_id2 VARCHAR(32) DEFAULT '', singer_id3 VARCHAR(32) DEFAULT '', singer_id4 VARCHAR(32) DEFAULT '',"
                + " movie_name VARCHAR(128) DEFAULT '', karaoke VARCHAR(32) DEFAULT '', vocal VARCHAR(32) DEFAULT '',"
                + " guide VARCHAR(32) DEFAULT '', language INTEGER DEFAULT 39, hot INTEGER DEFAULT 0, tag INTEGER DEFAULT 0,"
                + " type VARCHAR(64) DEFAULT '', version INTEGER DEFAULT 9, file_version INTEGER DEFAULT 0)");
        return db;
    }

    /** The cache database (cache.db) with its table of the songs on disk and how often they were sung. */
    public static SQLiteDatabase cacheDb() {
        SQLiteDatabase db = open("cache.db");
        db.execSQL("CREATE TABLE IF NOT EXISTS localrank_song(song_id VARCHAR(32) PRIMARY KEY NOT NULL,"
                + " sing_count INTEGER DEFAULT 0, sing_time VARCHAR(32) DEFAULT '')");
        return db;
    }

    /** The rows of one of the app's databases, each row's columns joined by '|'. */
    public static List<String> rows(String db, String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // Opens read-only at the current shinedb path. Every column is read with getString, and a
        // NULL in a later column shows as "null".
        SQLiteDatabase file = SQLiteDatabase.openDatabase(PathConstants.PATH_SDCARD_SHINEDB + db, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = file.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
                rows.add(row.toString());
            }
        } finally {
            file.close();
        }
        return rows;
    }

    private static SQLiteDatabase open(String name) {
        File dir = new File(PathConstants.PATH_SDCARD_SHINEDB);
        // Creates the folder first, since opening a database file in a missing folder fails.
        dir.mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(new File(dir, name), null);
    }

    /** See the class comment; call it after the host's answers (AppHost) and before the start. */
    public static void newProcess() throws Exception {
        // The open helpers are closed while their singletons are still reachable, before the
        // instances are nulled below.
        DbHelper.getInstance().closeDb();
        CacheDbManager.getDbHelper().closeDb();
        Method resetShineDir = PathConstants.class.getDeclaredMethod("resetShineDir", String.class);
        resetShineDir.setAccessible(true);
        // resetShineDir is private and is called by reflection with the external storage path that
        // the AppHost constructor's mount set, which is why AppHost comes first.
        resetShineDir.invoke(null, Environment.getExternalStorageDirectory().getPath() + "/torvania/");
        set(KSongDbManager.class, "PATH_DB", PathConstants.PATH_SDCARD_SHINEDB + "ktv10.db");
        set(CacheDbManager.class, "PATH_DB", PathConstants.PATH_SDCARD_SHINEDB + "cache.db");
        set(KSongDbManager.class, "sInstance", null);
        set(CacheDbManager.class, "sInstance", null);
        set(SongStorageManager.class, "mInstance", null);
        set(DiskSongManager.class, "mInstance", null);
        set(InitDbManager.class, "mInstance", null);
        set(FreeSongList.class, "sInstance", null);
        set(SelectSongList.class, "sInstance", null);
        set(ControlCenter.class, "sPlayingSong", null);
        set(ControlCenter.class, "sPlayInfo", null);
        // the main page's singletons are bound to the MainActivity of an earlier test
        MyViewManager.getInstance().uninit();
        FloatVideoWindow.unInstance();
        ResManager.unInstance();
        set(GeneralDialogManager.class, "mInstance", null);
        set(MyToast.class, "mInstance", null);
        set(EventBus.class, "defaultInstance", null);
        // Cleared so that LauncherActivity runs its start-up steps again.
        LauncherActivity.init = false;
        MyApplication.sActivity = null;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // The null target means only static fields can be set.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
