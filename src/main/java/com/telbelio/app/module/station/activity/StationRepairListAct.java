/*
 * Lists a station's service items, parsed from the JSON array in the "data" extra, and hands the
 * adapter the optional list of selected ids from the "items" extra.
 */
package com.telbelio.app.module.station.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.module.shop.adapter.StationItemsAdapter;

/**
 * 服务站的全部服务项目。参数 data：服务项目JSON数组，items：已选项目id（可为空）
 */
public class StationRepairListAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("服务项目");
		setContentView(R.layout.common_list);
		StationItemsAdapter adapter = new StationItemsAdapter(this);
		// The selected ids are set before the rows. If the "items" extra is absent, null is passed
		// on.
		adapter.setItems(getIntent().getIntegerArrayListExtra("items"));
		adapter.setDatas(JSONArray.parseArray(getIntent().getStringExtra("data")));
		((ListView) findViewById(R.id.common_list)).setAdapter(adapter);
	}
}
