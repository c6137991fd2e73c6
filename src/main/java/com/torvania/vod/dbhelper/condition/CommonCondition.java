/*
 * Collects filter state for a single-table query and turns it into SQL text through SqlHandle.
 * Equality conditions live in two sorted maps: a main map, and a "fix" map that removeConditions
 * leaves alone. A third map holds raw SQL fragments. insert, append and backspace edit these maps
 * one field at a time. makeSql reads the table name, select list, limit, order and join settings,
 * adds fix conditions, then main ones, then raw fragments, and caches the result in mConditions;
 * the hash-code getters rebuild the SQL on every call, so equal SQL gives equal hashes.
 */
package com.torvania.vod.dbhelper.condition;

import android.text.TextUtils;

import com.torvania.vod.dbhelper.base.ICondition;
import com.torvania.vod.dbhelper.constant.DbConstant;
import com.torvania.vod.dbhelper.sqlhandle.SqlHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommonCondition implements ICondition {

    public CommonCondition() {
    }

    /**
     * An empty table name leaves mTableName at "" and a null list leaves the select list
     * unchanged; either way the joined field string is rebuilt from whatever the list now holds.
     */
    public CommonCondition(String tableName, List<String> list) {
        if(!TextUtils.isEmpty(tableName)){
            this.mTableName = tableName;
        }

        if(list != null){
            mlistSelectField.clear();
            mlistSelectField.addAll(list);
        }

        makeSelectFields();
    }

    public void setFuzzy(boolean fuzzy) {
        this.mFuzzy = fuzzy;
    }

    protected String mTableName = "";
    /**
     * Bare column names; makeSelectFields qualifies each with mTableName into mSelectFields, which
     * is what makeSql actually uses.
     */
    protected List<String> mlistSelectField = new ArrayList<>();
    protected String mSelectFields = "";

    /**
     * Joins the list as table.field with commas between and none trailing, e.g. table "song" and
     * [id, name] give "song.id,song.name"; an empty list gives "", which makeSql later replaces
     * with a default.
     */
    protected void makeSelectFields() {
        mSelectFields = "";
        for(int i=0; i<mlistSelectField.size(); i++){
            mSelectFields += (mTableName + "." + mlistSelectField.get(i));
            if(i != mlistSelectField.size() - 1) {
                mSelectFields += ",";
            }
        }
    }

    /**
     * Ignores empty names; otherwise rebuilds mSelectFields so the column prefixes follow the new
     * table.
     */
    public void setTableName(String table_name) {
        if(TextUtils.isEmpty(table_name)){
            return;
        }
        mTableName = table_name;
        makeSelectFields();
    }

    public String getTableName() {
        return mTableName;
    }

    public String getmJoinTableName() {
        return mJoinTableName;
    }

    public void setSelectFields(List<String> list) {
        if(list == null){
            return;
        }

        mlistSelectField.clear();
        mlistSelectField.addAll(list);

        makeSelectFields();
    }

    /**
     * Sets the raw select text directly without touching mlistSelectField, so a later setTableName
     * or setSelectFields(List) rebuilds from the list and replaces this text.
     */
    public void setSelectFields(String fields) {
        if(TextUtils.isEmpty(fields)){
            return;
        }
        mSelectFields = fields;
    }

    public String getSelectFields() {
        return mSelectFields;
    }

    /**
     * Holds the last SQL produced by makeSql.
     */
    protected String mConditions = "";
    /**
     * Read by subclasses when building conditions; this class's makeConditions does not look at
     * it.
     */
    protected boolean mFuzzy = false;
    protected String mOrderby = "";

    /**
     * -1 for both is the cleared state; makeSql passes the pair to SqlHandle.LIMIT unchanged.
     */
    protected int mOffset = -1;
    protected int mLimit = -1;

    /**
     * TreeMaps keep keys sorted, so conditions are emitted in key order whatever order they were
     * inserted in, keeping the generated SQL and its hash stable.
     */
    public Map<String, String> mConditionsMap = new TreeMap<String, String>();
    /**
     * Fix conditions survive removeConditions and are cleared only by removeFixConditions,
     * removeAllConditions or clear.
     */
    public Map<String, String> mConditionsFixMap = new TreeMap<String, String>();
    /**
     * Values here are whole SQL fragments; keys only name them for replacement and removal.
     */
    public Map<String, String> mConditionsCustomMap = new TreeMap<String, String>();

    /**
     * mJoinLeftField and mJoinRightField start as null, but clearJoinOn resets them to "", so
     * SqlHandle.JOINON can receive either.
     */
    protected String mJoinTableName = "";
    protected String mJoinLeftField;
    protected String mJoinRightField;

    @Override
    public String getCond(String key) {
        if(TextUtils.isEmpty(key)) {
            return "";
        }
        if(!mConditionsMap.containsKey(key)){
            return "";
        }
        String cond = mConditionsMap.get(key);
        if(cond == null){
            return "";
        }
        return cond;
    }

    @Override
    public void clear() {
        removeAllConditions();

        clearLimit();
        clearOrderby();
    }

    @Override
    public void removeAllConditions() {
        removeConditions();
        removeFixConditions();
    }

    @Override
    public void removeConditions() {
        mConditionsMap.clear();
        mConditionsCustomMap.clear();
    }

    @Override
    public void insert(String field, String value) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        if(TextUtils.isEmpty(value)){
            return;
        }
        mConditionsMap.put(field, value);
    }

    @Override
    public void append(String field, String valueAppend) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        if(TextUtils.isEmpty(valueAppend)){
            return;
        }

        // 若字段不存在，则创建
        // 若字段存在，则获取value后，拼接字符串，再赋值
        if(mConditionsMap.containsKey(field)){
            String valueOld = mConditionsMap.get(field);
            if(valueOld != null){
                valueAppend = valueOld + valueAppend;
            }
        }
        mConditionsMap.put(field, valueAppend);
    }

    @Override
    public void backspace(String field) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        // 若字段存在，则获取value后，将最后一个字符去掉，再赋值
        // 若去掉后 非空 ，则更新，若为空，则删除该字段
        // 若字段不存在，则返回
        if(!mConditionsMap.containsKey(field)){
            return;
        } else {
            String valueOld = mConditionsMap.get(field);
            if(valueOld == null){
                mConditionsMap.remove(field);
                return;
            }
            int length = valueOld.length();
            if(length > 0){
                valueOld = valueOld.substring(0, length-1);
            }
            if(valueOld.length() > 0){
                mConditionsMap.put(field, valueOld);
            } else {
                mConditionsMap.remove(field);
            }
        }
    }

    @Override
    public void remove(String field) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        mConditionsMap.remove(field);
    }

    @Override
    public void removeFixConditions() {
        mConditionsFixMap.clear();
    }

    @Override
    public void insert_fix(String field, String value) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        if(TextUtils.isEmpty(value)){
            return;
        }
        mConditionsFixMap.put(field, value);
    }

    @Override
    public void append_fix(String field, String valueAppend) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        if(TextUtils.isEmpty(valueAppend)){
            return;
        }

        // 若字段不存在，则创建
        // 若字段存在，则获取value后，拼接字符串，再赋值
        if(mConditionsFixMap.containsKey(field)){
            String valueOld = mConditionsFixMap.get(field);
            if(valueOld != null){
                valueAppend = valueOld + valueAppend;
            }
        }
        mConditionsFixMap.put(field, valueAppend);
    }

    @Override
    public void backspace_fix(String field) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        // 若字段存在，则获取value后，将最后一个字符去掉，再赋值
        // 若去掉后 非空 ，则更新，若为空，则删除该字段
        // 若字段不存在，则返回
        if(!mConditionsFixMap.containsKey(field)){
            return;
        } else {
            String valueOld = mConditionsFixMap.get(field);
            if(valueOld == null){
                mConditionsFixMap.remove(field);
                return;
            }
            int length = valueOld.length();
            if(length > 0){
                valueOld = valueOld.substring(0, length-1);
            }
            if(valueOld.length() > 0){
                mConditionsFixMap.put(field, valueOld);
            } else {
                mConditionsFixMap.remove(field);
            }
        }
    }

    @Override
    public void remove_fix(String field) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        mConditionsFixMap.remove(field);
    }

    @Override
    public void setLimit(int offset, int limit) {
        mOffset = offset;
        mLimit = limit;
    }

    @Override
    public void clearLimit() {
        mOffset = -1;
        mLimit = -1;
    }

    /**
     * The join table is updated on its own, but the two fields are set only when both are
     * non-empty; otherwise the previous fields stay.
     */
    public void setJoinOn(String rightTable, String leftField, String rightField) {

        if(!TextUtils.isEmpty(rightTable)) {
            mJoinTableName = rightTable;
        }

        if(TextUtils.isEmpty(leftField) || TextUtils.isEmpty(rightField)){
            return;
        }
        mJoinLeftField = leftField;
        mJoinRightField = rightField;
    }

    public void clearJoinOn() {
        mJoinTableName = "";
        mJoinLeftField = "";
        mJoinRightField = "";
    }

    @Override
    public void insert_cus(String field, String value) {
        if(TextUtils.isEmpty(field)){
            return;
        }
        if(TextUtils.isEmpty(value)){
            return;
        }
        mConditionsCustomMap.put(field, value);
    }

    @Override
    public void remove_cus(String field) {
        if(TextUtils.isEmpty(field)) {
            return;
        }
        mConditionsCustomMap.remove(field);
    }

    @Override
    public void setOrderby(String orderby) {
        if(TextUtils.isEmpty(orderby)){
            return;
        }
        mOrderby = orderby;
    }

    @Override
    public void clearOrderby() {
        mOrderby = "";
    }

    /**
     * select_flag QUERY_FIELD builds the row query; any other value builds COUNT(*) with no limit
     * or order. An empty table name yields "".
     */
    public String makeSql(int select_flag) {
        if(TextUtils.isEmpty(mTableName)){
            return "";
        }

        SqlHandle sqlHandle = new SqlHandle(mTableName);
        if(select_flag == DbConstant.QUERY_FIELD) {
            // An empty select list becomes "*" here, and the assignment persists for later calls.
            if(mSelectFields.equals("")){
                mSelectFields = "*";
            }
            sqlHandle.FIELD(mSelectFields);
            sqlHandle.LIMIT(mOffset, mLimit);
            sqlHandle.ORDERBY_CUSTOM(mOrderby);
        } else {
            // The count query drops limit and order, so the count covers every matching row.
            sqlHandle.FIELD("COUNT(*)");
            sqlHandle.LIMIT(-1, -1);
            sqlHandle.ORDERBY_CUSTOM("");
        }

        sqlHandle.JOINON(mJoinTableName, mJoinLeftField, mJoinRightField);

        // Fix conditions go to SqlHandle before main ones, then the raw fragments, in that order.
        makeConditions(mConditionsFixMap, sqlHandle);
        makeConditions(mConditionsMap, sqlHandle);

        makeCustomConditions(sqlHandle);
        mConditions = sqlHandle.toString();
        return mConditions;
    }

    // 转义单引号，避免条件值破坏 SQL 语句
    protected static String escapeValue(String value) {
        if(value == null){
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Each entry becomes an equality on the unqualified field, e.g. {singer: "abc"} gives
     * (singer='abc').
     */
    protected void makeConditions(Map<String, String> map, SqlHandle sqlHandle) {
        if(map == null || sqlHandle == null){
            return;
        }
        String sql = "";
        for (Map.Entry<String, String> entry : map.entrySet()){
            String field = entry.getKey();
            String value = escapeValue(entry.getValue());
            sql = String.format("(%s='%s')", field, value);
            sqlHandle.CONDITION_CUSTOM(sql);
        }
    }

    protected void makeCustomConditions(SqlHandle sqlHandle) {
        if(mConditionsCustomMap == null || sqlHandle == null){
            return;
        }
        for (String value : mConditionsCustomMap.values()){
            sqlHandle.CONDITION_CUSTOM(value);
        }
    }

    /**
     * Hashes the full row query, including limit and order, so paging changes the value; the count
     * variant hashes a query that ignores both.
     */
    public String getDataHashCode() {
        return ("" + makeSql(DbConstant.QUERY_FIELD).hashCode());
    }

    public String getCountHashCode() {
        return ("" + makeSql(DbConstant.QUERY_COUNT).hashCode());
    }
}
