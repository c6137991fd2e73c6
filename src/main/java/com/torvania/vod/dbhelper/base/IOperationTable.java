/*
 * Extends the base database contract with per-table column counting and dropping.
 */
package com.torvania.vod.dbhelper.base;

/**
 * 操作数据库中表格的接口
 */
public interface IOperationTable extends IBaseDbOper {

    int queryFieldCount(String tableName);
    boolean dropTable(String tblName);
}
