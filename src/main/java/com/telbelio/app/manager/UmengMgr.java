/*
 * Wraps Umeng analytics: init sets the app key from EnvMgr and uses the app id as the channel, and
 * the other methods forward activity resume and pause, and page start and end for one fixed page
 * name, "MainScreen".
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.app.common.MainApp;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class UmengMgr extends BaseMgr {

	public UmengMgr(Context context) {
		super(context);
	}

	public void init() {
		String appkey = EnvMgr.getUmengKey();
		AnalyticsConfig.setAppkey(appkey);
		AnalyticsConfig.setChannel(MainApp.appId);
	}

	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public void onPageStart() {
		MobclickAgent.onPageStart("MainScreen");
	}

	public void onPageEnd() {
		MobclickAgent.onPageEnd("MainScreen");
	}
}
