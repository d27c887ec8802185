/*
 * Loads one order's service details from the order detail endpoint and shows the station block,
 * service code, service fee and item list. onCreate builds the list adapter and then sends a GET
 * carrying the orderId extra. The handler parses the reply on the UI thread and fills the views.
 * The adapter has to exist before the reply arrives, because the handler writes SERVICE_LIST into
 * it.
 */
package com.telbelio.app.module.station.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.adapter.StationItemsAdapter;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单的服务站部分：服务站、服务码、服务项目和服务费。参数 orderId（int）
 */
public class StationOrderDetailAct extends BaseActionBarReturnAct {

	/**
	 * Created in onCreate before the request goes out; the handler fills it from the order's
	 * SERVICE_LIST.
	 */
	private StationItemsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("服务详情");
		setContentView(R.layout.station_order_detail);
		adapter = new StationItemsAdapter(this);
		((ListView) findViewById(R.id.station_order_items)).setAdapter(adapter);

		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/detail.do");
		Map<String, String> params = new HashMap<String, String>();
		// If the intent has no orderId extra, orderId 0 is sent.
		params.put("orderId", getIntent().getIntExtra("orderId", 0) + "");
		req.setParams(params);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each response carries a success flag; when it is false the server's msg is toasted
			// and nothing on screen changes.
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(StationOrderDetailAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject order = jo.getJSONObject("result");
			JSONObject station = order.getJSONObject("STATION");
			// STATION is optional; when it is absent, the station name, phone and address views
			// keep their layout text.
			if (station != null) {
				setText(R.id.station_order_name, station.getString("SERVICE_NAME"));
				setText(R.id.station_order_phone, station.getString("SERVICE_PHONE"));
				setText(R.id.station_order_address, station.getString("SERVICE_ADDRESS"));
			}
			JSONObject code = order.getJSONObject("SERVICE_CODE");
			// A missing SERVICE_CODE object blanks the code view instead of leaving the layout
			// text.
			setText(R.id.station_order_code, code == null ? "" : code.getString("SERVICE_CODE"));
			// getFloatValue gives 0 for a missing cost, which shows as "￥0.00"; a cost of 12.5
			// shows as "￥12.50".
			setText(R.id.station_order_cost, new DecimalFormat("￥0.00").format(order.getFloatValue("SERVICE_ITEM_COST")));
			JSONArray items = order.getJSONArray("SERVICE_LIST");
			// Without SERVICE_LIST the adapter keeps whatever rows it already holds.
			if (items != null) {
				adapter.setDatas(items);
			}
		}
	};
}
