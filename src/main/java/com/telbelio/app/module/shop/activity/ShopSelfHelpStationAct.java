/*
 * Lets the user pick a service station for self-help maintenance. initAct builds a StationHomeView
 * in selection mode with its button hidden, starts loading it and sets it as the content view.
 * Tapping a station opens ShopSelfHelpStationDetailAct for a result with request code 12. When
 * that screen returns result 12, the result and its data go straight back to this screen's caller
 * and this screen closes.
 */
package com.telbelio.app.module.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.module.station.view.StationHomeView;

public class ShopSelfHelpStationAct extends Activity{
	
	private StationHomeView stationView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initAct();
		
	}
	
	private void initAct(){
		stationView = new StationHomeView(this);
		stationView.setSelectStation(true);
		stationView.setOnItemClick(onItemClickCallBack);
		stationView.getBtnView().setVisibility(View.GONE);
		
		stationView.refreshData();
		
		setContentView(stationView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			// Only a selection made on the detail screen closes this list; other results leave it
			// open.
			if (resultCode == 12) {
				setResult(resultCode, data);
				this.finish();		}
			break;
		}
	}
	
	private ICallback onItemClickCallBack = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			// objects[1] is the clicked station's JSON. Its upper-case keys CUID and LABEL_CN are
			// mapped to the lower-case keys the detail screen reads, and type is fixed to "1".
			JSONObject data = (JSONObject) objects[1];
			Bundle bundle = new Bundle();	
			JSONObject json = new JSONObject();
			json.put("cuid", data.getString("CUID"));
			json.put("labelCn", data.getString("LABEL_CN"));
			json.put("bmClassId", data.getString("bmClassId"));
			json.put("type", "1");
			bundle.putString("data", json.toJSONString());
			// Request code 12 matches the case handled in onActivityResult.
			ActivityHelper.toActForResult(ShopSelfHelpStationAct.this, ShopSelfHelpStationDetailAct.class, bundle, 12);
		}
	};
}
