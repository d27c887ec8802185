/*
 * Declares a shared-storage key and four integer type codes, 1 to 4, alongside a get(id, type)
 * method with an empty body.
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.telbelio.android.common.manager.BaseMgr;

public class DataMgr extends BaseMgr {
	public static final String SHARESTORE_DATA = "SHARESTORE_DATA";
	public static int TypeString = 1;
	public static int TypeColor = 2;
	public static int TypeJSON = 3;
	public static int TypeBitmap = 4;
	
	
	public DataMgr(Context context) {
		super(context);
	}
	
	public void get(int id, int type){
	}
}
