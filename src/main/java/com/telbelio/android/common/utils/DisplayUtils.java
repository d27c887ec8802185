/*
 * Reads the screen size from the display metrics and converts between dip and pixels, rounding to
 * nearest.
 */
package com.telbelio.android.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	/**
	 * @return {width, height} of the screen in pixels
	 */
	public static int[] getSizePx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * @return {width, height} of the screen in dip
	 */
	public static int[] getSizeDip(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds the result: 1080 px at density 3.0 gives 360.5,
		// which truncates to 360.
		return new int[] { (int) (dm.widthPixels / dm.density + 0.5f), (int) (dm.heightPixels / dm.density + 0.5f) };
	}

	public static int dip2px(Context context, float dip) {
		// For example, 3.3 dip at density 2.0 gives 6.6 + 0.5 = 7.1, which truncates to 7 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return getSizePx(context)[0];
	}

	public static int getScreenHeight(Context context) {
		return getSizePx(context)[1];
	}
}
