/*
 * Plain holder of four strings and two ints, set and read through accessors with no checks.
 * Strings start as null and the ints as 0 until set.
 */
package com.telbelio.android.common.pojo;

public class DeviceInfo {

	private String imei;

	private String model;

	private String release;

	private String manufacturer;

	/**
	 * Only stored and returned here; no value range is enforced.
	 */
	private int widthPixles;

	private int heigthPixles;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public int getWidthPixles() {
		return widthPixles;
	}

	public void setWidthPixles(int widthPixles) {
		this.widthPixles = widthPixles;
	}

	public int getHeigthPixles() {
		return heigthPixles;
	}

	public void setHeigthPixles(int heigthPixles) {
		this.heigthPixles = heigthPixles;
	}
}
