package com.telbelio.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * String values in the app's default preferences.
 */
public class SpUtils {

	private static SharedPreferences sp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return the value, or null when absent
	 */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	/**
	 * @return the stored JSON text parsed (a fastjson JSONObject for an object), or null when absent
	 */
	public static Object getJson(Context context, String key) {
		String value = getString(context, key);
		return value == null ? null : JSON.parse(value);
	}

	public static void putJson(Context context, String key, JSONObject value) {
		putString(context, key, value == null ? null : value.toJSONString());
	}
}
