/*
 * Reads a string by key from the shared StringDB store using this manager's context, passing the
 * default value through to it.
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.app.db.StringDB;

public class StringMgr extends BaseMgr {

	public StringMgr(Context context) {
		super(context);
	}

	public String get(String key,String defaultValue){
		String value = StringDB.getInstance().getString(myContext, key,defaultValue);
		return value;
	}
}
