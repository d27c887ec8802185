/*
 * Shows stations as coloured text markers laid out inside a MapView. The markers are placed by
 * scaling their own latitude and longitude into the view, not through the map's API. setDatas
 * replaces the markers and sets each one so that a tap shows its name and address and remembers it
 * as curStation. setCurLocation adds a red "我" marker. onLayout takes the bounding box of all the
 * marker coordinates stored in their tags and spreads the markers over the view; the detail button
 * reports curStation to the callback.
 */
package com.telbelio.app.module.station.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.app.R;

/**
 * 服务站地图：每个服务站（LONGITUDE、LATITUDE）一个标记，另有“我”的位置；
 * 点标记显示该站名称地址，点“查看详情”回调 onCallback(this, 服务站JSON)。
 */
public class StationMapView extends FrameLayout implements View.OnClickListener {

	private MapView mapView;
	private View infoView;
	private TextView nameView;
	private TextView addressView;
	/**
	 * The last station marker tapped. It is null until a marker is tapped, so the detail button
	 * does nothing before then; setDatas hides the panel but leaves this value set.
	 */
	private JSONObject curStation;
	private ICallback stationCallback;

	public StationMapView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.station_map_view, this, true);
		mapView = (MapView) findViewById(R.id.station_map);
		infoView = findViewById(R.id.station_map_info);
		nameView = (TextView) findViewById(R.id.station_map_name);
		addressView = (TextView) findViewById(R.id.station_map_address);
		findViewById(R.id.station_map_detail).setOnClickListener(this);
	}

	public void setOnStationClick(ICallback stationCallback) {
		this.stationCallback = stationCallback;
	}

	public void setDatas(JSONArray stations) {
		// Removes every marker, including a "我" marker, so setCurLocation has to be called again
		// after setDatas to keep it.
		mapView.removeAllViews();
		infoView.setVisibility(GONE);
		// stations must not be null.
		for (int i = 0; i < stations.size(); i++) {
			// Declared final so that each marker's click listener keeps its own row.
			final JSONObject station = stations.getJSONObject(i);
			TextView marker = addMarker(station.getString("LABEL_CN"), station.getDoubleValue("LATITUDE"),
					station.getDoubleValue("LONGITUDE"), Color.rgb(0x1E, 0x88, 0xE5));
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curStation = station;
					nameView.setText(station.getString("LABEL_CN"));
					addressView.setText(station.getString("ADDRESS"));
					infoView.setVisibility(VISIBLE);
				}
			});
		}
	}

	public void setCurLocation(LocationInfo info) {
		// Both coordinates must be present, because the getters can return null.
		if (info != null && info.getLatitude() != null && info.getLongitude() != null) {
			addMarker("我", info.getLatitude(), info.getLongitude(), Color.rgb(0xE5, 0x39, 0x35));
		}
	}

	private TextView addMarker(String text, double lat, double lng, int color) {
		TextView marker = new TextView(getContext());
		marker.setText(text);
		marker.setTextColor(Color.WHITE);
		marker.setBackgroundColor(color);
		marker.setPadding(6, 2, 6, 2);
		// The tag holds {lat, lng}. onLayout reads it from every child of mapView, so each child
		// must be added through this method.
		marker.setTag(new double[] { lat, lng });
		mapView.addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// A new marker has no position until the next layout pass, which this requests.
		requestLayout();
		return marker;
	}

	/**
	 * 按全部标记的经纬度范围把标记摆到地图上（北在上）
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The bounds start at opposite extremes so the first marker sets both ends; with no
		// markers both loops do nothing.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (int i = 0; i < mapView.getChildCount(); i++) {
			double[] p = (double[]) mapView.getChildAt(i).getTag();
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLng = Math.min(minLng, p[1]);
			maxLng = Math.max(maxLng, p[1]);
		}
		int w = mapView.getWidth(), h = mapView.getHeight();
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View marker = mapView.getChildAt(i);
			double[] p = (double[]) marker.getTag();
			// The marker's share of the longitude span: longitude 120.5 in a range of 120 to 121
			// gives 0.5. With one marker, or all longitudes equal, it is 0.5, the centre.
			double fx = maxLng > minLng ? (p[1] - minLng) / (maxLng - minLng) : 0.5;
			double fy = maxLat > minLat ? (maxLat - p[0]) / (maxLat - minLat) : 0.5;
			// X runs from 10% to 90% of the width and is centred on the marker: with w 1000 and fx
			// 0.5, x is 500 minus half the marker's width.
			marker.setX((float) (w * (0.1 + 0.8 * fx) - marker.getWidth() / 2));
			// Latitude is flipped so that north is up, and Y runs from 10% to 80% of the height at
			// the marker's top edge: with h 1000 and fy 1, y is 800.
			marker.setY((float) (h * (0.1 + 0.7 * fy)));
		}
	}

	@Override
	public void onClick(View v) {
		// Needs both a callback and a tapped station before it reports anything.
		if (stationCallback != null && curStation != null) {
			stationCallback.onCallback(this, curStation);
		}
	}
}
