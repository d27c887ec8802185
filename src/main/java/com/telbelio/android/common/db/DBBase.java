package com.telbelio.android.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Key/value store in the SharedPreferences file named PREFERENCE_NAME. Every value is kept as a
 * string, so entries the server writes there (UpdateConfigMgr) read back through the typed getters.
 */
public class DBBase {

	protected String PREFERENCE_NAME;

	public void setPREFERENCE_NAME(String name) {
		PREFERENCE_NAME = name;
	}

	private SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public boolean putString(Context context, String key, String value) {
		return sp(context).edit().putString(key, value).commit();
	}

	/**
	 * @return the stored JSON text parsed (a fastjson JSONObject for an object), or null when absent
	 */
	public Object getJson(Context context, String key) {
		String value = getString(context, key);
		return value == null ? null : JSON.parse(value);
	}

	public void putJson(Context context, String key, Object value) {
		putString(context, key, JSON.toJSONString(value));
	}

	public long getLong(Context context, String key) {
		return getLong(context, key, 0);
	}

	public long getLong(Context context, String key, long defValue) {
		String value = getString(context, key);
		return value == null ? defValue : Long.parseLong(value.trim());
	}

	public void putLong(Context context, String key, long value) {
		putString(context, key, String.valueOf(value));
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		String value = getString(context, key);
		return value == null ? defValue : Boolean.parseBoolean(value.trim());
	}
}
