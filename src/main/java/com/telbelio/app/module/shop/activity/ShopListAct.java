/*
 * Shows a maintenance package for the current car: a goods list, a service station panel and a
 * total. The maintainType and itemIdList extras tell the server which package to build. The
 * handler fills the goods, stores the goods and service amounts, and fills or hides the station
 * panel. The total counts the service amount only while a station is selected, and it is worked
 * out again on each station change. Buying sends every listed goods with its quantity and the
 * selected station id to OrderCreator.
 */
package com.telbelio.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.OrderCreator;
import com.telbelio.app.module.shop.adapter.GoodsAdapter;
import com.telbelio.app.module.shop.view.ShopListStationView;

import org.apache.commons.lang3.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 保养套餐：maintainType 1 小保养，2 大保养，0 为 itemIdList 所列项目；可选服务店后购买
 */
public class ShopListAct extends BaseActionBarReturnAct implements View.OnClickListener {

	private int maintainType;
	private ArrayList<Integer> itemIdList;
	private ShopListStationView stationView;
	private GoodsAdapter adapter;
	private TextView totalView;
	/**
	 * Both amounts come from the latest server reply and stay 0 until it arrives.
	 */
	private float goodsAmount, serviceAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maintainType = getIntent().getIntExtra("maintainType", 0);
		itemIdList = getIntent().getIntegerArrayListExtra("itemIdList");
		// Any type other than 1 or 2, including the default 0, gets the plan title.
		setTitle(maintainType == 2 ? "大保养" : maintainType == 1 ? "小保养" : "保养方案");
		setContentView(R.layout.shop_list_act);
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car == null) {
			Toast.makeText(this, "还未设定车型！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		stationView = (ShopListStationView) findViewById(R.id.shop_list_station);
		// Each selection change in the station panel works out the total again.
		stationView.selectCallback = new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				showTotal();
			}
		};
		stationView.findViewById(R.id.makeService).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.shop_list_goods);
		adapter = new GoodsAdapter(this, "SERVICE_ITEM_NAME");
		listView.setAdapter(adapter);
		TextView empty = (TextView) findViewById(R.id.shop_list_empty);
		empty.setText(MainApp.getStringMgr().get("ShopListView.zwspsp", "暂无适配商品在售！"));
		listView.setEmptyView(empty);
		totalView = (TextView) findViewById(R.id.shop_list_total);
		findViewById(R.id.shop_list_buy).setOnClickListener(this);

		Map<String, String> params = new HashMap<String, String>();
		LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
		// Location is sent only when one is known, as "longitude,latitude".
		if (locationInfo != null) {
			params.put("cityName", locationInfo.getCityName());
			params.put("locationInfo", locationInfo.getLongitude() + "," + locationInfo.getLatitude());
		}
		params.put("carId", car.getCuid());
		params.put("type", maintainType + "");
		if (itemIdList != null) {
			// The ids are joined by commas, so [3, 7] is sent as "3,7".
			params.put("itemIdList", StringUtils.join(itemIdList, ","));
		}
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SelfHelpAction/getSelfHelpProject.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(ShopListAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject result = jo.getJSONObject("result");
			adapter.setDatas(result.getJSONArray("goodsList"));
			JSONObject cost = result.getJSONObject("COST");
			goodsAmount = cost.getFloatValue("goodsAmount");
			serviceAmount = cost.getFloatValue("serviceAmount");
			// The panel shows the service count as text and the service amount with two decimals.
			stationView.setServiceCountAndCost(cost.getIntValue("serviceCount") + "项服务", new DecimalFormat("￥0.00").format(serviceAmount));
			JSONObject station = result.getJSONObject("stationInfo");
			if (station != null) {
				stationView.loadData(station);
			} else {
				// With no stationInfo the panel is hidden, and onActivityResult shows it again
				// after a pick.
				stationView.setVisibility(View.GONE);
			}
			showTotal();
		}
	};

	private void showTotal() {
		// With goods at 200.00 and service at 80.00, the total is ￥280.00 when the selected id is
		// non-zero and ￥200.00 when it is 0.
		float total = goodsAmount + (stationView.getSelectServiceId() != 0 ? serviceAmount : 0);
		totalView.setText(new DecimalFormat("￥0.00").format(total));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.makeService) {
			// The request code 12 matches the check in onActivityResult.
			ActivityHelper.toActForResult(this, ShopSelfHelpStationAct.class, new Bundle(), 12);
		} else if (adapter.getCount() > 0) {
			JSONArray goods = new JSONArray();
			for (int i = 0; i < adapter.getCount(); i++) {
				JSONObject row = new JSONObject();
				row.put("GOODS_ID", adapter.getItem(i).getString("GOODS_ID"));
				// getIntValue gives 0 when a row has no quantity.
				row.put("GOODS_NUMBER", adapter.getItem(i).getIntValue("GOODS_NUMBER"));
				goods.add(row);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("goods", goods.toJSONString());
			// When no station is selected, id 0 is sent.
			params.put("serviceId", stationView.getSelectServiceId() + "");
			OrderCreator.create(this, params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 服务店选择返回的 station 为服务店详情
		if (requestCode == 12 && resultCode == 12) {
			// The returned station is copied into a server object with serverId, serverName,
			// serverAddress and serverImg before it is loaded into the panel.
			JSONObject station = JSONObject.parseObject(data.getStringExtra("station"));
			JSONObject server = new JSONObject();
			server.put("serverId", station.getIntValue("SERVICE_ID"));
			server.put("serverName", station.getString("SERVICE_NAME"));
			server.put("serverAddress", station.getString("SERVICE_ADDRESS"));
			server.put("serverImg", station.getString("IMG"));
			stationView.loadData(server);
			stationView.setVisibility(View.VISIBLE);
			// The total is worked out again because the panel has just changed.
			showTotal();
		}
	}
}
