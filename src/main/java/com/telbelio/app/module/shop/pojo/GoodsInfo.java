/*
 * Bean for one goods entry in an order; its property names match the JSON keys, so bean-based JSON
 * binding fills it through these setters. Prices are doubles, the service cost is a float, and the
 * sale count is kept as text.
 */
package com.telbelio.app.module.shop.pojo;

/**
 * 订单中的商品，属性名即 JSON 键（goodsId, image, name, price, origPrice, serviceItemId,
 * serviceItemName, serviceItemCost, saleNum）
 */
public class GoodsInfo {
	private String goodsId;
	private String image;
	private String name;
	private double price;
	private double origPrice;
	/**
	 * A primitive int, so a missing service item reads as 0.
	 */
	private int serviceItemId;
	private String serviceItemName;
	/**
	 * A float, unlike the double prices, so mixing them in sums widens it to double.
	 */
	private float serviceItemCost;
	/**
	 * Kept as a string and shown as received, not used in arithmetic.
	 */
	private String saleNum;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOrigPrice() {
		return origPrice;
	}

	public void setOrigPrice(double origPrice) {
		this.origPrice = origPrice;
	}

	public int getServiceItemId() {
		return serviceItemId;
	}

	public void setServiceItemId(int serviceItemId) {
		this.serviceItemId = serviceItemId;
	}

	public String getServiceItemName() {
		return serviceItemName;
	}

	public void setServiceItemName(String serviceItemName) {
		this.serviceItemName = serviceItemName;
	}

	public float getServiceItemCost() {
		return serviceItemCost;
	}

	public void setServiceItemCost(float serviceItemCost) {
		this.serviceItemCost = serviceItemCost;
	}

	public String getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(String saleNum) {
		this.saleNum = saleNum;
	}
}
