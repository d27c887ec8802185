/*
 * Prefixes the image server base unless the URL is null, empty or starts with http.
 */
package com.telbelio.app.util;

import com.telbelio.app.manager.EnvMgr;

/**
 * Url工具类
 * 
 * 
 */
public class UrlUtils {

	/**
	 * 获取图片完整Url
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static String getImgUrl(String imgUrl) {
		return imgUrl == null || imgUrl.isEmpty() || imgUrl.startsWith("http") ? imgUrl
				: EnvMgr.getImageServerCtx() + imgUrl;
	}

}
