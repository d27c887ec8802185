/*
 * Puts a city picker on the left of the station action bar and a map button on the right. The host
 * calls refreshData(int) first: it creates the city popup and, unless the type is -1, sends a
 * cached GET for station cities, with the last known location's city name and the type. The
 * handler fills the popup from a successful reply and marks the data as loaded, or shows the
 * server's message. Picking a city sets the label and closes the popup. Unless told not to reload,
 * it then passes the city JSON to the city callback with the CITYVIEW tag.
 */
package com.telbelio.app.module.station.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.widget.win.TitlePopup;
import com.telbelio.app.view.MyActionBarView;

import java.util.HashMap;
import java.util.Map;

public class StationActionBarView extends MyActionBarView implements
		View.OnClickListener {

	/**
	 * Tag sent as the second argument to cityCallBack, so a shared listener can tell a city pick
	 * from other sources.
	 */
	public static final String CITYVIEW = "cityview";
	private View actionLeftView;
	private TextView cityView;
	private View actionRightView;
	private TitlePopup cityPopup;
	private JSONObject cityObject;
	private ICallback cityCallBack;
	private ICallback mapCallback;
	/**
	 * Becomes true only after a successful city reply has filled the popup; a failed reply leaves
	 * it unchanged.
	 */
	private boolean dataLoaded = false;
	
	/**
	 * Receives the popup's item arguments, where index 1 is the chosen city's JSON. Any exception,
	 * such as too few arguments or a wrong type, is caught and printed, so a bad call can leave
	 * the label updated without notifying the listener.
	 */
	private ICallback popupItemCallback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			try {
				cityObject = (JSONObject) objects[1];
				cityView.setText(cityObject.getString("CITYNAME"));
				cityPopup.dismiss();
				// a third argument of true means: select the city without reloading
				if (objects.length > 2) {
					// Concatenating with an empty string turns Boolean.TRUE or the text "true" (in
					// any case) into true; null becomes "null" and so false.
					Boolean isNotLoad = Boolean.parseBoolean(objects[2]+"");
					if (isNotLoad) {
						return;
					}
				}
				refreshData(cityObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private int stationType;
	/**
	 * Parses the reply stored under the bundle key "response" that HttpUtils.get delivers here,
	 * and fills the popup only when "success" is true.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");

			JSONObject obj = JSONObject.parseObject(rp);

			if (obj.getBooleanValue("success")) {
				initPopupWin(obj);
			} else {
				Toast.makeText(getContext(), obj.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	public StationActionBarView(Context context) {
		super(context);
	}

	public StationActionBarView(Context context, AttributeSet set) {
		super(context, set);
	}

	@Override
	protected void init() {
		super.init();
		// Reads from actionLeftView, so onCustLeftViewCreate must already have inflated it.
		cityView = (TextView) actionLeftView
				.findViewById(R.id.station_actionbar_left_city);
	}

	@Override
	protected void onCustTitleCreate(TextView myTitleView) {
		myTitleView.setText(getResources().getString(
				R.string.torefuel_tbar_title_text));
	}

	@Override
	protected void onCustLeftViewCreate(LinearLayout parent) {
		// The left view is inflated and added to the parent only on the first call, so later calls
		// add nothing.
		if (actionLeftView == null) {
			actionLeftView = myInflater.inflate(
					R.layout.com_station_action_left_view, null);
			actionLeftView.setPadding(5, 5, 5, 5);
			actionLeftView.setClickable(true);
			actionLeftView.setOnClickListener(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER_VERTICAL;
			parent.addView(actionLeftView, layout);
		}
	}

	@Override
	protected void onCustRightViewCreate(LinearLayout parent) {
		// The right view is inflated once, but unlike the left view it is added to the parent on
		// every call.
		if (actionRightView == null) {
			actionRightView = myInflater.inflate(
					R.layout.com_station_actionbar_right_view, null);
			actionRightView.setPadding(5, 5, 5, 5);
			actionRightView.setClickable(true);
			actionRightView.setOnClickListener(this);
		}
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		parent.addView(actionRightView, layout);
	}

	@Override
	public void onClick(View view) {
		// cityPopup exists only after refreshData(int) has run, so the left view needs that call
		// before a click.
		if (view == actionLeftView) {
			cityPopup.show(this);
		} else if (view == actionRightView && mapCallback != null) {
			// Calls the map listener with this bar and the literal "mapview" as arguments.
			mapCallback.onCallback(this, "mapview");
		}
	}

	public void setCityCallBack(ICallback cityCallBack) {
		this.cityCallBack = cityCallBack;
	}
	
	public void setMapCallback(ICallback mapCallback) {
		this.mapCallback = mapCallback;
	}

	/**
	 * Always re-attaches the item callback to the popup. A type of -1 skips the server request and
	 * keeps the previous stationType.
	 */
	public void refreshData(int type) {
		if (cityPopup == null) {
			cityPopup = new TitlePopup(getContext());
		}
		cityPopup.setPopupItemCallback(popupItemCallback);
		if (type != -1) {
			stationType = type;
			initData();
		}
	}

	/**
	 * Forwards the chosen city to cityCallBack, if one is set, as (this, CITYVIEW, city).
	 */
	private void refreshData(JSONObject object) {
		if (cityCallBack != null) {
			cityCallBack.onCallback(this, CITYVIEW, object);
		}
	}

	/**
	 * The city name is empty when no location is known yet. The type is sent as its decimal
	 * string, for example 1 becomes "1". The reply reaches the handler above.
	 */
	private void initData() {
		String url = EnvMgr.getAppCtx()
				+ "/StationAction/getStationCity.do";
		Map<String, String> params = new HashMap<String, String>();
		String cityName = "";
		LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
		if (info != null) {
			cityName = info.getCityName();
		}
		params.put("cityName", cityName);
		params.put("type", stationType + "");
		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(true);
		HttpUtils.get(getContext(), req, handler);
	}

	/**
	 * Loads the popup from the whole reply object, not from a sub-field.
	 */
	private void initPopupWin(JSONObject obj) {
		cityPopup.initData(obj);
		dataLoaded = true;
	}
	
	public boolean getLoaded(){
		return dataLoaded;
	}
}
