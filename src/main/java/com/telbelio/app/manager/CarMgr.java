/*
 * Keeps the selected car and the user's car list, each cached in a field and persisted as a JSON
 * string in shared storage. setCarInfo and getCarInfo save and reload the single car.
 * setJSONCarInfo builds that car from a server record with upper-case keys. setCarInfos stores the
 * raw JSON array and maps each element to a CarInfo. getCarInfos rebuilds that same list from
 * storage when the field is empty, so the two field mappings must be kept in step.
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.CarInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CarMgr extends BaseMgr {
	public final String SHARESTORE_CAR = "sharestore_car";
	public final String SHARESTORE_CARS = "sharestore_cars";
	public final String SHARESTORE_CAR_MILE = "sharestore_car_mile";
	
	private CarInfo carInfo;
	private List<CarInfo> carInfos;
	
	public CarMgr(Context context) {
		super(context);
	}
	
	public void setCarInfo(CarInfo carInfo) {
		this.carInfo = carInfo;
		SpUtils.putString(myContext, SHARESTORE_CAR, JSONObject.toJSONString(carInfo, SerializerFeature.UseISO8601DateFormat));
	}
	
	/**
	 * cars must not be null, since cars.size() is called on it. The raw array is saved first so
	 * that getCarInfos can rebuild the list on a later run, when the field starts out null.
	 */
	public void setCarInfos(JSONArray cars) {
		SpUtils.putString(myContext, SHARESTORE_CARS, JSONArray.toJSONString(cars));
		List<CarInfo> carInfos = new ArrayList<CarInfo>();
		for (int i = 0; i < cars.size(); i++) {
			JSONObject obj = cars.getJSONObject(i);
			// CAR_ID becomes the cuid, while the record's CUID value goes into id.
			String carId = obj.getString("CAR_ID");
			
			CarInfo carInfo = new CarInfo();
			carInfo.setBrandName(obj.getString("BRAND_NAME"));
			carInfo.setBrandImg(obj.getString("BRAND_LOGO"));
			carInfo.setTypeName(obj.getString("TYPE_NAME"));
			carInfo.setCuid(carId);
			carInfo.setLabelCn(obj.getString("CAR_NAME"));
			carInfo.setImg(obj.getString("IMG"));
			// getIntValue yields 0 for a missing numeric field, so absent counts read as 0 km or 0
			// months.
			carInfo.setCylinderCount(obj.getIntValue("CYLINDER_COUNT"));
			carInfo.setFirstMaintenanceKm(obj.getIntValue("FIRST_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceKm(obj.getIntValue("PERIOD_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceMonth(obj.getIntValue("PERIOD_MAINTENANCE_MONTH"));
			carInfo.setId(obj.getString("CUID"));
			carInfo.setAllKm(obj.getIntValue("CURR_KM"));
			carInfo.setKmPerDay(obj.getIntValue("DAY_KM"));
			carInfo.setPurchaseDate(obj.getString("PURCHASE_DATE"));
			
			carInfos.add(carInfo);
		}
		this.carInfos = carInfos;
	}
	
	public void setJSONCarInfo(JSONObject car) {
		// A missing or zero CAR_ID (0 from getIntValue) skips the update and keeps the previous
		// car.
		if (car != null&&car.getIntValue("CAR_ID")!=0) {
			CarInfo carInfo = new CarInfo();;
			carInfo.setBrandImg(car.getString("BRAND_LOGO"));
			carInfo.setBrandName(car.getString("BRAND_NAME"));
			carInfo.setTypeName(car.getString("TYPE_NAME"));
			carInfo.setLabelCn(car.getString("CAR_NAME"));
			// The single-car record reads its image from CAR_IMG, whereas list entries read IMG.
			carInfo.setImg(car.getString("CAR_IMG"));
			carInfo.setCuid(car.getString("CAR_ID"));
			carInfo.setCylinderCount(car.getIntValue("CYLINDER_COUNT"));
			carInfo.setFirstMaintenanceKm(car.getIntValue("FIRST_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceKm(car.getIntValue("PERIOD_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceMonth(car.getIntValue("PERIOD_MAINTENANCE_MONTH"));
			carInfo.setId(car.getString("CUID"));
			carInfo.setAllKm(car.getIntValue("CURR_KM"));
			carInfo.setKmPerDay(car.getIntValue("DAY_KM"));
			carInfo.setPurchaseDate(car.getString("PURCHASE_DATE"));
			
			setCarInfo(carInfo);
		}
	}
	
	public CarInfo getCarInfo() {
		CarInfo carInfo = this.carInfo;
		// A parsed result is not written back to the field, so storage is parsed again on each
		// call until setCarInfo runs. Blank or bad JSON yields null.
		if (carInfo == null){
			String carStr = SpUtils.getString(myContext, SHARESTORE_CAR);
			if (StringUtils.isNotBlank(carStr)){
				try {
					carInfo = JSONObject.parseObject(carStr, CarInfo.class);
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return carInfo;
	}
	
	public void sysInforToCarInfos(CarInfo carInfo){
		
	}
	
	/**
	 * The list built here is cached even when it is empty. After the first call, storage is not
	 * read again unless setCarInfos replaces the field.
	 */
	public List<CarInfo> getCarInfos(){
		List<CarInfo> carInfos = this.carInfos;
		if (carInfos == null){
			carInfos = new ArrayList<CarInfo>();
			String carsStr = SpUtils.getString(myContext, SHARESTORE_CARS);
			JSONArray cars = JSONArray.parseArray(carsStr);
			// If the stored string does not parse to an array, the result is an empty list.
			if (cars != null) {
				for (int i = 0; i < cars.size(); i++) {
					JSONObject obj = cars.getJSONObject(i);
					String carId = obj.getString("CAR_ID");
					
					CarInfo carInfo = new CarInfo();
					carInfo.setBrandName(obj.getString("BRAND_NAME"));
					carInfo.setBrandImg(obj.getString("BRAND_LOGO"));
					carInfo.setTypeName(obj.getString("TYPE_NAME"));
					carInfo.setCuid(carId);
					carInfo.setLabelCn(obj.getString("CAR_NAME"));
					carInfo.setImg(obj.getString("IMG"));
					carInfo.setCylinderCount(obj.getIntValue("CYLINDER_COUNT"));
					carInfo.setFirstMaintenanceKm(obj.getIntValue("FIRST_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceKm(obj.getIntValue("PERIOD_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceMonth(obj.getIntValue("PERIOD_MAINTENANCE_MONTH"));
					carInfo.setId(obj.getString("CUID"));
					carInfo.setAllKm(obj.getIntValue("CURR_KM"));
					carInfo.setKmPerDay(obj.getIntValue("DAY_KM"));
					carInfo.setPurchaseDate(obj.getString("PURCHASE_DATE"));
					
					carInfos.add(carInfo);
				}
			}
			this.carInfos = carInfos;
		}
		return carInfos;
	}
	
	public String getCarName(){
		CarInfo carInfo = getCarInfo();
		String name = "";
		if (carInfo != null){
			// For brand "A", type "B" and name "C" the result is "A B C". A null part appears as
			// "null". With no current car the result is "".
			name = carInfo.getBrandName() + " " + carInfo.getTypeName() + " " + carInfo.getCarName();
		}
		return name;
	}
}
