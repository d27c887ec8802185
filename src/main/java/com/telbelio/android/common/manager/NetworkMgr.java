/*
 * Reports whether the active network is connected, and whether it is Wi-Fi, for a context that may
 * be null.
 */
package com.telbelio.android.common.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMgr {

	private static NetworkInfo activeNetwork(Context context) {
		// A fragment not yet attached hands in no context: no network is known then.
		ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Both checks read the same active network, so Wi-Fi is true only when that network is
		// connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
