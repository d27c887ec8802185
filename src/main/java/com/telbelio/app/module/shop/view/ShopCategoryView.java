/*
 * Hosts the two-pane shop category screen and loads its data from the server. refreshData requests
 * the category list, and on success the handler passes it to the left list. The left list's
 * callback then forwards the selected item's CATEGORY object to the right list. When the first
 * load fails, later window-focus gains retry it up to a total of three attempts. An offline
 * refresh view lets the user retry by hand.
 */
package com.telbelio.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.view.NotNetworkWifiRefreshView;

import java.util.HashMap;
import java.util.Map;

public class ShopCategoryView extends LinearLayout {

	/**
	 * Request code attached to the HTTP request so the handler can recognise the category
	 * response.
	 */
	private static final int WHAT_INIT = 1;
	private ShopCategoryRightList rightlist;
	private ShopCategoryLeftList leftList;
	/**
	 * Set to true only after a successful response. It stops the focus-driven retries once data is
	 * loaded.
	 */
	private boolean isLoad = false;
	private NotNetworkWifiRefreshView wifiRefreshView;	//无网络时的刷新视图

	/**
	 * Counts every call to refreshData, whether from construction, a manual refresh or a focus
	 * retry.
	 */
	private int connectCount = 0;

	public ShopCategoryView(Context context) {
		super(context);
		initView();
	}

	public ShopCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Each left-list item must contain a CATEGORY object shaped as ShopCategoryRightList.setDatas
	 * expects, with ADVERT and CATEGORY arrays.
	 */
	private ICallback leftCallback = new ICallback() {

		@Override
		public void onCallback(Object... paras) {
			if (paras != null && paras.length > 0) {
				JSONObject jo = (JSONObject) paras[0];
				rightlist.setDatas(jo.getJSONObject("CATEGORY"));
			}
		}
	};

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.shop_category, this, true);
		leftList = (ShopCategoryLeftList) findViewById(R.id.shop_category_left);
		rightlist = (ShopCategoryRightList) findViewById(R.id.shop_category_right);
		leftList.setCallback(leftCallback);
		wifiRefreshView = (NotNetworkWifiRefreshView) findViewById(R.id.NotNetworkWifiRefreshView);
		// The refresh view is shown and wired only if there is no network at construction time. A
		// later successful load hides it.
		if (!NetworkMgr.isNetworkAvailable(getContext())) {
			wifiRefreshView.setVisibility(View.VISIBLE);
			wifiRefreshView.setClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshData();
				}
			});
		}
		refreshData();
	}

	public void refreshData() {
		connectCount++;
		Map<String, String> params = new HashMap<String, String>();
		LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
		// The geo parameter is sent as "latitude,longitude" only when a last known location
		// exists, and is omitted otherwise.
		if (locationInfo != null)
			params.put("geo", locationInfo.getLatitude() + ","
					+ locationInfo.getLongitude());

		String url = EnvMgr.getAppCtx() + "/GoodsAction/getCategory.do";
		HttpReq req = new HttpReq(url);
		req.setWhat(WHAT_INIT);
		req.setShowMask(true);
		req.setParams(params);
		HttpUtils.get(getContext(), req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String rp = bundle.getString("response");
			// The response is parsed before checking what, so every message must carry a
			// "response" string.
			JSONObject jo = JSON.parseObject(rp);
			switch (msg.what) {
			case WHAT_INIT:
				if (jo.getBooleanValue("success")) {
					isLoad = true;
					JSONArray ja = jo.getJSONArray("result");
					leftList.setDatas(ja);
					wifiRefreshView.setVisibility(View.GONE);
				} else {
					Toast.makeText(getContext(), jo.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// For example, construction makes the first attempt (count 1). If it fails, the next two
		// focus gains retry (counts 2 and 3), and after that only the manual refresh view can
		// trigger further requests.
		if (hasFocus && !isLoad && connectCount < 3) {
			refreshData();
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
