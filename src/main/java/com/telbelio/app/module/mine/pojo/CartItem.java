/*
 * Turns one cart group from JSON into a car, an optional station and its goods, and later holds
 * the station and service cost chosen for it. getAmount totals the goods at call time, so it
 * reflects station or cost changes at once.
 */
package com.telbelio.app.module.mine.pojo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.module.station.pojo.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中一辆车的商品，连同为它选的服务站和服务项目
 */
public class CartItem {
	private CarInfo car = new CarInfo();
	private StationInfo station;
	private List<CartGoods> cartList = new ArrayList<CartGoods>();
	private List<JSONObject> serviceItems;
	private float serviceCost;

	/**
	 * group: {CAR:{CAR_ID, BRAND_NAME, TYPE_NAME, CAR_NAME, IMG}, STATION:{...}|null, GOODS:[...]}
	 */
	public CartItem(JSONObject group) {
		JSONObject c = group.getJSONObject("CAR");
		car.setCuid(c.getString("CAR_ID"));
		car.setBrandName(c.getString("BRAND_NAME"));
		car.setTypeName(c.getString("TYPE_NAME"));
		car.setLabelCn(c.getString("CAR_NAME"));
		car.setImg(c.getString("IMG"));
		// STATION may be absent or null, and the station then stays null until setStation is
		// called.
		if (group.getJSONObject("STATION") != null) {
			station = new StationInfo(group.getJSONObject("STATION"));
		}
		JSONArray goods = group.getJSONArray("GOODS");
		// GOODS must be present; an empty array leaves the list empty.
		for (int i = 0; i < goods.size(); i++) {
			cartList.add(new CartGoods(goods.getJSONObject(i)));
		}
	}

	public CarInfo getCar() {
		return car;
	}

	public List<CartGoods> getCartList() {
		return cartList;
	}

	public StationInfo getStation() {
		return station;
	}

	public void setStation(StationInfo station) {
		this.station = station;
	}

	public void setServiceItems(List<JSONObject> serviceItems) {
		this.serviceItems = serviceItems;
	}

	public float getServiceCost() {
		return serviceCost;
	}

	public void setServiceCost(float serviceCost) {
		this.serviceCost = serviceCost;
	}

	/**
	 * 商品金额加上服务费
	 */
	public float getAmount() {
		float amount = serviceCost;
		for (CartGoods g : cartList) {
			// Example: a service cost of 20 with 2 × 15.5 and 1 × 9 gives 20 + 31 + 9 = 60.
			amount += g.getGoodsPrice() * g.getGoodsNumber();
		}
		return amount;
	}
}
