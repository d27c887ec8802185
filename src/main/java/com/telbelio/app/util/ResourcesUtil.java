/*
 * Finds a drawable id by field name through reflection on R.drawable, falling back to ic_launcher.
 */
package com.telbelio.app.util;

import com.telbelio.app.R;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * 资源工具类
 * 
 */
public class ResourcesUtil {

	public static int getImageResources(String pic) {
		int resId = R.drawable.ic_launcher;
		if (!StringUtils.isBlank(pic)) {
			Class<?> draw = R.drawable.class;// 取得资源对象
			try {
				Field field = draw.getDeclaredField(pic);
				// A missing field keeps the fallback; getInt ignores its argument for a static
				// field.
				resId = field.getInt(pic);
			} catch (Exception e) {
			}
		}
		return resId;
	}

}
