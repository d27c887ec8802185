package com.telbelio.android.common.gps;

import com.telbelio.android.common.pojo.LocationInfo;

public interface OnLocationChangeListener {

	/**
	 * @param info the new location, or null when locating failed
	 */
	public void locationChanged(LocationInfo info);

}
