/*
 * Shows a pull-to-refresh list of gas stations that it loads in pages of 10 from the server. It
 * also suggests station names in an attached search field. loadData sends a POST with city, type,
 * location JSON, start, limit and an optional name filter. The shared handler then reads the start
 * and limit that the server echoes back. It replaces the lists for page 0 and appends otherwise,
 * then rebuilds the suggestions and the bonus header and sets loadOver. datas holds the rows
 * shown, while datasTemp keeps every loaded row so that a search can filter locally and clearing
 * the search can restore the list. setAutoCompleteTextView must be called before a reply with a
 * station list arrives, because the handler sets the field's adapter.
 */
package com.telbelio.app.module.torefuel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.torefuel.adapter.ToRefuelStationListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GasStationListView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	private MyPullToRefreshListView listView;
	private ToRefuelStationListAdapter adapter;
	private LinearLayout headView;
	private LinearLayout footView;
	private JSONObject locaInfo;
	private AutoCompleteTextView actv;
	private FontAwesomeText viewTriggleBtn;
	private String cityName = "";
	/**
	 * True after a successful page reply and false after a failed one; it only reports the latest
	 * reply.
	 */
	private boolean loadOver = false;
	/**
	 * Start index of the next page, set from each successful reply.
	 */
	private int lastIndex;
	private static final int FINISH_DATA_LOAD = 1;
	private static final int DATA_LOAD = 2;

	private List<JSONObject> datas = new ArrayList<JSONObject>();
	/**
	 * Every row loaded since the last page-0 reply, kept while datas is narrowed by a picked
	 * suggestion.
	 */
	private List<JSONObject> datasTemp = new ArrayList<JSONObject>();
	/** The name filter of the first page shown, or null; later pages keep it. */
	private String searchName;
	private Handler handler;
	private ICallback itemClickCallback;
	private ICallback networkCallback;
	private LocationInfo info;

	public GasStationListView(Context context) {
		super(context);
		initView();
	}

	public GasStationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setAutoCompleteTextView(AutoCompleteTextView actv) {
		this.actv = actv;
		actv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// restore the full list once the search text is cleared
				if (s.length() == 0 && datasTemp.size() > datas.size()) {
					datas.clear();
					adapter.clearDatas();
					datas.addAll(datasTemp);
					adapter.setDatas(datas);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps only the loaded rows whose name equals the picked suggestion exactly. The
				// name is read from "label_cn", or from "LABEL_CN" when the lower-case key is
				// absent.
				String selectItem = String.valueOf(parent.getAdapter().getItem(position));
				List<JSONObject> datasList = new ArrayList<>();
				for (int i = 0; i < datasTemp.size(); i++) {
					JSONObject json = datasTemp.get(i);
					String name = json.getString("label_cn") == null?json.getString("LABEL_CN"):json.getString("label_cn");
					if (name.equals(selectItem)) {
						datasList.add(json);
					}
				}
				datas.clear();
				adapter.clearDatas();
				datas.addAll(datasList);
				adapter.setDatas(datas);
			}});
		
		actv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Send on the keyboard, or an Enter key event, asks the server for page 0 filtered
				// by the typed text instead of filtering locally.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loadData(0, 10, DATA_LOAD, false, actv.getText()
							.toString());
					return true;
				}
				return false;
			}
		});
	}

	public void setOnItemClick(ICallback itemClick) {
		this.itemClickCallback = itemClick;
		// adapter already exists here because the constructors build it through initView.
		this.adapter.setOnItemClick(itemClick);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.station_list_view,
				this, true);
		headView = (LinearLayout) findViewById(R.id.station_list_headview);
		footView = (LinearLayout) findViewById(R.id.station_list_footview);
		viewTriggleBtn = (FontAwesomeText) findViewById(R.id.list_viewtriggle);
		viewTriggleBtn.setOnClickListener(this);
		initDataView();
	}

	public void addFootViewContent(View view) {
		if (view != null) {
			footView.addView(view);
		}
	}

	private void initDataView() {
		listView = (MyPullToRefreshListView) findViewById(R.id.station_list_view);
		listView.getRefreshableView()
				.setVerticalScrollBarEnabled(false);
		listView.setNoDateText(getResources().getString(
				R.string.no_to_refuel_station_in_area));
		listView.setErrorText(getResources().getString(
				R.string.get_to_refuel_station_failed));
		listView.getRefreshableView().setSelector(
				getResources().getDrawable(R.drawable.view_theme4));
		// Mode BOTH turns pull-down into a page-0 reload and pull-up into the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(this);
		locaInfo = new JSONObject();
		// Asks for a location update at construction so that later requests are more likely to
		// carry coordinates.
		MainApp.getLocationMgr().updataLocation();
		listView.setOnPull2RefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}

		});
		adapter = new ToRefuelStationListAdapter(getContext());
		listView.setAdapter(adapter);
	}

	private void doRefresh() {
		loadData(0, 10, DATA_LOAD, true);
	}

	private void loadMore() {
		// lastIndex is the server-acknowledged start plus limit, e.g. start 10, limit 10 gives 20.
		// The next page keeps the name filter of the first one.
		loadData(lastIndex, 10, DATA_LOAD, false, searchName);
	}

	public void refreshData(String city) {
		// A blank city falls back to the last known location's city; with no location the name
		// stays blank and is sent as it is.
		if (StringUtils.isBlank(city)) {
			LocationInfo li = MainApp.getLocationMgr().getLastLocationInfo();
			if (li != null) {
				city = li.getCityName();
			}
		}
		cityName = city;
		loadData(0, 10, DATA_LOAD, false);
	}

	/**
	 * Requests without a name filter; on page 0 this also clears searchName.
	 */
	private void loadData(int start, int limit, int what, boolean showMask) {
		loadData(start, limit, what, showMask, null);
	}

	private void loadData(int start, int limit, int what, boolean showMask,
			String labelCn) {
		// The coordinates are refreshed only when a location is known; otherwise locaInfo keeps
		// earlier values or stays the empty object.
		listView.setInitMsg();
		info = MainApp.getLocationMgr().getLastLocationInfo();
		if (info != null) {
			locaInfo.put("long", info.getLongitude());
			locaInfo.put("lat", info.getLatitude());
		}
		// 获取数据
		String url = EnvMgr.getAppCtx()
				+ "/GasStationAction/queryStationList.do";
		HttpReq req = new HttpReq(url);
		req.setWhat(what);
		req.setShowMask(showMask);
		Map<String, String> params = new HashMap<String, String>();
		// Only a page-0 request records the filter, so later pages reuse it through loadMore.
		if (start == 0) {
			searchName = labelCn;
		}
		// An empty filter is left out of the request, not sent as an empty value.
		if (!TextUtils.isEmpty(labelCn)) {
			params.put("labelCn", labelCn);
		}

		params.put("cityName", cityName);
		params.put("type", stationType + "");
		params.put("locationInfo", locaInfo.toString());
		params.put("start", start + "");
		params.put("limit", limit + "");
		req.setParams(params);
		HttpUtils.post(getContext(), req, getMyHandler());
	}

	/**
	 * 生成JSONOBJECT
	 * 
	 * @param rank
	 * @param address
	 * @param dist
	 * @param business_time
	 * @return
	 */
	private JSONObject createJsOb(float rank, String label_cn, String address,
			String dist, String business_time, String img) {
		// Uses the lower-case "label_cn" key, which the name lookups in this class check first.
		JSONObject json = new JSONObject();
		json.put("rank", rank);
		json.put("label_cn", label_cn);
		json.put("address", address);
		json.put("dist", dist);
		json.put("business_time", business_time);
		json.put("img", img);
		return json;
	}

	private Handler getMyHandler() {
		// A single handler is created lazily and shared by every request; msg.what carries the
		// code that was passed to setWhat.
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					String rp = msg.getData().getString("response");
					// The reply is parsed before the switch, so every message code needs a
					// parseable "response".
					JSONObject obj = JSONObject.parseObject(rp);
					switch (msg.what) {
					case FINISH_DATA_LOAD:
						listView.onRefreshComplete();
						break;

					case DATA_LOAD:

						if (obj.getBooleanValue("success")) {
							String jpStr = obj.getString("params");
							JSONObject jp = JSONObject.parseObject(jpStr);
							int start = jp.getIntValue("start");
							// Start and limit come from the params that the server echoes back, so
							// lastIndex follows the page that this reply answers. For example,
							// start 0 with limit 10 gives 10.
							lastIndex = start + jp.getIntValue("limit");
							JSONObject result = obj.getJSONObject("result");
							JSONArray stationList = result
									.getJSONArray("stationList");
							// A page-0 reply replaces all rows, including a local filter that was
							// shown; other pages are appended to both lists.
							if (start == 0) {
								datas.clear();
								datasTemp.clear();
								adapter.clearDatas();
							}
							if (stationList != null) {
								for (int i = 0; i < stationList.size(); i++) {
									datas.add(stationList.getJSONObject(i));
									datasTemp.add(stationList.getJSONObject(i));
								}
								adapter.setDatas(datas);
								// The suggestions are rebuilt from every row in datas after each
								// page, with the same label_cn or LABEL_CN fallback as the local
								// filter.
								String[] ary = new String[datas.size()];
								for (int i = 0; i < datas.size(); i++) {
									JSONObject json = datas.get(i);
									ary[i] = json.getString("label_cn") == null?json.getString("LABEL_CN"):json.getString("label_cn");
								}
								ArrayAdapter<String> actvAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, ary);
								actv.setAdapter(actvAdapter);
							}

							JSONObject bonusInfo = result
									.getJSONObject("BONUSINFO");
							// The header is rebuilt only when the reply carries BONUSINFO;
							// otherwise the previous header stays.
							if (bonusInfo != null) {
								initHeadView(bonusInfo);
							}
							loadOver = true;
							if (networkCallback != null) {
								// A null passed to the varargs parameter reaches the listener as a
								// null array, not as an array holding null.
								networkCallback.onCallback(null);
							}
						} else {
							Toast.makeText(getContext(), obj.getString("msg"),
									Toast.LENGTH_SHORT).show();
							loadOver = false;
						}
						// Ends the refresh animation on success and on failure alike.
						listView.onRefreshComplete();
						break;
					default:
						listView.onRefreshComplete();
						break;
					}
				};
			};
		}
		return handler;
	}
	private int stationType;

	private void initHeadView(JSONObject bonusInfo) {
		// Type 1 hides the bonus header; any other type replaces the existing header view so that
		// only one is shown.
		if (stationType == 1) {
			headView.setVisibility(View.GONE);
		} else {
			if (headView.getChildCount() != 0) {
				headView.removeAllViews();
			}
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.station_list_head_view, null);
			TextView bonustxt = (TextView) view
					.findViewById(R.id.station_bouns_txt);
			// A blank HINT keeps the layout's default text.
			if (StringUtils.isNotBlank(bonusInfo.getString("HINT"))) {
				bonustxt.setText(bonusInfo.getString("HINT"));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			headView.addView(view, params);
			headView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Returns the live list itself, so callers see later loads and filtering.
	 */
	public List<JSONObject> getDatas() {
		return datas;
	}

	public boolean getLoadOver() {
		return loadOver;
	}

	public void setNetworkCallback(ICallback networkCallback) {
		this.networkCallback = networkCallback;
	}

}
