/*
 * Builds a DeviceInfo from a phone id, the Build constants and the screen's pixel size taken from
 * the context's display metrics.
 */
package com.telbelio.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.pojo.DeviceInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * The device's id, model, system version and screen size.
 */
public class DeviceMgr extends BaseMgr {

	public DeviceMgr(Context context) {
		super(context);
	}

	public DeviceInfo getDeviceInfo() {
		DeviceInfo di = new DeviceInfo();
		di.setImei(getImei());
		di.setModel(Build.MODEL);
		di.setRelease(Build.VERSION.RELEASE);
		di.setManufacturer(Build.MANUFACTURER);
		DisplayMetrics dm = myContext.getResources().getDisplayMetrics();
		di.setWidthPixles(dm.widthPixels);
		di.setHeigthPixles(dm.heightPixels);
		return di;
	}

	/**
	 * The IMEI; where the system withholds it, the Android id.
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	private String getImei() {
		String imei = null;
		try {
			// getDeviceId may throw, for example without the phone permission, or may return null;
			// either way the blank check below decides what happens next.
			imei = ((TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Blank covers null, empty and whitespace-only values, so each of these falls back to
		// ANDROID_ID.
		if (StringUtils.isBlank(imei)) {
			imei = Settings.Secure.getString(myContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
