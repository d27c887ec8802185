/*
 * Serializable holder for an owner and the car's details, all kept as strings, plus an insurance
 * type and buy class for that car. Every accessor only reads or writes its field, except
 * getInsurance_type, which turns a null into an empty string and stores it.
 */
package com.telbelio.app.module.insurance.pojo;

import java.io.Serializable;

public class OwerInfo implements Serializable {
    private String carBrand;//车辆品牌
    private String carId;
    private String owerId;
    private String owerName;
    private String owerMobilePhone;
    private String carEngine;
    private String carLisence;
    /**
     * Mileage and registration time are plain strings, so no parsing or range check happens here.
     */
    private String carMileage;
    private String carFrameNum;
    private String carRegTime;
    private String carName;
    /**
     * Read through getInsurance_type, this never comes back null, but the field itself stays null
     * until that getter is first called or a value is set.
     */
    private String insurance_type;
    private String buy_class;

    /**
     * Replaces null in the field itself, so the getter has a side effect: after one call the
     * stored value is "" even if setInsurance_type was never called. setInsurance_type(null)
     * brings null back until the next get.
     */
    public String getInsurance_type() {
        if (insurance_type == null) {
            insurance_type = "";
        }
        return insurance_type;
    }

    public void setInsurance_type(String insurance_type) {
        this.insurance_type = insurance_type;
    }

    /**
     * Unlike getInsurance_type, this returns null when nothing was set.
     */
    public String getBuy_class() {
        return buy_class;
    }

    public void setBuy_class(String buy_class) {
        this.buy_class = buy_class;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getOwerId() {
        return owerId;
    }

    public void setOwerId(String owerId) {
        this.owerId = owerId;
    }

    public String getOwerName() {
        return owerName;
    }

    public void setOwerName(String owerName) {
        this.owerName = owerName;
    }

    public String getOwerMobilePhone() {
        return owerMobilePhone;
    }

    public void setOwerMobilePhone(String owerMobilePhone) {
        this.owerMobilePhone = owerMobilePhone;
    }

    public String getCarEngine() {
        return carEngine;
    }

    public void setCarEngine(String carEngine) {
        this.carEngine = carEngine;
    }

    public String getCarLisence() {
        return carLisence;
    }

    public void setCarLisence(String carLisence) {
        this.carLisence = carLisence;
    }

    public String getCarMileage() {
        return carMileage;
    }

    public void setCarMileage(String carMileage) {
        this.carMileage = carMileage;
    }

    public String getCarFrameNum() {
        return carFrameNum;
    }

    public void setCarFrameNum(String carFrameNum) {
        this.carFrameNum = carFrameNum;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarRegTime() {
        return carRegTime;
    }

    public void setCarRegTime(String carRegTime) {
        this.carRegTime = carRegTime;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }
}
