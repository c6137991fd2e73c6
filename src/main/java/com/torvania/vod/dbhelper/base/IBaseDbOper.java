/*
 * Declares the basic database contract: opening and closing one database by path, counting and
 * querying with raw SQL or CommonCondition objects, and returning rows as strings, cursors or
 * BaseTable objects. It also covers transaction control, vacuum, integrity checking and raw SQL
 * execution. BaseDbHelperImpl implements it through IOperationTable.
 */
package com.torvania.vod.dbhelper.base;

import android.database.Cursor;

import com.torvania.vod.dbhelper.condition.CommonCondition;

import java.util.List;

/**
 * 数据库基本操作接口
 */
public interface IBaseDbOper {

    /******************** 基本操作 ********************/

    /* data */
    int openDb(String dbPath);
    void closeDb();
    boolean isDbOpen();
    String getDbPath();

    int queryCount(String sql);
    int queryCountNoLog(String sql);
    int queryCount(CommonCondition condition);
    boolean isTableExists(String tableName);
    boolean isFieldExists(String fieldName, String tableName);
    List<String> query(String sql, int[]row_col);
    Cursor query(String sql);
    Cursor query(CommonCondition condition);
    <T extends BaseTable> List<T> query(String sql, Class<T> clazz);
    <T extends BaseTable> List<T> query(CommonCondition sql, Class<T> clazz);

    boolean beginTransaction();
    boolean setTransactionSuccessful();
    boolean endTransaction();

    /* do */
    boolean vacuum();
    boolean checkDb(String dbPath);
    boolean executeSql(String sql);
}
