/*
 * Saves objects as JSON strings in a preferences store named InsDb through the inherited string
 * methods, and reads them back as a given class.
 */
package com.telbelio.app.module.insurance.InsUtils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.telbelio.android.common.db.DBBase;

public class InsDbUtils extends DBBase {
	private static InsDbUtils instance_ = null;
	/**
	 * Creates the single instance on the first call and sets its store name then, so every caller
	 * shares one store.
	 */
	public static InsDbUtils getInstance() {
		if (instance_ == null){
			instance_ = new InsDbUtils();
			instance_.setPREFERENCE_NAME("InsDb");
		}
		return instance_;
	}
	
	private InsDbUtils(){} // 做成单例模式
	
	public boolean saveDataToSp(Context context,String key,Object object){
			// Dates are written in ISO 8601 form so parseObject can read them back.
			return putString(context, key, JSONObject.toJSONString(object, SerializerFeature.UseISO8601DateFormat));
	}
	
	public Object getObjectByKey(Context context,String key,Class<?> objectClass) {
		String json = getString(context, key);
		Object object = null;
		// A missing or empty value, or JSON that fails to parse, yields null, so callers get no
		// object rather than an exception.
		if (!TextUtils.isEmpty(json)) {
			try {
				object = JSONObject.parseObject(json,objectClass);
			} catch (Exception e) {
			}
		}
		return object;
	}
	
}
