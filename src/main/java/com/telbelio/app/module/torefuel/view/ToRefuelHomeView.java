/*
 * Hosts the station search field and a GasStationListView, and adds a no-network panel. At
 * construction it wires the search field into the list. If the device is offline, it shows the
 * panel, whose click reloads the list. The list's network callback hides the panel after any
 * successful page reply. refreshData loads the list for the city set through setCityName, and the
 * list falls back to the located city when that name is blank.
 */
package com.telbelio.app.module.torefuel.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.GisAct;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.view.NotNetworkWifiRefreshView;

import java.util.List;

public class ToRefuelHomeView extends FrameLayout implements OnClickListener {
	private View btnLayout;
	private GasStationListView listView;
	private AutoCompleteTextView searchTv;
	/**
	 * Sent to the map screen as selectCityId.
	 */
	private int cityId = 0;
	private boolean selectStation = false;
	private String cityName;
	private NotNetworkWifiRefreshView wifiRefreshView;

	public ToRefuelHomeView(Context context) {
		super(context);
		initView();
	}

	public ToRefuelHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void setCityName(String cityName){
		this.cityName = cityName;
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.to_refuel_station_view,
				this, true);
		searchTv = (AutoCompleteTextView) findViewById(R.id.search_actv);
		listView = (GasStationListView) findViewById(R.id.station_home_list_view);
		LogMgr.getInstance(getContext()).logClientInfo(
				"ToRefuelHomeView");
		
		wifiRefreshView = (NotNetworkWifiRefreshView) findViewById(R.id.NotNetworkWifiRefreshView);
		// Network state is checked only once, here. If the device is online at construction, the
		// panel's retry listener is never set.
		if(!NetworkMgr.isNetworkAvailable(getContext())){
			wifiRefreshView.setVisibility(View.VISIBLE);
			wifiRefreshView.setClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					refreshData();
				}});
		}
		// Hides the panel on every successful load, whether or not it was shown.
		listView.setNetworkCallback(new ICallback(){
			@Override
			public void onCallback(Object... objects) {
				wifiRefreshView.setVisibility(View.GONE);
			}});
		listView.setAutoCompleteTextView(searchTv);
	}

	public void refreshData() {
		// A null or blank cityName lets the list use the last known location's city.
		listView.refreshData(cityName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			((Activity) getContext()).finish();
			break;
		}
	}

	private void openMap() {
		Bundle bundle = new Bundle();
		List<JSONObject> stationDatas = listView.getDatas();
		if (stationDatas != null) {
			// The map screen always gets type 0. It is started for a result with request code 12,
			// and only when the list returns rows.
			bundle.putInt("type", 0);
			bundle.putBoolean("selectStation", selectStation);
			bundle.putInt("selectCityId", cityId);
			ActivityHelper.toActForResult((Activity) getContext(),
					GisAct.class, bundle, 12);
		}
	}

	public void setOnItemClick(ICallback callback) {
		listView.setOnItemClick(callback);
	}
	
	/**
	 * Reports the list's latest reply: true after success, false after failure.
	 */
	public boolean getLoadOver(){
		return listView.getLoadOver();
	}

	public View getBtnView() {
		return btnLayout;
	}

	public void setSelectStation(boolean selectStation) {
		this.selectStation = selectStation;
	}
	
	private ICallback mapCallback = new ICallback(){

		@Override
		public void onCallback(Object... objects) {
			// Reads indexes 0 and 1, so a call with fewer than two arguments throws
			// ArrayIndexOutOfBoundsException.
			Object obj1=objects[0];
			Object obj2=objects[1];
			
		}};
	
}
