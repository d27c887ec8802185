/*
 * Wraps one goods JSON object and reads each field on every call; a missing price or number reads
 * as 0 through fastjson's primitive getters, while REC_ID can be null.
 */
package com.telbelio.app.module.mine.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * 购物车中的一条商品
 */
public class CartGoods {
	private JSONObject data;

	public CartGoods(JSONObject data) {
		this.data = data;
	}

	public Integer getRecId() {
		return data.getInteger("REC_ID");
	}

	public String getGoodsId() {
		return data.getString("GOODS_ID");
	}

	public String getGoodsName() {
		return data.getString("GOODS_NAME");
	}

	public float getGoodsPrice() {
		return data.getFloatValue("GOODS_PRICE");
	}

	public int getGoodsNumber() {
		return data.getIntValue("GOODS_NUMBER");
	}

	public String getImg() {
		return data.getString("IMG");
	}
}
