/*
 * Plain mutable holder of one delivery address, with a getter and setter for each field and no
 * checks or logic.
 */
package com.telbelio.app.common;

/**
 * A delivery address, kept by AddressMgr as JSON.
 */
public class AddressInfo {

	/**
	 * An int, so it reads 0 until it is set.
	 */
	private int addressId;

	private String consignee;

	private String mobile;

	/**
	 * The province, city and district ids are strings and stay null until they are set.
	 */
	private String provinceId;

	private String cityId;

	private String districtId;

	private String address;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
