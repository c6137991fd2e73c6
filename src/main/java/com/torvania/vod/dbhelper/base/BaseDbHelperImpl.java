/*
 * Wraps one Android SQLiteDatabase handle that openDb opens and closeDb clears, and offers count,
 * query, transaction and DDL helpers over it. The query, count, transaction and execute helpers
 * return -1, false, null or an empty list when no handle is held, so openDb must succeed first.
 * SQL arrives either as a raw string or built by a CommonCondition through makeSql. Results come
 * back as counts, a flat string list, a live Cursor, or BaseTable objects produced by their build
 * method. Each handle is opened with the inner MyErrorHandler. On a corruption report it asks
 * DbHelper.getInstance().checkDb on a background thread, and if that check fails it stores a flag
 * in MMKV and notifies the IDbImageError listener.
 */
package com.torvania.vod.dbhelper.base;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.torvania.vod.dbhelper.DbHelper;
import com.torvania.vod.dbhelper.DbHelperNative;
import com.torvania.vod.dbhelper.condition.CommonCondition;
import com.torvania.vod.dbhelper.constant.DbConstant;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.MmkvUtils;
import com.torvania.vod.utils.ThreadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseDbHelperImpl implements IOperationTable {

    /**
     * The one handle shared by every method. Null means closed, and closeDb resets it to null so
     * isDbOpen and the per-method null checks see it as closed.
     */
    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Path of the last successful openDb. It is empty until then and is not cleared by closeDb.
     */
    protected String mDbPath = "";
    /**
     * When true (the default), a corruption report starts a background check. MyErrorHandler reads
     * this field each time a report arrives, so changing it also affects handles that are already
     * open.
     */
    protected boolean mIsCheckImageError = true;
    /**
     * Called from the background check thread when a reported corruption is confirmed. It may be
     * null, in which case only the MMKV flag is written.
     */
    protected IDbImageError dbImageErrorListener;


    public void setCheckDbImageError(boolean checkDbImageError) {
        this.mIsCheckImageError = checkDbImageError;
    }

    public void setDbImageErrorListener(IDbImageError listener){
        dbImageErrorListener = listener;
    }

    @Override
    public int openDb(String path) {
        // An already open handle wins: the call returns 0 without opening path and without
        // changing mDbPath.
        if (isDbOpen()) {
            return 0;
        }

        try {
            // CREATE_IF_NECESSARY creates a missing file. A fresh MyErrorHandler per open gives
            // each handle its own once-only check flag.
            mSQLiteDatabase = SQLiteDatabase.openDatabase(
                    path,
                    null,
                    SQLiteDatabase.CREATE_IF_NECESSARY,
                    new MyErrorHandler());
            if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
                Log.e("SHINE_DB", "openDb: openDatabase error. path = " + path);
                return -1;
            }
            // Set only after the handle is confirmed open, so a failed open leaves mDbPath
            // unchanged.
            mDbPath = path;
        } catch (Exception e) {
            Log.e("SHINE_DB", "openDb: exception. path = " + path + ". error = " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public void closeDb() {
        // Nulling the field after close lets a later openDb open again, and makes a second closeDb
        // a no-op.
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
    }

    @Override
    public boolean isDbOpen() {
        return mSQLiteDatabase != null && mSQLiteDatabase.isOpen();
    }

    @Override
    public String getDbPath() {
        return mDbPath;
    }

    @Override
    public int queryFieldCount(String tableName) {
        if (mSQLiteDatabase == null) return -1;
        if (TextUtils.isEmpty(tableName)) {
            Log.e("SHINE_DB", "queryFieldCount: tableName null.");
            return -1;
        }

        Cursor cursor = null;
        final String sql = String.format(Locale.getDefault(), "PRAGMA table_info (%s);", tableName);
        int cnt = -1;

        try {
            // query(String) hands back an open cursor that this method then owns, hence the close
            // in finally.
            cursor = query(sql);
            if (cursor != null) {
                cnt = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cnt;
    }

    @Override
    public int queryCount(CommonCondition condition) {
        if (mSQLiteDatabase == null) return -1;
        if (condition == null) {
            Log.e("SHINE_DB", "queryCount: condition null.");
            return -1;
        }
        // makeSql(QUERY_COUNT) is the count form of the condition's SQL, while makeSql(QUERY_FIELD)
        // elsewhere builds the row query.
        final String sql = condition.makeSql(DbConstant.QUERY_COUNT);
        if (sql == null || sql.equals("")) {
            Log.e("SHINE_DB", "queryCount: sql error.");
            return -1;
        }

        return queryCount(sql);
    }

    @Override
    public int queryCountNoLog(String sql) {
        if (mSQLiteDatabase == null) return -1;
        if (sql == null || sql.equals("")) {
            return -1;
        }

        // Same result rules as queryCount(String) but without logging. The count is column 0 of
        // the first row, -1 only when rawQuery returns null, and 0 when an exception is caught.
        long count = 0;
        Cursor cursor = null;

        try {
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                count  = cursor.getLong(0);
            } else {
                count = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (int) count;
    }

    @Override
    public int queryCount(String sql) {
        if (mSQLiteDatabase == null) return -1;
        if (sql == null || sql.equals("")) {
            Log.e("SHINE_DB", "queryCount: sql error.");
            return -1;
        }

        // Start time for the duration written to the info log at the end.
        final long timerBegin = System.currentTimeMillis();
        long count = 0;
        Cursor cursor = null;

        try {
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                // The count is read as column 0 of the first row, the shape SELECT COUNT(*)
                // returns. If rawQuery or getLong throws, count keeps its initial 0, so only a
                // null cursor yields -1.
                cursor.moveToFirst();
                count  = cursor.getLong(0);
            } else {
                Log.e("SHINE_DB", "queryCount: query count error. sql = " + sql);
                count = -1;
            }

            // This return still runs the finally block but skips the timing log.
            if (cursor == null) {
                return (int) count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i("SHINE_DB", "timer:" + (System.currentTimeMillis() - timerBegin)
                + ", queryCount: count = " + count + ", sql = " + sql);

        // The long is narrowed to int, so a count above Integer.MAX_VALUE wraps around.
        return (int) count;
    }

    @Override
    public boolean isTableExists(String tableName) {
        if (tableName == null || tableName.equals("")) {
            return false;
        }

        // Quotes are doubled so the name stays inside the SQL string literal
        String sql = String.format(
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND tbl_name='%s';",
                tableName.replace("'", "''"));

        // Any count above zero means sqlite_master lists a table of that name. A 0 or -1 result
        // reads as absent.
        return queryCount(sql) > 0;
    }

    @Override
    public boolean isFieldExists(String fieldName, String tableName) {
        if (fieldName == null || fieldName.equals("")) {
            return false;
        }
        if (tableName == null || tableName.equals("")) {
            return false;
        }

        String sql = String.format(
                "PRAGMA table_info(%s);",
                tableName);

        // When no handle is open, query(String) returns null and the method answers false.
        Cursor cursor = query(sql);
        if (null == cursor) {
            return false;
        }

        int columnCount = cursor.getColumnCount();
        // table_info rows carry six columns (cid, name, type, notnull, dflt_value, pk). Any other
        // shape is treated as not found.
        if (columnCount != 6) {
            cursor.close();
            return false;
        }
        boolean found = false;
        while (cursor.moveToNext()) {
            // Column 1 holds the column name, and the match is exact and case-sensitive.
            String columnName = cursor.getString(1);
            if (null != columnName && columnName.equals(fieldName)) {
                found = true;
                break;
            }
        }
        cursor.close();

        return found;
    }

    @Override
    public boolean beginTransaction() {
        if (mSQLiteDatabase == null) {
            Log.e("SHINE_DB", "beginTransaction: mSQLiteDatabase null");
            return false;
        }

        try {
            // Each successful begin must be followed by endTransaction on the same handle.
            // Android's SQLiteDatabase allows these calls to nest.
            mSQLiteDatabase.beginTransaction();
            return true;
        } catch (Exception e) {
            Log.e("SHINE_DB", "beginTransaction: error = " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setTransactionSuccessful() {
        if (mSQLiteDatabase == null) {
            Log.e("SHINE_DB", "setTransactionSuccessful: mSQLiteDatabase null");
            return false;
        }
        
        try {
            // Marks the current transaction for commit. Android's endTransaction commits only if
            // this was called after the matching begin, and otherwise rolls back.
            mSQLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("SHINE_DB", "setTransactionSuccessful: error = " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean endTransaction() {
        if (mSQLiteDatabase == null) {
            Log.e("SHINE_DB", "endTransaction: mSQLiteDatabase null");
            return false;
        }

        try {
            mSQLiteDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e("SHINE_DB", "endTransaction: error = " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean vacuum() {
        // SQLite refuses VACUUM inside an open transaction. In that case executeSql catches the
        // error and returns false.
        return executeSql("VACUUM;");
    }

    @Override
    public boolean checkDb(String dbPath) {
        // Works apart from mSQLiteDatabase: the file must exist, then a separate DbHelperNative
        // handle opens it, runs integrityCheck and is closed again.
        if (TextUtils.isEmpty(dbPath) || !FileUtil.fileIsExists(dbPath)) {
            Log.e("SHINE_DB",
                    "checkDb: 数据库路径为空或不存在. path = "
                            + (null == dbPath ? "null" : dbPath));
            return false;
        }

        DbHelperNative dhn = new DbHelperNative();

        int ret = dhn.openDb(dbPath);
        if (ret != 0) {
            Log.e("SHINE_DB", "checkDb: native 打开数据库失败. ret = " + ret
                    + ", path = " + dbPath);
            return false;
        }
        boolean checkResult = dhn.integrityCheck();
        if (!checkResult) {
            Log.e("SHINE_DB", "checkDb: native 检查数据库不完整. path = " + dbPath);
            dhn.closeDb();
            return false;
        }

        // The native handle is closed on the success path too, so no native handle outlives a
        // completed check.
        dhn.closeDb();
        return checkResult;
    }

    @Override
    public boolean executeSql(String sql) {
        // False covers both the no-handle case and an execSQL exception, which is printed and
        // swallowed.
        if (mSQLiteDatabase == null) return false;
        try {
            mSQLiteDatabase.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<String> query(String sql, int[] row_col) {
        List<String> list = new ArrayList<>();
        if (mSQLiteDatabase == null) return list;
        if (sql == null || sql.equals("")) {
            Log.e("SHINE_DB", "querysql: sql error.");
            return list;
        }
        // row_col is an out parameter and needs at least two slots. Slot 0 receives the row count
        // and slot 1 the column count.
        if (row_col.length < 2) {
            Log.e("SHINE_DB", "querysql: row_col array error.");
            return list;
        }

        final long timerBegin = System.currentTimeMillis();
        Cursor cursor = null;

        try {
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                row_col[0] = cursor.getCount();
                row_col[1] = cursor.getColumnCount();

                // Values are appended row by row into one flat list, so cell (r, c) sits at index
                // r * columns + c. For 2 rows of 3 columns, row 1 column 2 is at index 5.
                while (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String value = cursor.getString(i);
                        // SQL NULL and the literal text "null" both become the empty string, so
                        // the two cannot be told apart afterwards.
                        if (value == null || value.equals("null")) {
                            value = "";
                        }
                        list.add(value);
                    }
                }
            } else {
                Log.e("SHINE_DB", "querysql: query error. sql = " + sql);
            }

            if (cursor == null) {
                return list;
            }
        } catch (Exception e) {
            // An exception partway through returns the rows already added, and row_col may already
            // hold the full counts.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i("SHINE_DB", "timer:"
                + (System.currentTimeMillis() - timerBegin)
                + ", querysql: count = " + row_col[0] + ", sql = " + sql);

        return list;
    }

    @Override
    public Cursor query(CommonCondition condition) {
        // There is no empty-SQL check here, because query(String) rejects a null or empty makeSql
        // result.
        if (mSQLiteDatabase == null) return null;
        if (condition == null) {
            Log.e("SHINE_DB", "query-cursor: condition error.");
            return null;
        }
        final String sql = condition.makeSql(DbConstant.QUERY_FIELD);
        return query(sql);
    }

    @Override
    public Cursor query(String sql) {
        if (mSQLiteDatabase == null) return null;
        if (sql == null || sql.equals("")) {
            Log.e("SHINE_DB", "querysql-cursor: sql error.");
            return null;
        }

        final long timerBegin = System.currentTimeMillis();
        Cursor cursor = null;

        // The caller owns the returned cursor and must close it. Every error path returns null
        // instead of throwing.
        try {
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            if (null == cursor) {
                Log.e("SHINE_DB",
                        "querysql-cursor: query error. sql = " + sql);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Log.i("SHINE_DB", "timer:"
                + (System.currentTimeMillis() - timerBegin)
                + ", querysql-cursor: count = " + cursor.getCount()
                + ", sql = " + sql);

        return cursor;
    }

    @Override
    public <T extends BaseTable> List<T> query(String sql, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (mSQLiteDatabase == null) return list;
        if (clazz == null) {
            Log.e("SHINE_DB", "querysql_clazz: clazz null.");
            return list;
        }
        if (sql == null || sql.equals("")) {
            Log.e("SHINE_DB", "querysql_clazz: sql error.");
            return list;
        }

        final long timerBegin = System.currentTimeMillis();
        Cursor cursor = null;

        try {
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            if (cursor == null) {
                Log.e("SHINE_DB", "querysql_clazz: cursor error. sql = " + sql);
                return list;
            }

            T t = null;

            // clazz needs a no-arg constructor reachable by reflection. If it cannot be
            // instantiated, the empty list is returned.
            try {
                t = clazz.newInstance();
            } catch (InstantiationException e) {
                Log.e("SHINE_DB", "querysql_clazz: newInstance error. sql = " + sql);
                e.printStackTrace();
                return list;
            } catch (IllegalAccessException e) {
                Log.e("SHINE_DB", "querysql_clazz: newInstance error2. sql = " + sql);
                e.printStackTrace();
                return list;
            }

            if (null == t) {
                return list;
            }

            // One instance serves every row: the list receives whatever t.build returns for each
            // row. BaseTable's own build returns null.
            while (cursor.moveToNext()) {
                list.add((T) t.build(cursor));
            }
        } catch (Exception e) {
            Log.e("SHINE_DB", "querysql_clazz: query error. sql = " + sql);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i("SHINE_DB", "timer:"
                + (System.currentTimeMillis() - timerBegin)
                + ", querysql_clazz: count = " + list.size() + ", sql = " + sql);

        return list;
    }

    @Override
    public <T extends BaseTable> List<T> query(CommonCondition condition, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (mSQLiteDatabase == null) return list;
        if (condition == null || clazz == null) {
            Log.e("SHINE_DB", "query: conditon or clazz null.");
            return list;
        }
        final String sql = condition.makeSql(DbConstant.QUERY_FIELD);
        if (sql == null || sql.equals("")) {
            Log.e("SHINE_DB", "query: sql error.");
            return list;
        }

        final long timerBegin = System.currentTimeMillis();
        Cursor cursor = null;

        try {
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    T t = null;

                    // Unlike the String overload, this creates a new instance per row. A row whose
                    // instantiation fails is skipped rather than ending the query.
                    try {
                        t = clazz.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    }

                    list.add((T) t.build(cursor));
                }
            } else {
                Log.e("SHINE_DB", "query: query error. sql = " + sql);
            }

            if (cursor == null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i("SHINE_DB", "timer:"
                + (System.currentTimeMillis() - timerBegin)
                + ", query: count = " + list.size() + ", sql = " + sql);

        return list;
    }

    @Override
    public boolean dropTable(String tblName) {
        // The name is appended unquoted. IF EXISTS makes dropping a missing table succeed and
        // return true.
        return executeSql("DROP TABLE IF EXISTS " + tblName);
    }

    /**
     * Installed on every handle that openDb opens, and called by sqlite when it detects a damaged
     * file. It logs the report and may schedule one background check.
     */
    public class MyErrorHandler implements DatabaseErrorHandler {

        // true--已开启检查
        private boolean checked = false;

        /**
         * Called when sqlite reports database corruption.
         *
         * @param dbObj The database that is corrupted.
         */
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            String path = dbObj.getPath();
            Log.e("SHINE_DB",
                    "[MyErrorHandler]: Corruption reported by sqlite on database: " + path);

            // The unlocked test skips the lock once a check has started. The test repeated under
            // the class lock means concurrent reports on this handler start at most one check, and
            // since checked is never reset, each handle gets one check.
            if (mIsCheckImageError && !checked) {
                synchronized (MyErrorHandler.class) {
                    if (!checked) {
                        checked = true;
                        Log.d("SHINE_DB", "[MyErrorHandler]: 开启数据库是否损坏的检查线程");
                        ThreadTask.getInstance().executorDBThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on ThreadTask's DB executor, so the listener below is also
                                // invoked on that thread, not on the thread that reported the
                                // corruption.
                                boolean result = DbHelper.getInstance().checkDb(path);
                                Log.e("SHINE_DB", "[MyErrorHandler]: 检查数据库: " + (result ? "正常" : "已损坏"));
                                if (!result) {
                                    // The MMKV key is the file name with its dots replaced. For a
                                    // path ending in /cache.db, dbName becomes cache_db and the
                                    // key is cache_db followed by DbConstant.IMAGE_ERROR.
                                    String dbName = path.substring(path.lastIndexOf("/") + 1);
                                    dbName = dbName.replaceAll("\\.", "_");
                                    MmkvUtils.getKv().encode(dbName + DbConstant.IMAGE_ERROR, true);
                                    if (null != dbImageErrorListener) {
                                        dbImageErrorListener.onError();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
