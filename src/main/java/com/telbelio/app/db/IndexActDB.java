/*
 * Reads the welcome page advert, a JSON object stored under the key background in a preference
 * store named IndexActDB.
 */
package com.telbelio.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.db.DBBase;

/**
* 欢迎页面广告
*/
public class IndexActDB extends DBBase {
	
	private static IndexActDB instance_ = null;
	
	private IndexActDB(){};
	
	public static IndexActDB getInstance(){
		
		if(instance_ == null){
			
			instance_ = new IndexActDB();
			instance_.setPREFERENCE_NAME("IndexActDB");
		}
		return instance_;
	}
	
	// 广告key
	private String key = "background";

	/**
	* 获取广告数据
	* @param context
	* @return
	*/
	public JSONObject getDate(Context context){
		
		JSONObject jo = null;
		try{
			// Any exception while reading or casting the stored value is caught and printed, and
			// the method then returns null.
			jo = (JSONObject)getJson(context, key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jo;
	}
	
}
