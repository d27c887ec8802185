/*
 * Serializable holder for one insurance goods entry. It keeps a buy rate, text fields describing
 * the insurance, string flags named isRetreat and mustBuy, and a list of InsGoodsValue options.
 * Its getters and setters only read and write the fields, with no checks or defaults.
 */
package com.telbelio.app.module.insurance.pojo;

import java.io.Serializable;
import java.util.List;

public class InsGoodsInfo implements Serializable{
	
	/**
	 * A primitive int, so it reads 0 until set, while every String field reads null until set.
	 */
	private int buyrate;
	private String goodsRemark;
	private String insuranceClass;
	private String insuranceId;
	private String insuranceName;
	private String insuranceType;
	private String isRetreat;
	private String mustBuy;
	/**
	 * Held by reference: setValues stores the caller's list and getValues hands back that same
	 * list, so changes made through either are seen here. It is null until set.
	 */
	private List<InsGoodsValue> values;
	public int getBuyrate() {
		return buyrate;
	}
	public void setBuyrate(int buyrate) {
		this.buyrate = buyrate;
	}
	public String getGoodsRemark() {
		return goodsRemark;
	}
	public void setGoodsRemark(String goodsRemark) {
		this.goodsRemark = goodsRemark;
	}
	public String getInsuranceClass() {
		return insuranceClass;
	}
	public void setInsuranceClass(String insuranceClass) {
		this.insuranceClass = insuranceClass;
	}
	public String getInsuranceId() {
		return insuranceId;
	}
	public void setInsuranceId(String insuranceId) {
		this.insuranceId = insuranceId;
	}
	public String getInsuranceName() {
		return insuranceName;
	}
	public void setInsuranceName(String insuranceName) {
		this.insuranceName = insuranceName;
	}
	public String getInsuranceType() {
		return insuranceType;
	}
	public void setInsuranceType(String insuranceType) {
		this.insuranceType = insuranceType;
	}
	public String getIsRetreat() {
		return isRetreat;
	}
	public void setIsRetreat(String isRetreat) {
		this.isRetreat = isRetreat;
	}
	public String getMustBuy() {
		return mustBuy;
	}
	public void setMustBuy(String mustBuy) {
		this.mustBuy = mustBuy;
	}
	public List<InsGoodsValue> getValues() {
		return values;
	}
	public void setValues(List<InsGoodsValue> values) {
		this.values = values;
	}
	
	
}
