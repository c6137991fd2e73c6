/*
 * Owns one database file, cache.db in the shine database directory, through a single static
 * DbHelper, and keeps two tables in it: localrank_song, holding a play count and last play time
 * per song id, and song_localrank, holding song details. init must run first: it deletes the file
 * if an MMKV flag marks its image as broken, opens it and creates missing tables; every other
 * method returns early while the database is closed. initAllLocalRankSong seeds localrank_song
 * from a map of song ids inside one transaction, while addLocalRankSongCount and
 * insertSongLocalRank write later on ThreadTask's DB thread. SQL is built by string formatting,
 * with single quotes doubled in ids and several text fields.
 */
package com.torvania.vod.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.constant.DbConstant;
import com.torvania.vod.utils.DateUtil;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.MmkvUtils;
import com.torvania.vod.utils.ThreadTask;
import com.torvania.vod.utils.log.KLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CacheDbManager {
    /**
     * Created lazily in getInstance without locking.
     */
    private static CacheDbManager sInstance = null;

    /**
     * Full path that init opens and, after a flagged image error, deletes.
     */
    private static String PATH_DB = PathConstants.PATH_SDCARD_SHINEDB + "cache.db";
    /**
     * Only used to build the MMKV flag key: dots become underscores, so the key is cache_db
     * followed by DbConstant.IMAGE_ERROR.
     */
    private static final String NAME_DB = "cache.db";

    /**
     * The Database helper
     */
    private static DbHelper mDbHelper = new DbHelper();

    public static CacheDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheDbManager();
        }
        return sInstance;
    }

    /**
     * Init routine.
     */
    public void init() {
        KLog.i("init database.");

        // A second call is a no-op while the database is open, so the flag check and table
        // creation run only until the first successful open.
        if (mDbHelper.isDbOpen()) {
            KLog.e("database has been opened.");
            return;
        }

        String keyError = NAME_DB.replaceAll("\\.", "_") + DbConstant.IMAGE_ERROR;
        boolean isError = MmkvUtils.getKv().decodeBool(keyError, false);

        // The flag is cleared before the file is deleted, so one flagged error leads to one
        // deletion.
        if (isError) {
            KLog.e("database image error. delete file. path = " + PATH_DB);
            //数据库损坏后删除数据库文件.
            MmkvUtils.getKv().encode(keyError, false);
            FileUtil.deleteFile(PATH_DB);
        }

        //打开数据库
        int nRet = mDbHelper.openDb(PATH_DB);

        // openDb signals success with 0; any other value leaves the database closed and skips
        // table creation.
        if (nRet != 0) {
            KLog.e("open database error.");
            return;
        } else {
            KLog.i("open database ok");
        }


        //创建数据表
        createTables();
    }

    /**
     * Gives callers outside this class the same helper and connection that the methods here use.
     */
    public static DbHelper getDbHelper() {
        return mDbHelper;
    }

    /**
     * Is database open.
     *
     * @return true if open, false if close
     */
    public boolean isDbOpen() {
        return mDbHelper.isDbOpen();
    }

    /**
     * The result reflects only the song_localrank statement; the localrank_song statement's result
     * is not kept, and true is returned when both tables already exist.
     */
    private boolean createTables() {
        if (!isDbOpen()) {
            return false;
        }

        boolean bRet = true;
        if (!mDbHelper.isTableExists("localrank_song")) {
            String sql = "CREATE TABLE IF NOT EXISTS `localrank_song`("
                    + "song_id VARCHAR(32) PRIMARY KEY NOT NULL, "
                    + "sing_count INTEGER DEFAULT 0, "
                    + "sing_time VARCHAR(32) DEFAULT ''"
                    + ");";
            mDbHelper.executeSql(sql);
        }

        if (!mDbHelper.isTableExists("song_localrank")) {
            // Columns left out by insertSongLocalRank take these defaults, for example
            // karaoke_volume and vocal_volume start at 40 and language at 39.
            String sql = "CREATE TABLE IF NOT EXISTS `song_localrank`( "
                    + "id" + " VARCHAR(32) PRIMARY KEY NOT NULL, "
                    + "name" + " VARCHAR(256) NOT NULL, "
                    + "jianpin" + " VARCHAR(128) DEFAULT '', "
                    + "pinyin" + " VARCHAR(128) DEFAULT '', "
                    + "lyric" + " VARCHAR(256) DEFAULT '', "
                    + "name1" + " VARCHAR(256) DEFAULT '', "
                    + "jianpin1" + " VARCHAR(128) DEFAULT '', "
                    + "pinyin1" + " VARCHAR(128) DEFAULT '', "
                    + "lyric1" + " VARCHAR(256) DEFAULT '', "
                    + "singer_name" + " VARCHAR(128) DEFAULT '', "
                    + "singer_id1" + " VARCHAR(32) DEFAULT '', "
                    + "singer_id2" + " VARCHAR(32) DEFAULT '', "
                    + "singer_id3" + " VARCHAR(32) DEFAULT '', "
                    + "singer_id4" + " VARCHAR(32) DEFAULT '', "
                    + "movie_name" + " VARCHAR(128) DEFAULT '', "
                    + "movie_jianpin" + " VARCHAR(128) DEFAULT '', "
                    + "movie_pinyin" + " VARCHAR(128) DEFAULT '', "
                    + "movie_info" + " VARCHAR(128) DEFAULT '', "
                    + "karaoke" + " VARCHAR(32) DEFAULT '', "
                    + "vocal" + " VARCHAR(32) DEFAULT '', "
                    + "guide" + " VARCHAR(32) DEFAULT '', "
                    + "karaoke_volume" + " INTEGER DEFAULT 40, "
                    + "vocal_volume" + " INTEGER DEFAULT 40, "
                    + "language" + " INTEGER DEFAULT 39, "
                    + "name_count" + " INTEGER DEFAULT 0, "
                    + "hot" + " INTEGER DEFAULT 0, "
                    + "tag" + " INTEGER DEFAULT 0, "
                    + "type" + " VARCHAR(64) DEFAULT '',"
                    + "theme" + " VARCHAR(64) DEFAULT '', "
                    + "class" + " VARCHAR(64) DEFAULT '', "
                    + "star_show" + " VARCHAR(64) DEFAULT '',"
                    + "version" + " INTEGER DEFAULT 9, "
                    + "light" + " INTEGER DEFAULT 1, "
                    + "audio" + " INTEGER DEFAULT 1, "
                    + "local" + " VARCHAR(256) DEFAULT '',"
                    + "path" + " VARCHAR(256) DEFAULT '', "
                    + "date" + " VARCHAR(32) DEFAULT '', "
                    + "issue_year" + " INTEGER DEFAULT 0, "
                    + "sing_count" + " INTEGER DEFAULT 0, "//歌曲排行榜使用.
                    + "file_version" + " INTEGER DEFAULT 0, "
                    + "format" + " VARCHAR(32) DEFAULT '', "//格式.
                    + "ballad" + " VARCHAR(64) DEFAULT ''"
                    + ");";
            bRet = mDbHelper.executeSql(sql);
        }

        return bRet;
    }

    //本地歌曲排行榜的歌曲存到数据库中.
    public boolean initAllLocalRankSong(Map<String, String> songRankMap) {
        // Null or empty input returns false without touching the database.
        if (songRankMap == null || songRankMap.size() == 0) {
            return false;
        }

        if (!isDbOpen()) {
            return false;
        }

        int count = songRankMap.size();
        //查询本地排行榜歌曲数量.
        int cache = mDbHelper.queryCount("SELECT COUNT(*) FROM " + "localrank_song");
        KLog.d("点播表中歌曲数量: " + cache + " 歌曲文件数量: " + count);

        boolean isOk = true;

        // The table counts as in sync only with at least 500 ids and a row count within 30 of it.
        // For example 800 ids and 780 rows skip the work and return true; 800 ids and 700 rows, or
        // 300 ids with any row count, run the sync below.
        if (count < 500 ||
                Math.abs(cache - count) > 30) {
            isOk = false;
        }

        if (!isOk) {
            // Posts an EventBusMsg with code 17 and the launcher_tips_init_rank text before the
            // sync starts.
            EventBusManager.post(new EventBusMsg(17, ResManager.getInstance().getString(R.string.launcher_tips_init_rank)));
            long ms1 = System.currentTimeMillis();

            //先获取当前所有的排行榜歌曲.一次性查询，防止每次单次查询影响效率.
            List<String> listDB = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(),
                        "SELECT %s FROM %s;",
                        "song_id",
                        "localrank_song"
                );
                // Every existing song_id is read once into listDB, so the loop below calls
                // insertLocalRankSong only for ids not already present.
                cursor = mDbHelper.query(sql);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        //获取已经存在的歌曲.
                        listDB.add(cursor.getString(0));
                    }
                }
            } catch (Exception e) {
                KLog.e("[initAllLocalRankSong]: 查询数据异常. error = " + e.getMessage());
                e.printStackTrace();
                // A read failure returns false before any transaction is begun.
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // From here every exit must end the transaction: the inner catch ends it and returns
            // false, the outer catch ends it and rethrows any other Throwable, and the normal path
            // ends it in the check after the loop.
            boolean isStartTransaction = mDbHelper.beginTransaction();
            if (!isStartTransaction) {
                KLog.e("[initAllLocalRankSong]: 开启事务失败>>>>>>>");
                return false;
            }

            boolean isOk1;
            try {
                try {
                    int counts = 0;
                    //循环添加(事务方式加快效率)
                    Iterator<String> iterator = songRankMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String id = iterator.next();
                        // Empty keys are skipped, and rows are only ever added here, so ids no
                        // longer in the map stay in the table.
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }

                        //不存在则添加
                        if (!listDB.contains(id)) {
                            // Each insert runs inside the open transaction, so rows are kept only
                            // if setTransactionSuccessful and endTransaction both succeed.
                            insertLocalRankSong(id);
                            counts += 1;
                        }
                    }

                    KLog.i("[initAllLocalRankSong]: count = " + counts + " use_time = " + (System.currentTimeMillis() - ms1) + "ms");

                    //全部成功才提交.
                    isOk1 = mDbHelper.setTransactionSuccessful();
                } catch (Exception e) {
                    KLog.e("[initAllLocalRankSong]: 异常. error = " + e.getMessage());
                    e.printStackTrace();
                    mDbHelper.endTransaction();
                    return false;
                }
            } catch (Throwable e) {
                if (isStartTransaction) {
                    //只要开启了，必须要结束.
                    mDbHelper.endTransaction();
                }
                throw e;
            }

            // endTransaction is evaluated first, so it runs even when marking success failed;
            // either failure returns false.
            if (!mDbHelper.endTransaction() || !isOk1) {
                return false;
            }
        }

        return true;
    }

    //不存在时添加本地排行榜歌曲.
    public boolean insertLocalRankSong(String id) {
        if (!isDbOpen()) {
            return false;
        }

        if (TextUtils.isEmpty(id)) {
            return false;
        }

        boolean isOk = false;
        try {
            // Doubling single quotes keeps the id inside the SQL string literal, for example ab'c
            // is written as ab''c.
            String safeId = id.replace("'", "''");
            String sql = String.format("SELECT COUNT(*) FROM " + "localrank_song" + " WHERE song_id = '" + "%s" + "';", safeId);
            int cache = mDbHelper.queryCount(sql);
            // Writes only when no row has this id, so an existing row keeps its sing_count; in
            // that case the method returns false without writing.
            if (cache == 0) {

                String sql1 = String.format(Locale.getDefault(),
                        "INSERT OR REPLACE INTO %s (song_id, sing_count, sing_time) VALUES ('%s', 0, '%s');",
                        "localrank_song",
                        safeId,
                        DateUtil.getCurrentDateTimeFormat()
                );
                isOk = mDbHelper.executeSql(sql1);
                if (!isOk) {
                    KLog.e("[insertLocalRankSong]: 执行SQL失败. sql = " + sql1);
                }
            }
        } catch (Exception e) {
            isOk = false;
            KLog.e("[insertLocalRankSong]: 异常. error: " + e.getMessage() + " song_id = " + id);
            e.printStackTrace();
        }

        return isOk;
    }

    //删除本地排行榜歌曲.
    public boolean deleteLocalRankSong(String id) {

        if (!isDbOpen()) {
            return false;
        }

        if (TextUtils.isEmpty(id)) {
            return false;
        }


        // The id is quote-escaped the same way as in insertLocalRankSong.
        String sql = "DELETE FROM localrank_song WHERE song_id='" + id.replace("'", "''") + "';";
        boolean isOk = mDbHelper.executeSql(sql);
        if (!isOk) {
            KLog.e("[deleteLocalRankSong]: 执行SQL失败. sql = " + sql);
        }
        return isOk;
    }


    /**
     * The checks run on the caller's thread, but the query and write run later on the DB thread,
     * so this returns before the row changes.
     */
    public void addLocalRankSongCount(final String songid) {
        if (!isDbOpen()) {
            return;
        }
        if (TextUtils.isEmpty(songid)) {
            return;
        }

        ThreadTask.getInstance().executorDBThread(new Runnable() {
            @Override
            public void run() {
                String time = DateUtil.getCurrentDateTimeFormat();
                try {
                    KLog.i("[addLocalRankSongCount]:  songid = " + songid);

                    String safeId = songid.replace("'", "''");
                    String sql = String.format("SELECT COUNT(*) FROM " + "localrank_song" + " WHERE song_id = '" + "%s" + "';", safeId);
                    int cache = mDbHelper.queryCount(sql);
                    String sql1;
                    // A first play inserts the row with sing_count 1; later plays add 1 and
                    // refresh sing_time. For example three calls for a new id leave sing_count at
                    // 3.
                    if (cache == 0) {
                        //默认值给1次.
                        sql1 = String.format(Locale.getDefault(),
                                "INSERT OR REPLACE INTO %s (song_id, sing_count, sing_time) VALUES ('%s', 1, '%s');",
                                "localrank_song",
                                safeId,
                                time
                        );
                    } else {
                        //有则+1次.
                        sql1 = String.format(Locale.getDefault(),
                                "UPDATE %s SET sing_count=sing_count+1, sing_time='%s' WHERE song_id = '%s';",
                                "localrank_song",
                                time,
                                safeId
                        );
                    }

                    boolean isOk = mDbHelper.executeSql(sql1);
                    if (!isOk) {
                        KLog.e("[addLocalRankSongCount]: 执行SQL失败. sql = " + sql1);
                    }
                } catch (Exception e) {
                    // Failures are only logged; the caller gets no result.
                    KLog.e("[addLocalRankSongCount]: 异常. error = " + e.getMessage() + " song_id = " + songid);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Writes a song's details into song_localrank on the DB thread, replacing any row with the
     * same id.
     */
    public void insertSongLocalRank(SongInfo song) {
        if (!isDbOpen()) {
            return;
        }

        if (song == null) {
            return;
        }
        String songid = song.getSongId();

        if (TextUtils.isEmpty(songid)) {
            return;
        }

        ThreadTask.getInstance().executorDBThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Twelve columns are set and the rest take table defaults; because INSERT OR
                    // REPLACE removes a conflicting row before inserting, columns not listed here
                    // return to their defaults on each call. Id, name, singer name and movie info
                    // have quotes doubled, the other values are formatted as they are.
                    String sql1 = String.format(Locale.getDefault(),
                            "INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) " +
                                    "VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s');",
                            "song_localrank",
                            "id",
                            "name",
                            "jianpin",
                            "singer_name",
                            "singer_id1",
                            "movie_info",
                            "karaoke",
                            "vocal",
                            "guide",
                            "language",
                            "version",
                            "tag",

                            songid.replace("'", "''"),
                            song.getSongName().replace("'", "''"),
                            song.getJianpin(),
                            song.getSingerName().replace("'", "''"),
                            song.getSingerId1(),
                            song.getMovieInfo().replace("'", "''"),
                            song.getKaraoke(),
                            song.getVocal(),
                            song.getGuide(),
                            song.getLanguage(),
                            song.getVersion(),
                            song.getTag()
                    );
                    boolean isOk = mDbHelper.executeSql(sql1);
                    if (!isOk) {
                        KLog.e("[insertSongLocalRank]: 执行SQL失败. sql = " + sql1);
                    }
                } catch (Exception e) {
                    KLog.e("[insertSongLocalRank]: 异常. error: " + e.getMessage() + " song_id = " + songid);
                    e.printStackTrace();
                }
            }
        });
    }
}
