/*
 * Holds one receiver's address, consignee, mobile, province, city and district as plain strings;
 * fastjson writes it through the annotated getters.
 */
package com.telbelio.app.module.insurance.pojo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 保单收件人（本人地址或推荐门店），以 JSON 作为 receiverInfo 提交。键名为大写（ADDRESS 等），与收到的
 * 地址数据一致；fastjson 由 getADDRESS 推出的键名是 aDDRESS，故每个 getter 标明键名。
 */
public class InsReceiverInfo {
	private String ADDRESS;
	private String CONSIGNEE;
	private String MOBILE;
	private String CITY;
	private String DISTRICT;
	private String PROVINCE;

	@JSONField(name = "ADDRESS")
	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String address) {
		ADDRESS = address;
	}

	@JSONField(name = "CONSIGNEE")
	public String getCONSIGNEE() {
		return CONSIGNEE;
	}

	public void setCONSIGNEE(String consignee) {
		CONSIGNEE = consignee;
	}

	@JSONField(name = "MOBILE")
	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mobile) {
		MOBILE = mobile;
	}

	@JSONField(name = "CITY")
	public String getCITY() {
		return CITY;
	}

	public void setCITY(String city) {
		CITY = city;
	}

	@JSONField(name = "DISTRICT")
	public String getDISTRICT() {
		return DISTRICT;
	}

	public void setDISTRICT(String district) {
		DISTRICT = district;
	}

	@JSONField(name = "PROVINCE")
	public String getPROVINCE() {
		return PROVINCE;
	}

	public void setPROVINCE(String province) {
		PROVINCE = province;
	}
}
