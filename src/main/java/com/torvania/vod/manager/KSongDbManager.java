/*
 * Manages the song table inside the ktv10.db SQLite file through `DbHelper`. `init` opens the
 * file, deleting it first if an image-error flag was saved, and then `createTables` ensures the
 * song table and its two indexes exist. `checkTableSong` reconciles table rows with a map from
 * song id to file path. It deletes rows that have no file and parses the tail of each unmatched
 * file into a row through `insertSong`. All of this runs inside one transaction while progress
 * events with code 17 are posted. `insertSong` and `deleteSong` build their SQL as text, doubling
 * single quotes inside values.
 */
package com.torvania.vod.manager;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.constant.DbConstant;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.MmkvUtils;
import com.torvania.vod.utils.SongFileTailUtils;
import com.torvania.vod.utils.log.KLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class KSongDbManager {

    private static final String TABLE_SONG = "song";

    /**
     * Created lazily on the first `getInstance` call, without locking.
     */
    private static KSongDbManager sInstance;

    /**
     * Full path of the database file; `NAME_DB` is only used to build the image-error flag key.
     */
    private static String PATH_DB = PathConstants.PATH_SDCARD_SHINEDB + "ktv10.db";
    private static final String NAME_DB = "ktv10.db";

    public static KSongDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new KSongDbManager();
        }
        return sInstance;
    }

    public void init() {
        KLog.i("init database.");
        // An already open database returns early, so repeated calls do not reopen the file or
        // recreate tables.
        if (DbHelper.getInstance().isDbOpen()) {
            KLog.e("database has been opened.");
            return;
        }

        // Dots become underscores, so the key is "ktv10_db" followed by `DbConstant.IMAGE_ERROR`.
        String key = NAME_DB.replaceAll("\\.", "_") + DbConstant.IMAGE_ERROR;
        // When the flag is set, it is cleared first and the file deleted, so the next open starts
        // without the old file. `createTables` and `checkTableSong` then rebuild the content from
        // disk.
        if (MmkvUtils.getKv().decodeBool(key, false)) {
            KLog.e("database image error. delete file. path = " + PATH_DB);
            MmkvUtils.getKv().encode(key, false);
            FileUtil.deleteFile(PATH_DB);
        }
        int rc = DbHelper.getInstance().openDb(PATH_DB);
        // Any non-zero return code counts as failure, and table creation is skipped.
        if (rc != 0) {
            KLog.e("open database error.");
            return;
        } else {
            KLog.i("open database ok");
        }
        
        // A table creation failure is only logged; callers of `init` get no result.
        if (!createTables()) {
            KLog.e("create table error.");
        }
    }

    private boolean createTables() {
        if (!DbHelper.getInstance().isDbOpen()) {
            KLog.e("数据库未打开.");
            return false;
        }

        // The schema is written only when the table is missing; an existing table is used as is
        // and no columns are added to it.
        boolean result = DbHelper.getInstance().isTableExists(TABLE_SONG);
        if(!result){
            //歌曲数据库
            StringBuilder build = new StringBuilder();
            // Columns that `insertSong` does not set, such as `karaoke_volume` (40), `hot` (0) and
            // `path` (''), take these defaults on every inserted row.
            build.append("CREATE TABLE IF NOT EXISTS ").append("`").append(TABLE_SONG).append("`( \n")
                    .append("id").append(" VARCHAR(32) PRIMARY KEY NOT NULL, \n")
                    .append("name").append(" VARCHAR(256) NOT NULL, \n")
                    .append("jianpin").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("pinyin").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("lyric").append(" VARCHAR(256) DEFAULT '', \n")
                    .append("name1").append(" VARCHAR(256) DEFAULT '', \n")
                    .append("jianpin1").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("pinyin1").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("lyric1").append(" VARCHAR(256) DEFAULT '', \n")
                    .append("singer_name").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("singer_id1").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("singer_id2").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("singer_id3").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("singer_id4").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("movie_name").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("movie_jianpin").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("movie_pinyin").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("movie_info").append(" VARCHAR(128) DEFAULT '', \n")
                    .append("karaoke").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("vocal").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("guide").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("karaoke_volume").append(" INTEGER DEFAULT 40, \n")
                    .append("vocal_volume").append(" INTEGER DEFAULT 40, \n")
                    .append("language").append(" INTEGER DEFAULT 39, \n")
                    .append("name_count").append(" INTEGER DEFAULT 0, \n")
                    .append("hot").append(" INTEGER DEFAULT 0, \n")
                    .append("tag").append(" INTEGER DEFAULT 0, \n")
                    .append("type").append(" VARCHAR(64) DEFAULT '',\n")
                    .append("theme").append(" VARCHAR(64) DEFAULT '', \n")
                    .append("class").append(" VARCHAR(64) DEFAULT '', \n")
                    .append("star_show").append(" VARCHAR(64) DEFAULT '',\n")
                    .append("version").append(" INTEGER DEFAULT 9, \n")
                    .append("light").append(" INTEGER DEFAULT 1, \n")
                    .append("audio").append(" INTEGER DEFAULT 1, \n")
                    .append("local").append(" VARCHAR(256) DEFAULT '',\n")
                    .append("path").append(" VARCHAR(256) DEFAULT '', \n")
                    .append("date").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("issue_year").append(" INTEGER DEFAULT 0, \n")
                    .append("sing_count").append(" INTEGER DEFAULT 0, \n")
                    .append("file_version").append(" INTEGER DEFAULT 0, \n")
                    .append("format").append(" VARCHAR(32) DEFAULT '', \n")
                    .append("ballad").append(" VARCHAR(64) DEFAULT ''\n")
                    .append(");");
            // From here, `result` reflects whether the CREATE statement succeeded.
            result = DbHelper.getInstance().executeSql(build.toString());
        }

        // Runs on every call while the table exists, and IF NOT EXISTS makes repeats harmless.
        // Names come out as, for example, song_jianpin_index. Index failures are ignored and do
        // not change the return value.
        if(result){
            List<String> indexColumns = new ArrayList<>();
            indexColumns.add("jianpin");
            indexColumns.add("name");

            for (int i = 0; i < indexColumns.size(); ++i) {
                String sql = String.format(Locale.getDefault(),
                        "CREATE INDEX IF NOT EXISTS %s_%s_index ON %s (%s);", TABLE_SONG,
                        indexColumns.get(i), TABLE_SONG, indexColumns.get(i));
                DbHelper.getInstance().executeSql(sql);
            }
        }

        return result;
    }

    /**
     * 检测歌曲表中的歌曲是否存在于硬盘中， 如果不存在则直接从表中删除
     */
    @SuppressLint("DefaultLocale")
    public boolean checkTableSong(Map<String, String> songFileMap) {
        if (!DbHelper.getInstance().isDbOpen()) {
            KLog.e("数据库未打开.");
            return false;
        }

        // Taken before the map is changed below, so it remains the total shown in progress
        // messages.
        int fileSongCount = songFileMap.size();

        // check table song count
        int dbSongCount = DbHelper.getInstance().queryCount("SELECT COUNT(*) FROM " + TABLE_SONG);
        KLog.d("歌曲表中歌曲数量: " + dbSongCount + " 歌曲文件数量: " + fileSongCount);

        // This is a shortcut that skips the full scan. For example, 1200 files against 1180 rows
        // differ by 20, so the method returns true without touching the table and up to 30
        // mismatches may remain. Below 500 files, the full check always runs.
        if (fileSongCount >= 500 && Math.abs(dbSongCount - fileSongCount) <= 30){
            return true;
        }
        // Every delete and insert below shares one transaction. `setTransactionSuccessful` is only
        // reached when the scan finishes without an exception, and `endTransaction` in `finally`
        // always runs.
        if (!DbHelper.getInstance().beginTransaction()) {
            KLog.e("开始事务失败.");
            return false;
        }

        long startTime = System.currentTimeMillis();

        // 表中已存在的歌曲数量 + 新插入的歌曲数量
        int addCount = 0;
        Cursor cursor = null;
        boolean ret = false;
        try {
            //遍历歌曲表中所有歌曲id ，根据id在songFileMap中检查，如果没有则从表中删除，如果存在则从songFileMap中删除此id
            String sql = String.format(Locale.getDefault(), "SELECT %s from %s;", "id", TABLE_SONG);
            cursor = DbHelper.getInstance().query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String songId = cursor.getString(0);
                    // A row without a file is deleted. A matched id is removed from the map, so
                    // afterwards the map holds only files that still lack a row.
                    if(!songFileMap.containsKey(songId)){
                        deleteSong(songId);
                    }else{
                        songFileMap.remove(songId);
                        addCount ++;
                    }
                }

                //插入
                if(songFileMap.size()>0) {
                    // 已检查的歌曲数量
                    int checkCount = addCount;
                    long lastRefreshTime = System.currentTimeMillis();
                    // 通知界面更新
                    EventBusManager.post(new EventBusMsg(17, String.format("%s：%d / %d", ResManager.getInstance().getString(R.string.launcher_tips_parse_resource), checkCount, fileSongCount)));

                    Set<String> songIdSet = songFileMap.keySet();
                    Iterator<String> sit = songIdSet.iterator();
                    while (sit.hasNext()) {
                        String songId = sit.next();
                        String songFilePath = songFileMap.get(songId);
                        // The song metadata comes from the file's tail. A null result means it
                        // could not be parsed, so the file itself is deleted from disk; a failed
                        // insert only leaves `addCount` unchanged.
                        SongInfo songInfo = SongFileTailUtils.getSongInfo(songFilePath);
                        if (songInfo != null) {
                            if (insertSong(songInfo)) {
                                addCount++;
                            }
                        } else {
                            KLog.e("解析文件尾信息失败。songid = " + songId);
                            DiskSongManager.getInstance().deleteSongFileByDisk(songId);
                        }

                        ++checkCount;
                        // Messages are throttled to about one every 500 ms, and the extra post
                        // after the loop makes sure the final count is shown.
                        if (System.currentTimeMillis() - lastRefreshTime > 500L) {
                            lastRefreshTime = System.currentTimeMillis();
                            // 通知界面更新
                            EventBusManager.post(new EventBusMsg(17, String.format("%s：%d / %d", ResManager.getInstance().getString(R.string.launcher_tips_parse_resource), checkCount, fileSongCount)));
                        }
                    }

                    EventBusManager.post(new EventBusMsg(17, String.format("%s：%d / %d", ResManager.getInstance().getString(R.string.launcher_tips_parse_resource), checkCount, fileSongCount)));
                }

                DbHelper.getInstance().setTransactionSuccessful();
            }

            ret = true;
        } catch (Exception e) {
            // The exception is swallowed and `ret` stays false, while `finally` still closes the
            // cursor and ends the transaction.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (!DbHelper.getInstance().endTransaction()) {
                KLog.e("结束事务失败.");
            } else {
                KLog.i("检查本地歌曲：文件数量 = " + fileSongCount
                        + ". 插入信息数量 = " + addCount
                        + ". 用时 = " + (System.currentTimeMillis() - startTime) + " ms");
            }
        }

        return ret;
    }


    /**
     * Writes 12 columns with INSERT OR REPLACE, so an existing row with the same id is replaced
     * and the remaining columns take their defaults. An empty id is rejected before any SQL is
     * built.
     */
    public boolean insertSong(SongInfo song) {
        if (!DbHelper.getInstance().isDbOpen()) {
            KLog.e("数据库未打开.");
            return false;
        }
        if(TextUtils.isEmpty(song.getSongId())){
            KLog.e("歌曲ID为空");
            return false;
        }
        KLog.i("插入歌曲信息：songid = " + song.getSongId() + " songname = " + song.getSongName());

        boolean isSuccess = false;
        String sql = String.format(Locale.getDefault(),
                "INSERT OR REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES ", TABLE_SONG,
                "id", "name",
                "jianpin", "singer_name",
                "singer_id1", "karaoke",
                "vocal", "guide",
                "language", "movie_name",
                "tag", "version");
        try {
            // Name, singer name and movie name call `replace` directly, so a null there throws, is
            // caught below and yields false. Values that go through `quoteValue` turn a null into
            // the text "null".
            sql = String.format(Locale.getDefault(), "%s ('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s');",
                    sql, song.getSongId().replace("'", "''"),
                    song.getSongName().replace("'", "''"), quoteValue(song.getJianpin()),
                    song.getSingerName().replace("'", "''"), quoteValue(song.getSingerId1()), quoteValue(song.getKaraoke()),
                    quoteValue(song.getVocal()), quoteValue(song.getGuide()), quoteValue(song.getLanguage()),
                    song.getMovieName().replace("'", "''"), quoteValue(song.getTag()), quoteValue(song.getVersion()));
            isSuccess = DbHelper.getInstance().executeSql(sql);
        } catch (Exception e) {
            KLog.e("insertSong error: " + e.getMessage()
                    + " song_id = " + song.getSongId()
                    + " song_name = " + song.getSongName());
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Example: O'Neil becomes O''Neil, which is the SQL literal form; non-string values such as
     * numbers are converted with `String.valueOf`.
     */
    private static String quoteValue(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns false without running any SQL when the database is closed or the id is empty;
     * otherwise it returns whether the DELETE statement executed.
     */
    public boolean deleteSong(String songId) {
        if (!DbHelper.getInstance().isDbOpen()) {
            return false;
        }
        if (TextUtils.isEmpty(songId)) {
            return false;
        }
        KLog.i("删除歌曲信息：songid = " + songId);
        // Doubling quotes keeps an id containing ' inside the literal, so the WHERE clause still
        // matches that exact id.
        String sql = String.format(Locale.getDefault(), "DELETE FROM %s WHERE %s='%s';", TABLE_SONG,
                "id", songId.replace("'", "''"));
        return DbHelper.getInstance().executeSql(sql);
    }
}
