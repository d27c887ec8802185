/*
 * Serializable holder for one value option of an insurance goods entry, as kept in InsGoodsInfo's
 * values list, with plain getters and setters.
 */
package com.telbelio.app.module.insurance.pojo;

import java.io.Serializable;

public class InsGoodsValue  implements Serializable{
	/**
	 * Declared int here, while InsGoodsInfo keeps insuranceId as a String, so matching the two
	 * needs a conversion.
	 */
	private int insuranceId;
	private int insuranceValue;
	private int insurancevalueId;
	private String units;
	public int getInsuranceId() {
		return insuranceId;
	}
	public void setInsuranceId(int insuranceId) {
		this.insuranceId = insuranceId;
	}
	public int getInsuranceValue() {
		return insuranceValue;
	}
	public void setInsuranceValue(int insuranceValue) {
		this.insuranceValue = insuranceValue;
	}
	public int getInsurancevalueId() {
		return insurancevalueId;
	}
	public void setInsurancevalueId(int insurancevalueId) {
		this.insurancevalueId = insurancevalueId;
	} 
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	
}
