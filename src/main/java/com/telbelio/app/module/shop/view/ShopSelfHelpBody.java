/*
 * Shows the maintenance items for a mileage and sends the checked ids on. refreshData fetches
 * items for the current car and mileage; the handler hides the mask, sets the hint, and loads rows
 * with recommended items checked. setDatas instead loads items returned by the single-service
 * picker, all checked. Row taps toggle items; the add button opens the picker and next opens
 * ShopListAct, both with the checked ids. Scrolling fires the up or down callback when the list
 * leaves or returns to its first row.
 */
package com.telbelio.app.module.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.activity.SelfHelpSingleAct;
import com.telbelio.app.module.shop.activity.ShopListAct;
import com.telbelio.app.module.shop.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 建议保养项目列表：按里程加载推荐项目，可加单项服务，下一步进入保养方案
 */
public class ShopSelfHelpBody extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ItemAdapter adapter;
	private View maskView;
	private TextView hintView;
	/**
	 * Set true after either the server list or setDatas; nothing here resets it.
	 */
	private boolean loaded = false;
	/**
	 * Last direction reported, so each callback fires once per change instead of on every scroll
	 * event.
	 */
	private boolean up = false;
	private ICallback errorCallback, upCallback, downCallback;

	public ShopSelfHelpBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.shop_self_help_body, this);
		maskView = findViewById(R.id.shop_selfhelp_body_mask);
		hintView = (TextView) findViewById(R.id.shop_selfhelp_body_hint);
		adapter = new ItemAdapter(context);
		ListView listView = (ListView) findViewById(R.id.shop_selfhelp_body_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		findViewById(R.id.shop_selfhelp_body_add).setOnClickListener(this);
		findViewById(R.id.shop_selfhelp_body_next).setOnClickListener(this);
	}

	public void refreshData(String km) {
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		// No request is sent, so the mask is hidden here because no reply will come to hide it.
		if (car == null) {
			Toast.makeText(getContext(), "还未设定车型！", Toast.LENGTH_LONG).show();
			maskView.setVisibility(GONE);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", car.getCuid());
		// The mileage goes out as given; ShopSelfHelpNavigate only passes on all-digit input.
		params.put("mileage", km);
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SelfHelpAction/getMaintainMileageDetails.do", params);
		req.setShouldCache(false);
		HttpUtils.get(getContext(), req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before parsing so the mask clears on failure too.
			maskView.setVisibility(GONE);
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				JSONObject result = jo.getJSONObject("result");
				hintView.setText(result.getString("hint"));
				// Passing null ids makes every row's checked flag copy its recommend flag.
				adapter.setDatas(ItemAdapter.rows(result, null));
				loaded = true;
			} else {
				Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				if (errorCallback != null) {
					errorCallback.onCallback();
				}
			}
		}
	};

	public boolean idLoadData() {
		return loaded;
	}

	/** 单项服务选回的项目 */
	public void setDatas(JSONArray datas) {
		for (int i = 0; i < datas.size(); i++) {
			// Marks every returned item checked, changing the caller's objects in place.
			datas.getJSONObject(i).put("checked", true);
		}
		adapter.setDatas(datas);
		loaded = true;
	}

	/** 检测中的遮罩 */
	public void maskAnima() {
		maskView.setVisibility(VISIBLE);
		// Fades from 0.3 to full over 600 ms; the mask then stays visible until a reply or the
		// no-car path hides it.
		AlphaAnimation anima = new AlphaAnimation(0.3f, 1f);
		anima.setDuration(600);
		maskView.startAnimation(anima);
	}

	@Override
	public void onClick(View v) {
		// The same checked ids go to both buttons under itemIdList.
		ArrayList<Integer> ids = adapter.checkedIds();
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("itemIdList", ids);
		if (v.getId() == R.id.shop_selfhelp_body_add) {
			// The view's context must be an Activity; the picker's result goes back to it with
			// request code 10210.
			ActivityHelper.toActForResult((Activity) getContext(), SelfHelpSingleAct.class, bundle, 10210);
		} else if (ids.isEmpty()) {
			Toast.makeText(getContext(), "请选择保养项目", Toast.LENGTH_SHORT).show();
		} else {
			ActivityHelper.toAct((Activity) getContext(), ShopListAct.class, bundle);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.toggle(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with up false, scrolling so the first visible row is 2 picks upCallback, fires
		// it and sets up true; at row 5 nothing fires; back at row 0 downCallback fires. If the
		// chosen callback is null, up is left alone, so the change is tried again on later
		// scrolls.
		ICallback callback = firstVisibleItem > 0 ? upCallback : downCallback;
		if (up != firstVisibleItem > 0 && callback != null) {
			up = firstVisibleItem > 0;
			callback.onCallback();
		}
	}

	public void setErrorCallback(ICallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	public void setUpCallback(ICallback upCallback) {
		this.upCallback = upCallback;
	}

	public void setDownCallback(ICallback downCallback) {
		this.downCallback = downCallback;
	}
}
