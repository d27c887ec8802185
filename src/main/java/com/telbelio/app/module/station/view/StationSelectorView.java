/*
 * Cart section that sends the user off to pick a station and lists the chosen service items with
 * their count and total. Tapping the station row starts ShopSelfHelpStationAct for a result.
 * Tapping the items row shows or hides a panel of item names, which setItemPrice rebuilds on each
 * call.
 */
package com.telbelio.app.module.station.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationAct;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 购物车中的服务站选择：点“选择服务站”去选站（请求码12，结果 station 由宿主接收），
 * 点服务项目行展开/收起所选服务项目。
 */
public class StationSelectorView extends LinearLayout implements View.OnClickListener {

	private View stationView;
	private TextView itemsView;
	private LinearLayout itemWin;

	public StationSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.station_selector_view, this, true);
		stationView = findViewById(R.id.station_selector_station);
		stationView.setOnClickListener(this);
		itemsView = (TextView) findViewById(R.id.station_selector_items);
		itemsView.setOnClickListener(this);
		itemWin = (LinearLayout) findViewById(R.id.station_selector_item_win);
	}

	public void selectStation() {
		// The context must be an Activity, because the result returns to it, and the host must
		// handle request code 12; no extras are passed.
		ActivityHelper.toActForResult((Activity) getContext(), ShopSelfHelpStationAct.class, null, 12);
	}

	/**
	 * @return 是否隐藏了正在显示的服务项目窗口
	 */
	public boolean hideServiceItemWin() {
		// Hides the panel only when it is visible; the return value tells the caller whether
		// anything was closed.
		if (itemWin.getVisibility() == VISIBLE) {
			itemWin.setVisibility(GONE);
			return true;
		}
		return false;
	}

	public void setItemPrice(List<JSONObject> items, float cost) {
		// For three items and a cost of 45.5 this shows "服务项目 3 项  ￥45.50".
		itemsView.setText("服务项目 " + items.size() + " 项  " + new DecimalFormat("￥0.00").format(cost));
		// The rows are rebuilt on each call, so repeated calls don't pile up old rows.
		itemWin.removeAllViews();
		for (JSONObject item : items) {
			TextView row = new TextView(getContext());
			row.setText(item.getString("SERVICE_ITEM_NAME"));
			itemWin.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == stationView) {
			selectStation();
		} else if (!hideServiceItemWin()) {
			itemWin.setVisibility(VISIBLE);
		}
	}
}
