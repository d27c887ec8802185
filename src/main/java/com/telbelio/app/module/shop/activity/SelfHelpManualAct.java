/*
 * Lists the car's maintenance schedule by mileage. onCreate checks that a car is set, fills the
 * header and fetches the schedule. The handler builds the rows and scrolls to the row just past
 * the last one below the "km" extra. A tap either returns the chosen mileage to a caller that
 * started this screen for result, or replaces this screen with ShopSelfHelpAct carrying it.
 */
package com.telbelio.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保养手册：各里程的保养项目；选中一个里程，为结果打开时回传 10201 和 km，否则进入建议保养项目
 */
public class SelfHelpManualAct extends BaseActionBarReturnAct implements AdapterView.OnItemClickListener {
	public static final int RESULT_KM = 10201;

	/**
	 * Rows are kept in the adapter's order so onItemClick can map a position back to its mileage.
	 */
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("保养手册");
		setContentView(R.layout.self_help_list);
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car == null) {
			Toast.makeText(this, "还未设定车型！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		((TextView) findViewById(R.id.self_help_list_title)).setText(car.getBrandName() + " " + car.getTypeName() + " 一键获得最专业的保养手册");
		listView = (ListView) findViewById(R.id.self_help_list);
		listView.setOnItemClickListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", car.getCuid());
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SelfHelpAction/getMaintainManual.do", params);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(SelfHelpManualAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONArray result = jo.getJSONArray("result");
			// km stays 0 when the extra is missing or not a number, which leaves the selection at
			// the first row.
			int km = 0;
			try {
				km = Integer.parseInt(getIntent().getStringExtra("km"));
			} catch (Exception e) {
			}
			int selection = 0;
			for (int i = 0; i < result.size(); i++) {
				JSONObject obj = result.getJSONObject(i);
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("mileage", obj.getIntValue("mileage"));
				row.put("title", obj.getIntValue("mileage") + "KM");
				row.put("items", obj.getString("items"));
				rows.add(row);
				// selection ends one past the last row whose mileage is below km. For rows 5000,
				// 10000 and 15000 with km 12000, rows 0 and 1 are below, so selection is 2.
				if (obj.getIntValue("mileage") < km) {
					selection = i + 1;
				}
			}
			listView.setAdapter(new SimpleAdapter(SelfHelpManualAct.this, rows, R.layout.self_help_manual_item,
					new String[] { "title", "items" }, new int[] { R.id.self_help_manual_item_km, R.id.self_help_manual_item_items }));
			listView.setSelection(selection);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The mileage is handed on as text, e.g. "10000".
		String km = rows.get(position).get("mileage") + "";
		// getCallingActivity is non-null only when this screen was started for result, and that
		// decides which branch runs.
		if (getCallingActivity() != null) {
			setResult(RESULT_KM, new Intent().putExtra("km", km));
			finish();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("km", km);
			ActivityHelper.replaceAct(this, ShopSelfHelpAct.class, bundle);
		}
	}
}
