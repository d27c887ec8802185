package com.telbelio.app.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.DownLoadAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.util.UrlUtils;
import com.telbelio.app.view.dialog.MyDialog;

import java.io.File;

/**
 * Offers a newer version from the server ({VERSION_CODE, VERSION_NAME, URL, CONTENT}) and
 * downloads it in DownLoadAct.
 */
public class UpdateMgr extends BaseMgr {
	private static final String SHARESTORE_INSTALL = "sharestore_update_install";

	private static UpdateMgr updateMgr;

	private DialogReq dialogReq;

	private UpdateMgr(Context context) {
		super(context);
	}

	public static UpdateMgr getInstance(Context context) {
		if (updateMgr == null) {
			updateMgr = new UpdateMgr(context.getApplicationContext());
		}
		return updateMgr;
	}

	/**
	 * Removes the installer of an earlier update, then asks the user to update when the version is
	 * newer than this app. The dialog shows over the screen on top, else over the given one.
	 * 
	 * @return whether the update was offered
	 */
	public boolean update(Activity activity, final JSONObject version) {
		removeInstalled();
		if (version == null || version.getIntValue("VERSION_CODE") <= getVersionCode()) {
			return false;
		}
		Activity act = ActivityMgr.getInstance().currentActivity();
		final Activity showAct = act != null ? act : activity;
		if (showAct == null) {
			return false;
		}
		MyDialog dialog = new MyDialog(showAct);
		dialog.setTitle("发现新版本 " + version.getString("VERSION_NAME"));
		dialog.setBody(version.getString("CONTENT"));
		dialog.setLeftButtonText("下次再说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogReq.dismiss();
			}
		});
		dialog.setRightButtonText("马上更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogReq.dismiss();
				Bundle bundle = new Bundle();
				// a relative URL is under the image server
				bundle.putString("url", UrlUtils.getImgUrl(version.getString("URL")));
				bundle.putString("fileName", MainApp.getCLWPath() + "update_" + version.getIntValue("VERSION_CODE") + ".apk");
				ActivityHelper.toAct(showAct, DownLoadAct.class, bundle);
			}
		});
		dialogReq = new DialogReq(dialog);
		DialogUtils.showDialog(showAct, dialogReq);
		return true;
	}

	/**
	 * Remembers the installer handed to the system, so the next start removes it.
	 */
	public void saveIsInstall(Context context, String fileName) {
		SpUtils.putString(context, SHARESTORE_INSTALL, fileName);
	}

	private void removeInstalled() {
		String fileName = SpUtils.getString(myContext, SHARESTORE_INSTALL);
		if (fileName != null) {
			new File(fileName).delete();
			SpUtils.putString(myContext, SHARESTORE_INSTALL, null);
		}
	}

	private int getVersionCode() {
		try {
			return myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
