/*
 * Checks whether the GPS provider is on and, when it is off, asks with a yes/no dialog before
 * opening the system location settings.
 */
package com.telbelio.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.telbelio.android.common.manager.ActivityMgr;

/**
 * GPS工具
 */
public class GPSUtil {

	/** GPS未开启时询问用户，确认后打开系统定位设置 */
	public static void askOpenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Returns at once when GPS is enabled, so no dialog appears.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		// A dialog needs an Activity window, so a context that is not an Activity falls back to
		// ActivityMgr's currentActivity().
		final Activity activity = context instanceof Activity ? (Activity) context : ActivityMgr.getInstance().currentActivity();
		// "否" has a null listener and only closes the dialog; "是" opens the system location
		// settings screen.
		new AlertDialog.Builder(activity).setTitle("GPS未开启，是否去设置打开？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("否", null).show();
	}
}
