/*
 * Shows one goods item and lets the user add it to the cart or buy it at once. onCreate reads the
 * goods id from the "data" extra and requests the details. One handler serves both the detail load
 * and the cart add, and the request's what code tells them apart. Buying skips the cart and sends
 * a one-item goods list to OrderCreator.
 */
package com.telbelio.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.OrderCreator;
import com.telbelio.app.util.UrlUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情：加入购物车、立即购买
 */
public class GoodsDetailAct extends BaseActionBarReturnAct implements View.OnClickListener {
	/**
	 * These what codes tell the two kinds of reply apart on the shared handler.
	 */
	private static final int WHAT_INIT = 1;
	private static final int WHAT_CART = 2;

	private String goodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("商品详情");
		setContentView(R.layout.goods_detail_act);
		// data: the goods row, its id under "cuid"
		goodsId = JSONObject.parseObject(getIntent().getStringExtra("data")).getString("cuid");
		findViewById(R.id.goods_detail_cart).setOnClickListener(this);
		findViewById(R.id.goods_detail_buy).setOnClickListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsId", goodsId);
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/GoodsAction/goodsDetail.do", params);
		req.setWhat(WHAT_INIT);
		req.setShowMask(true);
		// The handler field is set during construction, before onCreate runs, so it is never null
		// here.
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			// Failure is checked before the what code, so an error from either request shows the
			// server's msg.
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(GoodsDetailAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			} else if (msg.what == WHAT_INIT) {
				// The detail reply fills the image, name, prices and brief from its result object.
				setGoods(jo.getJSONObject("result"));
			} else {
				Toast.makeText(GoodsDetailAct.this, "已加入购物车", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void setGoods(JSONObject goods) {
		ImageUtils.get(this, new ImageReq((ImageView) findViewById(R.id.goods_detail_img), UrlUtils.getImgUrl(goods.getString("IMG"))));
		DecimalFormat df = new DecimalFormat("￥0.00");
		((TextView) findViewById(R.id.goods_detail_name)).setText(goods.getString("GOODS_NAME"));
		((TextView) findViewById(R.id.goods_detail_price)).setText(df.format(goods.getDoubleValue("GOODS_PRICE")));
		TextView market = (TextView) findViewById(R.id.goods_detail_market_price);
		market.setText(df.format(goods.getDoubleValue("MARKET_PRICE")));
		// The market price is drawn struck through.
		market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) findViewById(R.id.goods_detail_brief)).setText(goods.getString("GOODS_BRIEF"));
	}

	@Override
	public void onClick(View v) {
		Map<String, String> params = new HashMap<String, String>();
		// The cart button always adds a quantity of 1, and it adds carId only when a car is set.
		if (v.getId() == R.id.goods_detail_cart) {
			params.put("goodsId", goodsId);
			params.put("number", "1");
			CarInfo car = MainApp.getCarMgr().getCarInfo();
			if (car != null) {
				params.put("carId", car.getCuid());
			}
			HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CartAction/addCart.do", params);
			req.setWhat(WHAT_CART);
			// Caching is turned off, so each tap reaches the server.
			req.setShouldCache(false);
			HttpUtils.post(this, req, handler);
		} else {
			// The only other view with this listener is the buy button.
			JSONObject goods = new JSONObject();
			goods.put("GOODS_ID", goodsId);
			goods.put("GOODS_NUMBER", 1);
			JSONArray list = new JSONArray();
			list.add(goods);
			params.put("goods", list.toJSONString());
			OrderCreator.create(this, params);
		}
	}
}
