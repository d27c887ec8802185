/*
 * A full-width drop-down popup whose content is a ListView of city names. initData fills the list
 * from the result array and reports the first city, and each tap reports the tapped city through
 * the same callback. List rows and the cities array share indices because the names are built from
 * it in order.
 */
package com.telbelio.app.module.common.widget.win;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.widget.popupwin.MyPopupWin;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下拉的城市列表。回调参数：(this, 城市{CITYNAME,...}[, true=只选中不刷新])。
 */
public class TitlePopup extends MyPopupWin implements AdapterView.OnItemClickListener {

	private final ListView list;
	private JSONArray cities = new JSONArray();
	private ICallback popupItemCallback;

	public TitlePopup(Context context) {
		super(context);
		list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		list.setOnItemClickListener(this);
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setPopupItemCallback(ICallback popupItemCallback) {
		this.popupItemCallback = popupItemCallback;
	}

	/**
	 * @param response 城市接口的完整返回，result 为城市数组；第一个城市（当前城市）被选中但不刷新
	 */
	public void initData(JSONObject response) {
		// The callback must be set before this call, or the first city's initial selection is not
		// reported.
		cities = response.getJSONArray("result");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cities.size(); i++) {
			names.add(cities.getJSONObject(i).getString("CITYNAME"));
		}
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, names));
		// An empty result leaves the list empty and reports nothing.
		if (!cities.isEmpty() && popupItemCallback != null) {
			popupItemCallback.onCallback(this, cities.getJSONObject(0), true);
		}
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (popupItemCallback != null) {
			// Taps pass only two arguments, so the third, select-only flag is absent here.
			popupItemCallback.onCallback(this, cities.getJSONObject(position));
		}
	}
}
