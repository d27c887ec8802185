/*
 * Reads JSON objects from a preference store named JumpDB under a key supplied by the caller.
 */
package com.telbelio.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.db.DBBase;

public class JumpDB extends DBBase {
	
	private JumpDB(){};
	
	private static JumpDB instance_ = null;
	
	public static JumpDB getInstance(){
		
		if(instance_ == null){
			instance_ = new JumpDB();
			instance_.setPREFERENCE_NAME("JumpDB");
		}
		return instance_;
	}
	
	/**
	* 获取跳转数据
	* @param context
	* @param key
	* @return
	*/
	public JSONObject getData(Context context, String key){
		
		JSONObject jo = null;
		try{
			// A failed read, or a stored value that is not a JSONObject, is caught and printed,
			// and the method then returns null.
			jo = (JSONObject)getJson(context, key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jo;
	}

}
