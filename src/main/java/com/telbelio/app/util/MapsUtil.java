/*
 * Opens navigation to one point. It first builds a Baidu driving-route intent from lat and lng,
 * pinned to the Baidu package, and starts it if some activity resolves it. Otherwise it builds a
 * geo: intent that any map app may handle, and shows a toast when none does.
 */
package com.telbelio.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 导航到某点：装有百度地图时用百度坐标调起百度导航，否则用谷歌坐标（没有则用百度坐标）调起其它地图。
 */
public class MapsUtil {

	private final Context context;
	private final double lat, lng, latGoogle, lngGoogle;

	public MapsUtil(Context context, double lat, double lng, double latGoogle, double lngGoogle) {
		this.context = context;
		this.lat = lat;
		this.lng = lng;
		this.latGoogle = latGoogle;
		this.lngGoogle = lngGoogle;
	}

	public void onClick() {
		Intent baidu = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:"
				+ lat + "," + lng + "|name:目的地&mode=driving"));
		baidu.setPackage("com.baidu.BaiduMap");
		if (baidu.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(baidu);
			return;
		}
		// Google coordinates are used only when both are positive; a latGoogle of 0, or any
		// negative value, falls back to lat and lng.
		boolean google = latGoogle > 0 && lngGoogle > 0;
		double la = google ? latGoogle : lat, ln = google ? lngGoogle : lng;
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + la + "," + ln + "?q=" + la + "," + ln));
		if (geo.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(geo);
		} else {
			SystemUtils.showMsg(context, "未找到地图应用");
		}
	}
}
