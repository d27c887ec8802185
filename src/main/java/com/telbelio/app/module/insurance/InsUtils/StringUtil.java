/*
 * Produces random and time-based numbers for use as ids.
 */
package com.telbelio.app.module.insurance.InsUtils;

import java.util.Random;

public class StringUtil {
	
	public static String generateString(int length) {
		StringBuffer sb = new StringBuffer(); // 定义变长字符串
		Random random = new Random();
		// The result is the decimal form of a number from 0 to 99999999, so it has one to eight
		// digits with no leading zeros, e.g. 4207 gives "4207".
		sb.append(random.nextInt(100000000)); // 追加一个小于100000000的随机数
		return sb.toString();
	}
	
	public static int generateStringByTime(){
		// Milliseconds divided by ten, then narrowed to int, which keeps only the low 32 bits and
		// can give a negative value.
		return (int)(System.currentTimeMillis()/10);
	}
}
