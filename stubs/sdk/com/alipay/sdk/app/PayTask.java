// Stand-in for the Alipay SDK's PayTask: no Alipay app here, so every payment ends unpaid
// (resultStatus 6001) unless a test's own call has set paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Only a test sets this; it applies to the next payments until reset. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	public String pay(String payInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户取消支付};result={}";
	}
}
