/*
 * Parses a raw payment result string made of key={value} pairs joined by "};" into three fields.
 * Unknown keys are ignored. A field missing from the string stays null, and all three stay null
 * when raw is null.
 */
package com.telbelio.app.module.pay;

/**
 * 支付宝同步返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		// The split removes the closing brace from every part but the last, and the check below
		// strips it from the last. For example, "resultStatus={9000};memo={}" splits into
		// "resultStatus={9000" and "memo={}", giving "9000" and "".
		for (String part : raw.split("\\};")) {
			// A part without "={" has no key and is skipped.
			int i = part.indexOf("={");
			if (i < 0) {
				continue;
			}
			String key = part.substring(0, i).trim();
			String value = part.substring(i + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			} else if ("memo".equals(key)) {
				memo = value;
			}
		}
	}

	/** "9000" 为支付成功 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
