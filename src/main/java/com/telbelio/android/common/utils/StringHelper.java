package com.telbelio.android.common.utils;

public class StringHelper {

	/**
	 * @return true for an integer: digits with an optional leading minus
	 */
	public static boolean isNumber(String text) {
		return text != null && text.matches("-?\\d+");
	}
}
