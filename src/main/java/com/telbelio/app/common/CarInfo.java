/*
 * Plain mutable holder of one car of the user, with a getter and setter for each field. getCarName
 * is the only extra method and returns labelCn. No field is checked or computed.
 */
package com.telbelio.app.common;

/**
 * A car of the user, kept by CarMgr as JSON.
 */
public class CarInfo {

	/**
	 * Note that cuid and id hold crossed server fields, so match them by the notes on each, not by
	 * name.
	 */
	private String cuid; // server CAR_ID, the model

	private String id; // server CUID, the user's car

	private String brandName;

	private String brandImg;

	private String typeName;

	private String labelCn; // CAR_NAME

	private String img;

	/**
	 * The counts and kilometre fields are ints and read 0 when never set.
	 */
	private int cylinderCount;

	private int firstMaintenanceKm;

	private int periodMaintenanceKm;

	private int periodMaintenanceMonth;

	private int allKm; // CURR_KM

	private int kmPerDay; // DAY_KM

	/**
	 * Kept as a string; this class neither parses nor checks its format.
	 */
	private String purchaseDate;

	/**
	 * Gives the model id, not the id of the user's own car, which getId returns.
	 */
	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandImg() {
		return brandImg;
	}

	public void setBrandImg(String brandImg) {
		this.brandImg = brandImg;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getLabelCn() {
		return labelCn;
	}

	public void setLabelCn(String labelCn) {
		this.labelCn = labelCn;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getCylinderCount() {
		return cylinderCount;
	}

	public void setCylinderCount(int cylinderCount) {
		this.cylinderCount = cylinderCount;
	}

	public int getFirstMaintenanceKm() {
		return firstMaintenanceKm;
	}

	public void setFirstMaintenanceKm(int firstMaintenanceKm) {
		this.firstMaintenanceKm = firstMaintenanceKm;
	}

	public int getPeriodMaintenanceKm() {
		return periodMaintenanceKm;
	}

	public void setPeriodMaintenanceKm(int periodMaintenanceKm) {
		this.periodMaintenanceKm = periodMaintenanceKm;
	}

	public int getPeriodMaintenanceMonth() {
		return periodMaintenanceMonth;
	}

	public void setPeriodMaintenanceMonth(int periodMaintenanceMonth) {
		this.periodMaintenanceMonth = periodMaintenanceMonth;
	}

	public int getAllKm() {
		return allKm;
	}

	public void setAllKm(int allKm) {
		this.allKm = allKm;
	}

	public int getKmPerDay() {
		return kmPerDay;
	}

	public void setKmPerDay(int kmPerDay) {
		this.kmPerDay = kmPerDay;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	/**
	 * The car's name is the CAR_NAME kept as labelCn.
	 */
	public String getCarName() {
		// The same field as getLabelCn, so setLabelCn also changes the car's name.
		return labelCn;
	}
}
