/*
 * Plain holder for one place: city name and code, address, coordinates and a time.
 * OnLocationChangeListener receives it, or null on failure.
 */
package com.telbelio.android.common.pojo;

import java.util.Date;

public class LocationInfo {

	private String cityName;

	private String cityCode;

	private String address;

	/**
	 * Boxed so that an unset coordinate stays null rather than 0.
	 */
	private Double latitude;

	private Double longitude;

	/**
	 * The getter returns this same Date object, so changing it changes the stored time.
	 */
	private Date updateTime;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
