/*
 * Creates a pending order on the server from parameters the caller builds, then opens the order
 * confirmation screen for the returned order id. When a current car is set, its id and name are
 * added to the caller's own params map, so that map is changed. The callers in this code pass
 * goods, serviceId or mileage.
 */
package com.telbelio.app.module.shop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;

import java.util.Map;

/**
 * 生成待确认订单（商品 goods、保养项目 itemIdList 或里程 mileage，可带服务店 serviceId），成功后进入确认订单
 */
public class OrderCreator {

	public static void create(final Activity act, Map<String, String> params) {
		// With no car set, the request is sent without carId and carName.
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car != null) {
			params.put("carId", car.getCuid());
			// The car name is the brand and the type joined by one space.
			params.put("carName", car.getBrandName() + " " + car.getTypeName());
		}
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/createOrder.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		// The order is created by POST, and the reply comes back on this Handler.
		HttpUtils.post(act, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
				if (jo.getBooleanValue("success")) {
					// The confirmation screen gets a JSON string holding only orderId under the
					// "data" key. It is started for result with its own request code, so the
					// activity passed in receives its result.
					JSONObject data = new JSONObject();
					data.put("orderId", jo.getString("result"));
					Bundle bundle = new Bundle();
					bundle.putString("data", data.toJSONString());
					ActivityHelper.toActForResult(act, ShopOrderFormAct.class, bundle, ShopOrderFormAct.REQUEST_CODE);
				} else {
					Toast.makeText(act, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
