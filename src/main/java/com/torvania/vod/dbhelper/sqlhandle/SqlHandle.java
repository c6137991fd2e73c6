/*
 * Collects the query parts in fields and assembles them only in toString, so a builder can be
 * filled step by step and printed when done. Values are pasted in as raw text with no quoting or
 * escaping, so callers must pass ready SQL fragments. Only one join and one order are kept, and a
 * later call replaces the earlier one; conditions accumulate instead.
 */
package com.torvania.vod.dbhelper.sqlhandle;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one SELECT statement on a table; toString() returns it as
 * SELECT fields FROM table [JOIN t ON l=r] [WHERE c1 AND c2 ...] [ORDER BY o] [LIMIT n OFFSET m].
 * The parts are written in the order the statement needs, whatever order they are set in.
 */
public class SqlHandle {
    private final String mTableName;
    private String mFields = "*";
    private String mJoin = "";
    private final List<String> mConditions = new ArrayList<>();
    private String mOrderby = "";
    /**
     * -1 marks both values as unset; toString checks them before writing LIMIT or OFFSET.
     */
    private int mOffset = -1;
    private int mLimit = -1;

    public SqlHandle(String tableName) {
        mTableName = tableName;
    }

    /**
     * Null or empty input keeps the current field list, which starts as *.
     */
    public void FIELD(String selectFields) {
        if (!TextUtils.isEmpty(selectFields)) {
            mFields = selectFields;
        }
    }

    /**
     * Offset first; -1 leaves the part out, so (-1, -1) gives no LIMIT at all.
     */
    public void LIMIT(int offset, int limit) {
        mOffset = offset;
        mLimit = limit;
    }

    public void ORDERBY_CUSTOM(String orderBy) {
        mOrderby = orderBy == null ? "" : orderBy;
    }

    /**
     * Adds nothing unless the table and both fields are given.
     */
    public void JOINON(String joinTable, String leftField, String rightField) {
        if (TextUtils.isEmpty(joinTable) || TextUtils.isEmpty(leftField) || TextUtils.isEmpty(rightField)) {
            return;
        }
        mJoin = " JOIN " + joinTable + " ON " + leftField + "=" + rightField;
    }

    /**
     * One WHERE term; the terms are joined with AND in the order they were added.
     */
    public void CONDITION_CUSTOM(String condition) {
        if (!TextUtils.isEmpty(condition)) {
            mConditions.add(condition);
        }
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT ").append(mFields).append(" FROM ").append(mTableName);
        sql.append(mJoin);
        if (!mConditions.isEmpty()) {
            sql.append(" WHERE ").append(TextUtils.join(" AND ", mConditions));
        }
        if (!mOrderby.isEmpty()) {
            sql.append(" ORDER BY ").append(mOrderby);
        }
        // SQLite takes OFFSET only after a LIMIT; LIMIT -1 means no upper bound.
        if (mLimit >= 0 || mOffset > 0) {
            sql.append(" LIMIT ").append(mLimit);
            if (mOffset > 0) {
                sql.append(" OFFSET ").append(mOffset);
            }
        }
        return sql.toString();
    }
}
