package com.telbelio.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.gps.OnLocationChangeListener;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.app.db.CityDB;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device's location through Android's LocationManager, with the city from the Geocoder.
 */
public class LocationMgr extends BaseMgr {
	private static final long TIMEOUT = 30000;

	private LocationInfo lastLocationInfo;

	public LocationMgr(Context context) {
		super(context);
	}

	/**
	 * The last known location, or null when none has been found or picked yet.
	 */
	public LocationInfo getLastLocationInfo() {
		return lastLocationInfo;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		lastLocationInfo = locationInfo;
	}

	/**
	 * A city the user picked: it replaces the city of the last location, whose coordinates stay.
	 */
	public void updateLocationInfo(LocationInfo locationInfo) {
		if (lastLocationInfo == null) {
			lastLocationInfo = locationInfo;
		} else {
			lastLocationInfo.setCityCode(locationInfo.getCityCode());
			lastLocationInfo.setCityName(locationInfo.getCityName());
			lastLocationInfo.setUpdateTime(locationInfo.getUpdateTime());
		}
	}

	/**
	 * Locates the device, keeps the result as the last location and hands it to the listener
	 * (null on failure).
	 */
	public void updateLocationInfo(OnLocationChangeListener listener) {
		locate(listener, true);
	}

	/**
	 * Locates the device for the listener only (null on failure); the last location stays.
	 */
	public void getCurLocationInfo(OnLocationChangeListener listener) {
		locate(listener, false);
	}

	public void updataLocation() {
		locate(null, true);
	}

	@SuppressLint("MissingPermission")
	private void locate(final OnLocationChangeListener listener, final boolean keep) {
		final Handler main = new Handler(Looper.getMainLooper());
		final LocationManager lm = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
		final boolean[] done = new boolean[1];
		final LocationListener locationListener = new LocationListener() {
			public void onLocationChanged(final Location location) {
				if (done[0]) {
					return;
				}
				done[0] = true;
				lm.removeUpdates(this);
				// The Geocoder may go to the network, so it runs off the main thread.
				new Thread(new Runnable() {
					public void run() {
						final LocationInfo info = toLocationInfo(location);
						main.post(new Runnable() {
							public void run() {
								if (keep) {
									lastLocationInfo = info;
								}
								if (listener != null) {
									listener.locationChanged(info);
								}
							}
						});
					}
				}).start();
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		try {
			String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
					: LocationManager.GPS_PROVIDER;
			if (!lm.isProviderEnabled(provider)) {
				throw new IllegalStateException("location is off");
			}
			lm.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
		} catch (Exception e) {
			// location off or not permitted
			e.printStackTrace();
			if (listener != null) {
				listener.locationChanged(null);
			}
			return;
		}
		main.postDelayed(new Runnable() {
			public void run() {
				if (!done[0]) {
					done[0] = true;
					lm.removeUpdates(locationListener);
					if (listener != null) {
						listener.locationChanged(null);
					}
				}
			}
		}, TIMEOUT);
	}

	private LocationInfo toLocationInfo(Location location) {
		LocationInfo info = new LocationInfo();
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		info.setUpdateTime(new Date());
		try {
			List<Address> addresses = new Geocoder(myContext, Locale.CHINA).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				info.setCityName(address.getLocality());
				info.setCityCode(getCityCode(address.getLocality()));
				if (address.getMaxAddressLineIndex() >= 0) {
					info.setAddress(address.getAddressLine(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The app's id of a city, found by name (with or without "市") in the city list.
	 */
	private String getCityCode(String cityName) {
		if (cityName == null) {
			return null;
		}
		for (JSONObject city : CityDB.getInstance().getCities(myContext)) {
			String label = city.getString("LABEL_CN");
			if (label != null && label.replace("市", "").equals(cityName.replace("市", ""))) {
				return city.getString("CUID");
			}
		}
		return null;
	}
}
