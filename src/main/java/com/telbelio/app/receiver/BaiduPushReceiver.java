/*
 * Each callback builds its own BaiduMgr, so the receiver keeps no state between calls. Only a
 * successful bind is stored.
 */
package com.telbelio.app.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.telbelio.app.manager.BaiduMgr;

/**
 * Receives the push service's bind result, messages and notification clicks and hands them to
 * BaiduMgr.
 */
public class BaiduPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// errorCode 0 means bound
		if (errorCode == 0) {
			// The application context is passed, so the manager does not hold the receiver's
			// short-lived context.
			new BaiduMgr(context.getApplicationContext()).setBindInfo(appid, userId, channelId, requestId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		new BaiduMgr(context.getApplicationContext()).onMessage(context, message, customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		// The title and description are dropped; only the custom content string is passed on.
		new BaiduMgr(context.getApplicationContext()).onNotificationClicked(context, customContentString);
	}
}
