/*
 * Maps a color name to a tag background drawable.
 */
package com.telbelio.app.util;

import com.telbelio.app.R;

/**
 * 标签工具类
 * 
 * 
 */
public class TagUtils {

	/**
	 * 获取标签背景
	 * 
	 * @param color
	 * @return
	 */
	public static int getTagBackground(String color) {
		// Matching is exact and case-sensitive; null or any other name, such as "blue", returns 0.
		int resId = 0;
		if ("BLUE".equals(color)) {
			resId = R.drawable.text_back_blue;
		} else if ("GREEN".equals(color)) {
			resId = R.drawable.text_back_green;
		} else if ("RED".equals(color)) {
			resId = R.drawable.text_back_red;
		} else if ("YELLOW".equals(color)) {
			resId = R.drawable.text_back_yellow;
		} else if ("BROWN".equals(color)) {
			resId = R.drawable.text_back_brown;
		}
		return resId;
	}
}
