/*
 * Holds flat maintenance-item rows whose checked state lives in a "checked" flag on each JSON
 * object. rows() flattens the grouped server result and sets that flag; setDatas takes the array;
 * toggle flips a flag in place. getChecked and checkedIds collect checked rows and their ids in
 * list order. Because the objects are changed in place, anyone else holding the same array sees
 * the same flags.
 */
package com.telbelio.app.module.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养项目行（itemID, itemName, recommend, checked），点击切换勾选
 */
public class ItemAdapter extends BaseAdapter {
	private Context context;
	private JSONArray datas = new JSONArray();

	public ItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 展开 getMaintainMileageDetails 的分组；checkedIds 为空时勾选推荐项目
	 */
	public static JSONArray rows(JSONObject result, List<Integer> checkedIds) {
		JSONArray rows = new JSONArray();
		// A missing top-level items array yields an empty result.
		JSONArray groups = result.getJSONArray("items");
		for (int i = 0; groups != null && i < groups.size(); i++) {
			JSONArray items = groups.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.size(); j++) {
				JSONObject item = items.getJSONObject(j);
				// Only null falls back to recommend; an empty list unchecks everything. Example:
				// with checkedIds [3,7], item 7 is checked and item 5 is not, whatever recommend
				// says.
				item.put("checked", checkedIds != null ? checkedIds.contains(item.getInteger("itemID")) : item.getBooleanValue("recommend"));
				// The item object itself is added, so the flag just set is carried by the returned
				// row.
				rows.add(item);
			}
		}
		return rows;
	}

	public void setDatas(JSONArray datas) {
		// The array must be non-null, because getCount reads its size.
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void toggle(int position) {
		JSONObject item = datas.getJSONObject(position);
		// Flips the stored flag, so getChecked and the next bind both see the new state.
		item.put("checked", !item.getBooleanValue("checked"));
		notifyDataSetChanged();
	}

	public JSONArray getChecked() {
		JSONArray checked = new JSONArray();
		for (int i = 0; i < datas.size(); i++) {
			if (datas.getJSONObject(i).getBooleanValue("checked")) {
				// Returns the same row objects, not copies.
				checked.add(datas.getJSONObject(i));
			}
		}
		return checked;
	}

	public ArrayList<Integer> checkedIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		JSONArray checked = getChecked();
		for (int i = 0; i < checked.size(); i++) {
			ids.add(checked.getJSONObject(i).getInteger("itemID"));
		}
		return ids;
	}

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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.self_help_item, null);
		}
		JSONObject item = datas.getJSONObject(position);
		((CheckBox) view.findViewById(R.id.self_help_item_check)).setChecked(item.getBooleanValue("checked"));
		((TextView) view.findViewById(R.id.self_help_item_name)).setText(item.getString("itemName"));
		// The tag marks server-recommended items, whether or not they are checked.
		view.findViewById(R.id.self_help_item_tag).setVisibility(item.getBooleanValue("recommend") ? View.VISIBLE : View.GONE);
		return view;
	}
}
