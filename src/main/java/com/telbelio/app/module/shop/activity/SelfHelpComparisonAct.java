/*
 * A price comparison screen that needs a car. With none set it shows a toast and finishes at once.
 * When a service station choice comes back, it creates an order through OrderCreator from the
 * station's SERVICE_ID and the car's total mileage, with no goods list.
 */
package com.telbelio.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.shop.OrderCreator;
import com.telbelio.app.module.shop.view.SelfHelpComparisonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 价格对比：选定服务店后按当前里程的推荐项目生成订单
 */
public class SelfHelpComparisonAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("价格对比");
		if (MainApp.getCarMgr().getCarInfo() == null) {
			Toast.makeText(this, "还未设定车型！", Toast.LENGTH_LONG).show();
			finish();
			// Returning after finish keeps the content view from being built without a car.
			return;
		}
		setContentView(new SelfHelpComparisonView(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result where both the request code and the result code are 12 is handled, and all
		// others are ignored.
		if (requestCode == 12 && resultCode == 12) {
			JSONObject station = JSONObject.parseObject(data.getStringExtra("station"));
			CarInfo car = MainApp.getCarMgr().getCarInfo();
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceId", station.getString("SERVICE_ID"));
			// The car is read again here, and its total mileage is sent as decimal text.
			params.put("mileage", car.getAllKm() + "");
			OrderCreator.create(this, params);
		}
	}
}
