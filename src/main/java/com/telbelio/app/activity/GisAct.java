/*
 * Map screen of service stations. The extras set the station type, a city id, and whether the
 * screen is choosing a station. A StationMapView becomes the content, which the base class wraps
 * with the network banner. The station list is fetched from the server using the city name from
 * the last known location. The response handler hands the stations to the map and then places the
 * current location. A tap on a station either starts a selection flow, whose result is passed back
 * to the caller, or opens the station detail screen.
 */
package com.telbelio.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationDetailAct;
import com.telbelio.app.module.station.activity.StationDetailAct;
import com.telbelio.app.module.station.view.StationMapView;

import java.util.HashMap;
import java.util.Map;

public class GisAct extends BaseActionBarReturnAct {

	private JSONArray datas;
	private int resourceId = 0;
	/**
	 * Stays 0 when no extras are given, and is then sent to the server as "0".
	 */
	private int selectCityId = 0;
	private int stationType = 0;
	private LocationInfo info;
	/**
	 * Decides which branch the station tap callback takes.
	 */
	private boolean selectStation = false;
	private StationMapView stationView;
	private MapView mMapView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct();
	}
	
	private void initAct(){
		Bundle bundle = getIntent().getExtras();
		// Missing extras, or missing keys, leave the defaults of 0 and false, because getInt and
		// getBoolean return those for absent keys.
		if (bundle != null) {
			stationType = bundle.getInt("type");
			selectStation = bundle.getBoolean("selectStation");
			selectCityId = bundle.getInt("selectCityId");
		}
		setTitle("服务站地图");
		stationView = new StationMapView(this);
		stationView.setOnStationClick(stationCallback);
		setContentView(stationView);
		loadData();
	}
	
	private void loadData(){
		// info may be null; then an empty city name is sent and setCurLocation later receives
		// null.
		info=MainApp.getLocationMgr().getLastLocationInfo();
		String cityName="";
		if(info!=null){
			cityName=info.getCityName();
		}
		// The endpoint is built from the EnvMgr base context, and the query parameters are added
		// below.
		String url=EnvMgr.getAppCtx()+"/StationAction/getStationMaps.do";
		HttpReq req=new HttpReq(url);
		req.setShowMask(true);
		Map<String,String> params=new HashMap<String,String>();
		params.put("selectCityId", String.valueOf(this.selectCityId));
		params.put("cityName", cityName);
		params.put("stationType",String.valueOf(this.stationType));	
		req.setParams(params);
		// The reply comes back as a Message to handler, with the raw JSON text under the
		// "response" key.
		HttpUtils.get(this, req, handler);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			// A true "success" hands the "result" array to the map; otherwise the server's "msg"
			// is shown as a toast.
			if (jo.getBooleanValue("success")) {
				datas = jo.getJSONArray("result");
				stationView.setDatas(datas);
				// The current location is placed only after the station data is set.
				setCurLocation();
			} else {
				Toast.makeText(GisAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 选站时打开可选择的详情（请求码12，其结果原样返回），否则打开服务站详情
	 */
	private ICallback stationCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// The station's JSON object is the second argument; the first is not used here.
			JSONObject station = (JSONObject) objects[1];
			Bundle bundle = new Bundle();
			if (selectStation) {
				JSONObject json = new JSONObject();
				json.put("cuid", station.getString("CUID"));
				json.put("labelCn", station.getString("LABEL_CN"));
				json.put("type", stationType);
				bundle.putString("data", json.toJSONString());
				ActivityHelper.toActForResult(GisAct.this, ShopSelfHelpStationDetailAct.class, bundle, 12);
			} else {
				// The detail screen gets cuid, type and labelCn as separate extras, while the
				// selection flow sends them as one JSON string under "data".
				bundle.putString("cuid", station.getString("CUID"));
				bundle.putInt("type", stationType);
				bundle.putString("labelCn", station.getString("LABEL_CN"));
				ActivityHelper.toAct(GisAct.this, StationDetailAct.class, bundle);
			}
		}
	};
	
	private void setCurLocation(){
		stationView.setCurLocation(info);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 12 is relayed, and it closes this map. Any other result code, or
		// request code, leaves the map open.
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
