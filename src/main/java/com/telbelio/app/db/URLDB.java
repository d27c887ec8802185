/*
 * Provides one lazily created DBBase instance bound to the preference store named URLDB, with no
 * methods beyond the inherited ones.
 */
package com.telbelio.app.db;

import com.telbelio.android.common.db.DBBase;

public class URLDB extends DBBase {
	private static URLDB instance_ = null;
	
	public static URLDB getInstance(){
		
		if(instance_ == null){
			instance_ = new URLDB();
			instance_.setPREFERENCE_NAME("URLDB");
		}
		return instance_;
	}

	private URLDB(){
		
	};
	

}
