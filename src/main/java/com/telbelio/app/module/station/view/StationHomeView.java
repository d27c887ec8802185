/*
 * Home screen for the station list. It combines an action bar, two type buttons and a list view,
 * with an offline banner shown when there is no network at build time. Choosing a button through
 * selectType marks it active, sets statioType to its index plus one, and refreshes both the list
 * and the action bar. The action bar reports city choices and map requests through callbacks that
 * check which view sent them and the tag string. City selection stores cityId and cityName, which
 * later list refreshes and openMap use.
 */
package com.telbelio.app.module.station.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.GisAct;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.view.NotNetworkWifiRefreshView;

import java.util.ArrayList;
import java.util.List;

public class StationHomeView extends FrameLayout implements View.OnClickListener{
	private StationActionBarView actionBarView;
	private StationListView listView;

	private StationButton repairBtn;
	private StationButton cleanBtn;

	private List<StationButton> btnList=new ArrayList<StationButton>();;
	private NotNetworkWifiRefreshView wifiRefreshView;
	private View btnLayout;
	/**
	 * Station type sent to the list and action bar, 1 or 2, derived from the button index plus
	 * one.
	 */
	private int statioType=1;
	/**
	 * Index in btnList of the active button, where 0 is repair and 1 is clean.
	 */
	private int curIdex = 0;
	private String cityName;
	/**
	 * Stays 0 until the action bar reports a city, and is passed to the map screen.
	 */
	private int cityId = 0;
	private boolean selectStation = false;
	/**
	 * Acts only when the sender is this action bar and the tag is "mapview".
	 */
	private ICallback mapCallback = new ICallback() {
		@Override
		public void onCallback(Object... obj) {
			if(obj[0] == actionBarView && obj[1].toString().equals("mapview")){
				openMap();
			}
		}
	};

	/**
	 * Once the action bar has loaded, obj[2] is the chosen city, and the list is refreshed for it
	 * with the current type. Before that, the bar is asked to refresh with -1. Exceptions from
	 * missing or wrongly typed arguments are caught and printed.
	 */
	private ICallback cityCallback = new ICallback() {

		@Override
		public void onCallback(Object... obj) {
			try{
			if(obj[0] == actionBarView && obj[1].toString().equals("cityview")){
			if(actionBarView.getLoaded()){	
			JSONObject cityObject = (JSONObject) obj[2];
			
				cityId = cityObject.getIntValue("CITY_ID");
				cityName = cityObject.getString("CITYNAME");
				
				listView.refreshData(cityName,statioType);
			}else{
				actionBarView.refreshData(-1);
			}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	public StationHomeView(Context context) {
		super(context);
		initView();
	}
	public StationHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.station_view, this, true);

		repairBtn=(StationButton)findViewById(R.id.repair_station_list_button);
		repairBtn.setOnClickListener(this);
		cleanBtn=(StationButton)findViewById(R.id.clean_station_list_button);
		cleanBtn.setOnClickListener(this);

		actionBarView = (StationActionBarView)findViewById(R.id.station_barview);
		actionBarView.setCityCallBack(cityCallback);	
		actionBarView.setMapCallback(mapCallback);	

		listView = (StationListView)findViewById(R.id.station_home_list_view);

		btnLayout = findViewById(R.id.btn_layout);
		try{
			 // A stored "GONE" in HIDE_WASH_STATION, in any case, hides the button row. The
			 // default is "VISIBLE".
			 if("GONE".equalsIgnoreCase(SpUtils.getString(getContext(), "HIDE_WASH_STATION", "VISIBLE"))){
		btnLayout.setVisibility(View.GONE);
		}else{
			btnLayout.setVisibility(View.VISIBLE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		LogMgr.getInstance(getContext()).logClientInfo("StationHomeView");
		// Must run after both buttons are found, because the add order fixes their indexes at 0
		// for repair and 1 for clean.
		initList();
		wifiRefreshView = (NotNetworkWifiRefreshView) findViewById(R.id.NotNetworkWifiRefreshView);
		// The banner appears only when offline at construction, and tapping it reruns refreshData.
		if(!NetworkMgr.isNetworkAvailable(getContext())){
			wifiRefreshView.setVisibility(View.VISIBLE);
			wifiRefreshView.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshData();
				}
			});
		}
		// The list calls back when it reaches the network, and the banner is then hidden.
		listView.setNetworkCallback(new ICallback() {
			@Override
			public void onCallback(Object... obj) {
				wifiRefreshView.setVisibility(View.GONE);
			}
		});
	}

	public void refreshData(){
		// Always selects the first button. For example, with curIdex 1 the repair button becomes
		// active, the clean button inactive, and the type becomes 1.
		selectType(curIdex, 0);
	}
	private void initList(){
		if(btnList!=null){
			btnList.clear();
		}
		btnList.add(repairBtn);
		btnList.add(cleanBtn);
	}
	@Override
	public void onClick(View view) {
		if(view instanceof StationButton){
			// The tapped button's position in btnList becomes the new index.
			selectType(curIdex, btnList.indexOf(view));
		}
	}


	/**
	 * Picking the already active index only re-marks it. Otherwise the old button is deactivated
	 * and curIdex moves. Both paths refresh with type index+1.
	 */
	private void selectType(int old,int index){
		if(old==index){
			btnList.get(index).setActiveStyle(true);
		}else{
			btnList.get(index).setActiveStyle(true);
			btnList.get(old).setActiveStyle(false);
			curIdex = index;
		}
		setListType(index+1);
	}

	private void setListType(int index) {
		statioType = index;

		// The list is refreshed with the last city name reported, which is null before any city
		// callback.
		listView.refreshData(cityName,statioType);
		actionBarView.refreshData(statioType);
	}

	/**
	 * Opens the map screen only when the list already holds data. It passes the type, the select
	 * flag and the city id, and uses request code 12 so the result comes back to the host
	 * Activity.
	 */
	private void openMap() {
		Bundle bundle = new Bundle();
		List<JSONObject> stationDatas = listView.getDatas();
		if(stationDatas!=null){
			bundle.putInt("type", statioType);
			bundle.putBoolean("selectStation", selectStation);
			bundle.putInt("selectCityId", cityId);
			ActivityHelper.toActForResult((Activity) getContext(), GisAct.class, bundle, 12);
		}
	}
	
	public void setOnItemClick(ICallback callback){
		listView.setOnItemClick(callback);
	}
	
	public boolean getLoadOver(){
		return listView.getLoadOver();
	}
	
	public int getStationType(){
		return this.statioType;
	}
	
	public View getBtnView(){
		return btnLayout;
	}
	
	/**
	 * Read on the next openMap and passed to the map screen as "selectStation".
	 */
	public void setSelectStation(boolean selectStation){
		this.selectStation = selectStation;
	}
}
