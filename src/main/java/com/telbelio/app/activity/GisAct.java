package com.telbelio.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.MapView;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.station.view.StationMapView;

import java.util.HashMap;
import java.util.Map;

public class GisAct extends BaseActionBarReturnAct {

	private JSONArray datas;
	private int resourceId = 0;
	private int selectCityId = 0;
	private int stationType = 0;
	private LocationInfo info;
	private boolean selectStation = false;
	private StationMapView stationView;
	private MapView mMapView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct();
	}
	
	private void initAct(){
		
	}
	
	private void loadData(){
		info=MainApp.getLocationMgr().getLastLocationInfo();
		String cityName="";
		if(info!=null){
			cityName=info.getCityName();
		}
		String url=EnvMgr.getAppCtx()+"/StationAction/getStationMaps.do";
		HttpReq req=new HttpReq(url);
		req.setShowMask(true);
		Map<String,String> params=new HashMap<String,String>();
		params.put("selectCityId", String.valueOf(this.selectCityId));
		params.put("cityName", cityName);
		params.put("stationType",String.valueOf(this.stationType));	
		req.setParams(params);
	}
	
	
	
	private void setCurLocation(){
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 12:
				switch(resultCode){
				case 12:
					setResult(resultCode,data);
					finish();
					break;
				}
				break;
			
		}
	}
	

	
}
