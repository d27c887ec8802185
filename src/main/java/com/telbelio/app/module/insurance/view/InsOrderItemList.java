/*
 * Wires an InsOrderItemAdapter into a nested expandable list with no divider or group arrow;
 * setDatas passes data to the adapter and opens group 0.
 */
package com.telbelio.app.module.insurance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.android.common.widget.list.NestExpandListView;
import com.telbelio.app.module.insurance.adapter.InsOrderItemAdapter;

/**
 * 订单中已选择的保险（只读），一个分组，始终展开。
 */
public class InsOrderItemList extends NestExpandListView {

	private InsOrderItemAdapter myAdapter;

	public InsOrderItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setGroupIndicator(null);
		myAdapter = new InsOrderItemAdapter(context);
		setAdapter(myAdapter);
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so tapping the group cannot collapse it.
				return true;
			}
		});
	}

	public void setDatas(JSONArray datas) {
		myAdapter.setDatas(datas);
		// Expanding comes after the data is set, so group 0 must exist in the adapter by then.
		expandGroup(0);
	}
}
