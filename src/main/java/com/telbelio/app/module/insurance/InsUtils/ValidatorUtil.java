/*
 * Static checks for mobile and ID card numbers, using regular expressions, a strict calendar parse
 * of the embedded birth date and, for 18 digits, the weighted check digit.
 */
package com.telbelio.app.module.insurance.InsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 手机号码与身份证号码校验
 */
public class ValidatorUtil {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	/**
	 * 11 位手机号码：1 开头，第二位 3-9。
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 居民身份证号码：15 位（6 位地区码、yyMMdd 生日、3 位顺序码），或 18 位（yyyyMMdd 生日，末位为
	 * GB 11643 校验码，可为 X）。生日须是真实日期。
	 */
	public static boolean isIDCard(String id) {
		if (id == null) {
			return false;
		}
		id = id.toUpperCase();
		if (id.matches("[1-9]\\d{14}")) {
			// 15-digit numbers carry a two-digit year, so "19" is prefixed; they have no check
			// digit.
			return isDate("19" + id.substring(6, 12));
		}
		if (!id.matches("[1-9]\\d{16}[\\dX]") || !isDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits, mod 11, indexes ID_CHECK_CODES; remainder 2
		// requires a final X.
		return ID_CHECK_CODES.charAt(sum % 11) == id.charAt(17);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible days such as February 30, and later dates fail the
		// comparison with now.
		format.setLenient(false);
		try {
			return format.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
