// Stand-in for the Alipay SDK's PayTask: no Alipay app here, so every payment ends unpaid
// (resultStatus 6001) unless a test's own call has set paid. A paid answer first reports the payment
// to the notify_url of the payInfo, as Alipay's notification to the merchant's server would.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Only a test sets this; it applies to the next payments until reset. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	public String pay(String payInfo) {
		if (!paid) {
			return "resultStatus={6001};memo={用户取消支付};result={}";
		}
		Matcher notifyUrl = Pattern.compile("notify_url=\"([^\"]+)\"").matcher(payInfo);
		try {
			if (notifyUrl.find()) {
				new URL(notifyUrl.group(1) + "&trade_status=TRADE_SUCCESS").openStream().close();
			}
		} catch (IOException e) {
			// a notification that does not arrive leaves the order unpaid at the server
		}
		return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
	}
}
