/*
 * Declares copy, reset and cursor-building operations for table row objects.
 */
package com.torvania.vod.dbhelper.base;

import android.database.Cursor;

/** 
 * description:用于DAO封装
 */
public interface ITableOper{

	void clone(BaseTable o);

	void reset();

	BaseTable build(Cursor cursor);

}
