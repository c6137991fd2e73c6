/*
 * Gives the app one shared entry point to the database layer: getInstance lazily creates a single
 * DbHelper, whose constructor builds the BaseDbHelperImpl that does the work. Every
 * IOperationTable method forwards its arguments unchanged to that impl. If the impl reference is
 * null, the method instead returns a fixed fallback of false, 0, -1, null or an empty string,
 * depending on the method. A database must be opened through init or openDb before queries.
 * Transaction calls are passed through one at a time, so the caller must keep begin,
 * mark-successful and end in order.
 */
package com.torvania.vod.dbhelper;

import android.database.Cursor;

import com.torvania.vod.dbhelper.base.BaseDbHelperImpl;
import com.torvania.vod.dbhelper.base.BaseTable;
import com.torvania.vod.dbhelper.base.IDbImageError;
import com.torvania.vod.dbhelper.base.IOperationTable;
import com.torvania.vod.dbhelper.condition.CommonCondition;

import java.util.List;

public class DbHelper implements IOperationTable {
    /**
     * volatile ensures other threads see the instance written in getInstance fully constructed,
     * which double-checked locking needs.
     */
    private static volatile DbHelper mInstance;

    // 数据库操作接口的实现类指针
    private BaseDbHelperImpl dbHelperImpl = null;

    /**
     * The constructor is public, so code can still create its own DbHelper, each with a separate
     * impl.
     */
    public DbHelper() {
        dbHelperImpl = new BaseDbHelperImpl();
    }

    public static DbHelper getInstance() {
        // The outer check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (DbHelper.class) {
                if (mInstance == null) {
                    mInstance = new DbHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置是否检测数据库映像错误
     * @param enable  是否检测
     */
    public void setCheckDbImageError(boolean enable) {
        if (dbHelperImpl == null) {
            return;
        }
        this.dbHelperImpl.setCheckDbImageError(enable);
    }


    public void setDbImageErrorListener(IDbImageError listener) {
        if (dbHelperImpl == null) {
            return;
        }
        dbHelperImpl.setDbImageErrorListener(listener);
    }

    /**
     * 打开数据库
     * @param dbName
     *            数据库名称
     */
    public void init(String dbName) {
        if (dbHelperImpl == null) {
            return;
        }

        // Unlike openDb, init discards the impl's result, so a failed open is not reported here.
        dbHelperImpl.openDb(dbName);

    }

    @Override
    public boolean dropTable(String tableName) {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.dropTable(tableName);
    }

    @Override
    public int queryFieldCount(String tableName) {
        // A missing impl gives -1 here, which can't be mistaken for a real field count, while the
        // count queries fall back to 0.
        if (dbHelperImpl == null) {
            return -1;
        }
        return dbHelperImpl.queryFieldCount(tableName);
    }

    @Override
    public int openDb(String dbName) {
        if (dbHelperImpl == null) {
            return 0;
        }
        return dbHelperImpl.openDb(dbName);
    }

    @Override
    public void closeDb() {
        if (dbHelperImpl == null) {
            return;
        }
        dbHelperImpl.closeDb();
    }

    @Override
    public boolean isTableExists(String tableName) {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.isTableExists(tableName);
    }

    @Override
    public boolean isFieldExists(String fieldName, String tableName) {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.isFieldExists(fieldName, tableName);
    }

    @Override
    public boolean vacuum() {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.vacuum();
    }

    @Override
    public boolean executeSql(String sql) {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.executeSql(sql);
    }

    @Override
    public List<String> query(String sql, int[] rowCol) {
        if (dbHelperImpl == null) {
            // A missing impl yields null, not an empty list, so callers should test for null.
            return null;
        }
        return dbHelperImpl.query(sql, rowCol);
    }

    @Override
    public <T extends BaseTable> List<T> query(String sql, Class<T> gClass) {
        if (dbHelperImpl == null) {
            return null;
        }
        return dbHelperImpl.query(sql, gClass);
    }

    @Override
    public Cursor query(CommonCondition condition) {
        if (dbHelperImpl == null) {
            return null;
        }
        // A Cursor returned here belongs to the caller, who must close it.
        return dbHelperImpl.query(condition);
    }

    @Override
    public Cursor query(String sql) {
        if (dbHelperImpl == null) {
            return null;
        }
        return dbHelperImpl.query(sql);
    }

    @Override
    public int queryCount(String sql) {
        if (dbHelperImpl == null) {
            return 0;
        }
        return dbHelperImpl.queryCount(sql);

    }

    @Override
    public int queryCountNoLog(String sql) {
        if (dbHelperImpl == null) {
            return 0;
        }
        return dbHelperImpl.queryCountNoLog(sql);
    }

    @Override
    public <T extends BaseTable> List<T> query(CommonCondition condition,
                                               Class<T> gClass) {
        if (dbHelperImpl == null) {
            return null;
        }
        return dbHelperImpl.query(condition, gClass);
    }

    @Override
    public int queryCount(CommonCondition condition) {
        if (dbHelperImpl == null) {
            return 0;
        }
        return dbHelperImpl.queryCount(condition);
    }

    @Override
    public boolean isDbOpen() {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.isDbOpen();
    }

    @Override
    public String getDbPath() {
        if (dbHelperImpl == null) {
            return "";
        }
        return dbHelperImpl.getDbPath();
    }
    @Override
    public boolean beginTransaction() {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.beginTransaction();
    }
    @Override
    public boolean setTransactionSuccessful() {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.setTransactionSuccessful();
    }
    @Override
    public boolean endTransaction() {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.endTransaction();
    }

    @Override
    public boolean checkDb(String dbPath) {
        if (dbHelperImpl == null) {
            return false;
        }
        return dbHelperImpl.checkDb(dbPath);
    }
}
