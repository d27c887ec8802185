/*
 * Provides one lazily created DBBase instance bound to the preference store named STRING; it adds
 * no methods, so callers use the inherited accessors directly.
 */
package com.telbelio.app.db;

import com.telbelio.android.common.db.DBBase;

/**
 * 字符串缓存
 */
public class StringDB extends DBBase {

	private static StringDB instance_ = null;
	
	public static StringDB getInstance(){
		
		if(instance_ == null){
			instance_ = new StringDB();
			instance_.setPREFERENCE_NAME("STRING");
		}
		return instance_;
	}

	private StringDB(){
		
	};
	
}
