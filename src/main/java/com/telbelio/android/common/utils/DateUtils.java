package com.telbelio.android.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String getFormatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * @return the time as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDate(long millis) {
		return getFormatDateTime(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * @return the parsed date, or null when the text does not match the pattern
	 */
	public static Date getDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
