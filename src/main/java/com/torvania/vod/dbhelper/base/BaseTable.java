/*
 * Default ITableOper whose clone and reset do nothing and whose build returns null.
 */
package com.torvania.vod.dbhelper.base;

import android.database.Cursor;

public class BaseTable implements ITableOper {

	@Override
	public void clone(BaseTable o) {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public BaseTable build(Cursor cursor) {
		return null;
	}

}
