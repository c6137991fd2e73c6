/*
 * Keeps one open native database as a ShineDbNative wrapper that holds its handle. openDb sets up
 * the wrapper, closeDb tears it down, and the other methods pass the stored handle to static
 * native calls. A null wrapper stands for no open database; the methods that check it then return
 * a fallback: false for the checks, -1 for the encryption calls and 0 for queryCount.
 */
package com.torvania.vod.dbhelper;

import android.util.Log;

import com.torvania.vod.dbhelper.base.BaseTable;
import com.torvania.vod.dbhelper.condition.CommonCondition;
import com.torvania.vod.dbhelper.constant.DbConstant;

import java.util.ArrayList;
import java.util.List;

public class DbHelperNative {
    public DbHelperNative() {
    }

    /**
     * Opens the database at once and discards the result; afterwards, a null mShineDbNative shows
     * that the open failed.
     */
    public DbHelperNative(String dbStr) {
        openDb(dbStr);
    }

    /**
     * Shared state for every method: null while no database is open, set by a successful openDb
     * and cleared by closeDb.
     */
    public ShineDbNative mShineDbNative = null;

    public int openDb(String dbName) {
        // A new wrapper is created for each open. If opening fails it is cleared again, so later
        // null checks stop calls from reaching native code.
        mShineDbNative = new ShineDbNative();
        // Passes false for the encrypt parameter.
        long dbHandle = mShineDbNative.openDb(dbName, false);

        // A -1 from the native open means failure and is returned as is; success returns 0, not
        // the handle.
        if (dbHandle == -1) {
            mShineDbNative = null;
            return -1;
        } else {
            // The handle is kept on the wrapper so each later call can hand it back to native
            // code.
            mShineDbNative.setDbHandle(dbHandle);
            Log.i("TAG", "DbHelperNative:  handle = " +dbHandle);
        }
        return 0;
    }

    public void closeDb() {
        // Closing twice is harmless: after the first call the wrapper is null and this branch is
        // skipped. The native close result is ignored.
        if (mShineDbNative != null) {
            mShineDbNative.closeDb(mShineDbNative.getDbHandle());
            mShineDbNative = null;
        }
    }

    public <T extends BaseTable> List<T> query(CommonCondition condition, Class<T> gClass) {
        // 构建结果集
        List<T> result = new ArrayList<>();

        if (mShineDbNative != null && mShineDbNative.getDbHandle() != 0 && condition != null
                && gClass != null) {
            // 取得需执行的sql
            String queryStr = condition.makeSql(DbConstant.QUERY_FIELD);
            if (queryStr == null || queryStr.equals("")) {
                return result;
            }
        }

        return result;
    }

    public boolean isTableExists(String tableName) {
        if (mShineDbNative == null) {
            return false;
        }

        return mShineDbNative.isTableExists(mShineDbNative.getDbHandle(), tableName);
    }

    /**
     * Takes tableName first and the field name second, and passes them on in that order.
     */
    public boolean isFieldExists(String tableName, String fileldName) {
        if (mShineDbNative == null) {
            return false;
        }
        return mShineDbNative.isFieldExists(mShineDbNative.getDbHandle(), tableName, fileldName);
    }

    public List<String> query(final String sql, int[] colIndex) {
        return null;
    }

    public <T extends BaseTable> List<T> query(final String sql, Class<T> gClass) {
        return null;
    }

    public boolean vacuum() {
        if (mShineDbNative == null) {
            return false;
        }
        return mShineDbNative.vacuum(mShineDbNative.getDbHandle());
    }

    public boolean integrityCheck() {
        if (mShineDbNative == null) {
            return false;
        }
        return mShineDbNative.integrityCheck(mShineDbNative.getDbHandle());
    }

    public boolean quickCheck() {
        if (mShineDbNative == null) {
            return false;
        }
        return mShineDbNative.quickCheck(mShineDbNative.getDbHandle());
    }

    public boolean executeSql(String sql) {
        if (mShineDbNative == null) {
            return false;
        }
        // executeSql is static, so it is called on the class with the stored handle.
        return ShineDbNative.executeSql(mShineDbNative.getDbHandle(), sql);
    }

    /**
     * encryptDb, setkey and decryptDb return -1 when no database is open; otherwise the value
     * comes straight from native code.
     */
    public int encryptDb() {
        if (mShineDbNative == null) {
            return -1;
        }
        return mShineDbNative.encryptDb(mShineDbNative.getDbHandle());
    }

    public int setkey() {
        if (mShineDbNative == null) {
            return -1;
        }
        return mShineDbNative.setkey(mShineDbNative.getDbHandle());
    }

    public int decryptDb() {
        if (mShineDbNative == null) {
            return -1;
        }
        return mShineDbNative.decryptDb(mShineDbNative.getDbHandle());
    }

    public int queryCount(String sql) {
        if (mShineDbNative == null) {
            return 0;
        }

        return 0;
    }

    public int queryCount(CommonCondition condition) {
        return 0;

    }

}
