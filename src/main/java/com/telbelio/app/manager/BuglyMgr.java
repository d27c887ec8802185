/*
 * Starts Bugly crash reporting with the app id from EnvMgr and MainApp.appId as the channel. Debug
 * mode is on in every environment except "online", compared ignoring case. If a user is logged in,
 * reports carry that user's id. Any failure is printed and otherwise ignored.
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.UserInfo;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly工具类
 */
public class BuglyMgr extends BaseMgr {
	
	public BuglyMgr(Context context) {
		super(context);
	}
	
	public void init() {
		try {
			String appId = EnvMgr.getBuglyAppid();
			boolean isDebug = !"online".equalsIgnoreCase(EnvMgr.ENV);
			
			Context context = myContext;
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
			strategy.setAppChannel(MainApp.appId);
			CrashReport.initCrashReport(context, appId, isDebug, strategy);
			
			UserInfo user = MainApp.getUserMgr().getUserInfo();
			if (user != null){
				CrashReport.setUserId(user.getUserId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
