/*
 * Builds a DistrictSelectView from the extras and starts its list at the requested level. When the
 * view reports a finished pick, it returns that row's JSON under result code 10301 and closes.
 */
package com.telbelio.app.module.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.module.common.view.DistrictSelectView;

/**
 * 地区选择。参数：SELECTCITY=true 只选城市；select=1/2 加 LABEL_CN（省名/城市名）从市/区一级开始。
 * 返回 resultCode 10301，extra district 为所选地区的 JSON。
 */
public class DistrictSelectAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		boolean selectCity = extras != null && extras.getBoolean("SELECTCITY");
		int select = extras == null ? 0 : extras.getInt("select");
		DistrictSelectView view = new DistrictSelectView(this, selectCity, new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				Intent data = new Intent();
				data.putExtra("district", ((JSONObject) objects[0]).toJSONString());
				setResult(10301, data);
				finish();
			}
		});
		setContentView(view);
		setTitle(selectCity ? "选择城市" : "选择地区");
		// When extras is null, select is 0 and the label is never read, so the null check above
		// also guards this line; level 0 lists provinces with no parent.
		view.load(select, select == 0 ? null : extras.getString("LABEL_CN"));
	}
}
