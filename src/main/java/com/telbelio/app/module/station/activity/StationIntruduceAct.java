/*
 * Reads the station JSON string from the "data" intent extra and shows three of its fields, the
 * name, address and introduction, in text views.
 */
package com.telbelio.app.module.station.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;

/**
 * 服务站介绍。参数 data：服务站JSON（SERVICE_NAME、INTRODUCE、SERVICE_ADDRESS）
 */
public class StationIntruduceAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("服务店介绍");
		setContentView(R.layout.station_intruduce);
		// The caller must pass a JSON object string as "data"; each field below is read by key, so
		// a missing key gives null text for that view.
		JSONObject station = JSONObject.parseObject(getIntent().getStringExtra("data"));
		((TextView) findViewById(R.id.station_intruduce_name)).setText(station.getString("SERVICE_NAME"));
		((TextView) findViewById(R.id.station_intruduce_address)).setText(station.getString("SERVICE_ADDRESS"));
		((TextView) findViewById(R.id.station_intruduce_text)).setText(station.getString("INTRODUCE"));
	}
}
