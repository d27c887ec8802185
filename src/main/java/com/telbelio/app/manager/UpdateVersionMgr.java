/*
 * Posts the installed versionCode to the version-check URL with caching off. The reply is handled
 * on the main thread, where the server's result object goes to UpdateMgr, which decides whether to
 * offer the update. The single instance holds the application context.
 */
package com.telbelio.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the newest version; UpdateMgr offers it when it is newer.
 */
public class UpdateVersionMgr extends BaseMgr {
	private static UpdateVersionMgr instance;

	private UpdateVersionMgr(Context context) {
		super(context);
	}

	public static UpdateVersionMgr getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateVersionMgr(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @param showLatest when the user asked: an app already up to date says so
	 */
	public void checkVersion(final boolean showLatest) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// When the package info cannot be read, the param is left out and the request still
			// goes.
			params.put("versionCode", myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpReq req = new HttpReq(URLMgr.getInstance().SYS_CHECKVERSIONNEW, params);
		// Caching is off so that each check sees the version the server holds now.
		req.setShouldCache(false);
		HttpUtils.post(myContext, req, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
				// A reply that cannot be parsed or that is not a success ends here quietly, with
				// no toast even when the user asked.
				if (jo == null || !jo.getBooleanValue("success")) {
					return;
				}
				boolean offered = UpdateMgr.getInstance(myContext).update(ActivityMgr.getInstance().currentActivity(),
						jo.getJSONObject("result"));
				// The update is also not offered when there is no screen to show the dialog on,
				// and a user-started check then says up to date as well.
				if (!offered && showLatest) {
					Toast.makeText(myContext, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
