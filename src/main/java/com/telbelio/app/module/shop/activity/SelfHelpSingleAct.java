/*
 * Lets the user tick single maintenance items for the current car and mileage. After the car check
 * it loads the items and gives them to ItemAdapter together with the "itemIdList" extra. Taps
 * toggle rows. On confirm, the ticked rows go back as JSON when this screen was started for
 * result. Otherwise ShopListAct opens with the ticked ids.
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
import com.telbelio.app.module.shop.adapter.ItemAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 全部服务：选择单项保养；为结果打开时回传 10202 和所选项目 data，否则进入保养方案
 */
public class SelfHelpSingleAct extends BaseActionBarReturnAct implements AdapterView.OnItemClickListener {
	public static final int RESULT_ITEMS = 10202;

	private ItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("全部服务");
		setContentView(R.layout.self_help_list);
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car == null) {
			Toast.makeText(this, "还未设定车型！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		createRightView("确定");
		adapter = new ItemAdapter(this);
		ListView listView = (ListView) findViewById(R.id.self_help_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", car.getCuid());
		// Mileage is the car's total kilometres as decimal text.
		params.put("mileage", car.getAllKm() + "");
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SelfHelpAction/getMaintainMileageDetails.do", params);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				// The server result and the itemIdList extra go to ItemAdapter.rows together, and
				// the extra is null when no list was passed in.
				adapter.setDatas(ItemAdapter.rows(jo.getJSONObject("result"), getIntent().getIntegerArrayListExtra("itemIdList")));
			} else {
				Toast.makeText(SelfHelpSingleAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only flips that row's tick, and nothing is sent until confirm.
		adapter.toggle(position);
	}

	@Override
	protected void onConfirmClick(View v) {
		JSONArray checked = adapter.getChecked();
		// An empty selection blocks both branches and shows a prompt instead.
		if (checked.isEmpty()) {
			Toast.makeText(this, "请选择服务项目", Toast.LENGTH_SHORT).show();
		} else if (getCallingActivity() != null) {
			// The ticked rows go back as one JSON array string under "data".
			setResult(RESULT_ITEMS, new Intent().putExtra("data", checked.toJSONString()));
			finish();
		} else {
			Bundle bundle = new Bundle();
			bundle.putIntegerArrayList("itemIdList", adapter.checkedIds());
			// No maintainType extra is passed, so ShopListAct reads 0 and builds its plan from
			// these ids.
			ActivityHelper.replaceAct(this, ShopListAct.class, bundle);
		}
	}
}
