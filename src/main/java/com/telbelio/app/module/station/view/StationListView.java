/*
 * Paged station list for one city and station type, fetched by POST ten rows at a time into a
 * pull-to-refresh list. refreshData sets the city and type and loads from offset 0. Pulling down
 * reloads from 0 with a mask; pulling up continues from lastIndex. The handler takes the start and
 * limit that the server echoes back, clears the rows when start is 0, appends the page, and then
 * notifies the adapter and an optional network listener. The datas list is shared by the handler,
 * the adapter, click handling and getDatas.
 */
package com.telbelio.app.module.station.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.view.StarView;
import com.telbelio.app.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务站列表：按城市和类型（1维修，2洗车）分页加载，每页10条；下拉刷新，上拉加载更多。
 * 点击一行回调 onCallback(位置, 该行JSON)。
 */
public class StationListView extends FrameLayout implements AdapterView.OnItemClickListener {

	/**
	 * Set as the "what" of every list request; this handler does not check it.
	 */
	private static final int DATA_LOAD = 2;

	private MyPullToRefreshListView listView;
	private StationAdapter adapter = new StationAdapter();
	private List<JSONObject> datas = new ArrayList<JSONObject>();
	/**
	 * Reused across requests. Once a location has been seen, later requests keep sending those
	 * coordinates even when no newer fix is available.
	 */
	private JSONObject locaInfo = new JSONObject();
	/**
	 * Set by refreshData and sent with every page request, including pull-down and pull-up.
	 */
	private String cityName = "";
	private int stationType;
	/**
	 * Offset of the next page, equal to start plus limit from the last successful reply; after
	 * start 10 and limit 10 it is 20. It grows by the full limit even when fewer rows come back.
	 */
	private int lastIndex;
	/**
	 * True after a successful reply and false after a failed one; false until the first reply
	 * arrives.
	 */
	private boolean loadOver = false;
	private ICallback itemClickCallback;
	private ICallback networkCallback;

	public StationListView(Context context) {
		super(context);
		initView();
	}

	public StationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.station_list_view, this, true);
		listView = (MyPullToRefreshListView) findViewById(R.id.station_list_view);
		listView.setNoDateText(getResources().getString(R.string.station_list_empty));
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// Asks for a fresh location early, so later loads and refreshData can find a last known
		// city and coordinates.
		MainApp.getLocationMgr().updataLocation();
		listView.setOnPull2RefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at offset 0 with the mask shown; the handler clears the old
				// rows because start is 0.
				loadData(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up continues from the offset after the last loaded page, with no mask.
				loadData(lastIndex, false);
			}
		});
	}

	/**
	 * 城市为空时用最近一次定位的城市
	 */
	public void refreshData(String city, int type) {
		// A blank city, meaning null, empty or whitespace, falls back to the last located city, or
		// to "" when no location is known.
		if (StringUtils.isBlank(city)) {
			LocationInfo li = MainApp.getLocationMgr().getLastLocationInfo();
			city = li != null ? li.getCityName() : "";
		}
		cityName = city;
		stationType = type;
		// Always starts from offset 0 without a mask, so a change of city or type replaces the
		// rows.
		loadData(0, false);
	}

	private void loadData(int start, boolean showMask) {
		listView.setInitMsg();
		LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
		if (info != null) {
			locaInfo.put("long", info.getLongitude());
			locaInfo.put("lat", info.getLatitude());
		}
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/StationAction/queryStationList.do");
		req.setWhat(DATA_LOAD);
		req.setShowMask(showMask);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityName", cityName);
		params.put("type", stationType + "");
		// The coordinates travel as a JSON string with the keys long and lat; before any location
		// is known this is the empty object "{}".
		params.put("locationInfo", locaInfo.toString());
		params.put("start", start + "");
		// Page size. The handler takes the paging values from the server's echo, not from these
		// parameters.
		params.put("limit", "10");
		req.setParams(params);
		HttpUtils.post(getContext(), req, handler);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject obj = JSONObject.parseObject(msg.getData().getString("response"));
			if (obj.getBooleanValue("success")) {
				// 分页以服务端回传的 start、limit 为准
				JSONObject jp = JSONObject.parseObject(obj.getString("params"));
				int start = jp.getIntValue("start");
				lastIndex = start + jp.getIntValue("limit");
				// Only a reply for start 0 clears the rows; any other start appends to the
				// existing rows without checking for repeats.
				if (start == 0) {
					datas.clear();
				}
				JSONArray stationList = obj.getJSONObject("result").getJSONArray("stationList");
				// A missing stationList adds nothing but still counts as success, so lastIndex
				// still advances.
				for (int i = 0; stationList != null && i < stationList.size(); i++) {
					datas.add(stationList.getJSONObject(i));
				}
				adapter.notifyDataSetChanged();
				loadOver = true;
				// The listener receives only this view; it can read getDatas and getLoadOver from
				// it.
				if (networkCallback != null) {
					networkCallback.onCallback(StationListView.this);
				}
			} else {
				Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
				// On failure the rows and lastIndex stay as they were.
				loadOver = false;
			}
			// Ends the pull animation after both success and failure.
			listView.onRefreshComplete();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemClickCallback != null) {
			itemClickCallback.onCallback(position, datas.get(position));
		}
	}

	public void setOnItemClick(ICallback itemClick) {
		this.itemClickCallback = itemClick;
	}

	public void setNetworkCallback(ICallback networkCallback) {
		this.networkCallback = networkCallback;
	}

	/**
	 * Returns the live list, not a copy, so callers see later pages as they arrive.
	 */
	public List<JSONObject> getDatas() {
		return datas;
	}

	public boolean getLoadOver() {
		return loadOver;
	}

	private class StationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field, including the image request, is set again for
			// the row's position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.station_list_item, parent, false);
			}
			JSONObject obj = datas.get(position);
			((TextView) convertView.findViewById(R.id.station_item_name)).setText(obj.getString("LABEL_CN"));
			((TextView) convertView.findViewById(R.id.station_item_address)).setText(obj.getString("ADDRESS"));
			((TextView) convertView.findViewById(R.id.station_item_dist)).setText(StringUtils.defaultString(obj.getString("DIST")));
			((StarView) convertView.findViewById(R.id.station_item_score)).setScore(obj.getFloatValue("SERVICE_SCORE"));
			ImageReq req = new ImageReq((ImageView) convertView.findViewById(R.id.station_item_img), UrlUtils.getImgUrl(obj.getString("IMG")));
			req.setFailedBitmap(R.drawable.ico_no_picture);
			ImageUtils.get(getContext(), req);
			return convertView;
		}
	}
}
