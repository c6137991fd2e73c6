/*
 * Declares a condition builder with per-field append, insert, backspace and remove operations,
 * separate _fix and _cus variants, bulk clears, and limit and order-by settings.
 */
package com.torvania.vod.dbhelper.base;

public interface ICondition {
	void append(String field, String value);

	void append_fix(String field, String value);

	void backspace(String field);

	void backspace_fix(String field);

	void clear();

	String getCond(String field);

	void insert(String field, String value);

	void insert_cus(String field, String value);

	void insert_fix(String field, String value);

	void remove(String field);

	void removeAllConditions();

	void removeConditions();

	void removeFixConditions();

	void remove_cus(String field);

	void remove_fix(String field);

	void setLimit(int start, int count);

	void setOrderby(String orderby);

	void clearLimit();

	void clearOrderby();
}
