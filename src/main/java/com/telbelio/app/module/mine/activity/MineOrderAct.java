/*
 * Order center screen: a row of tab buttons filters an order list by status. onCreate reads the
 * starting type and tab index from the extras, collects the tabs from the mine_order_type group,
 * and starts the first load. Each tab click restyles the old and new tab, maps the tab index to a
 * status string and reloads the list. The list reports each load back through callback, which
 * shows or hides the empty placeholder.
 */
package com.telbelio.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.module.mine.view.OrderTypeListView;
import com.telbelio.app.module.station.view.StationButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 订单中心界面
 */
public class MineOrderAct extends BaseActionBarReturnAct implements
		View.OnClickListener {

	private LinearLayout group;
	private List<StationButton> buttons;
	private int curIndex;
	private String type = "";
	private OrderTypeListView list;
	private View empty;

	/**
	 * Receives the list passed by OrderTypeListView as objects[0]; a null or empty list shows the
	 * empty placeholder, anything else hides it.
	 */
	private ICallback callback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			@SuppressWarnings("unchecked")
			List<JSONObject> datas = (List<JSONObject>) objects[0];
			if (datas != null && datas.size() != 0) {
				empty.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_all_order);
		setContentView(R.layout.mine_order_view_content);

		Bundle b = getIntent().getExtras();

		if (b == null) {
			Toast.makeText(this, "数据错误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// An absent or empty type keeps the default empty string, the same value setTypeListView
		// uses for tab 0.
		if (StringUtils.isNotEmpty(b.getString("type"))) {
			type = b.getString("type");
		}

		// Key "curIndex" as the menus pass it, as an int ("!!1") or a string ("1"); a missing key
		// gives 0. It indexes buttons, so it must be below the number of tab buttons.
		curIndex = NumberUtils.toInt(String.valueOf(b.get("curIndex")));

		list = (OrderTypeListView) findViewById(R.id.mine_order_list);
		list.setICallback(callback);

		group = (LinearLayout) findViewById(R.id.mine_order_type);
		empty = findViewById(R.id.mine_order_empty);
		empty.setVisibility(View.GONE);

		initButton();

		// Runs last because the list callback writes to empty and the tabs must already be
		// collected.
		initAct(curIndex, type);
	}

	private void initAct(int index, String type) {
		list.refreshData(type);
		// Only the start tab is styled here; the type comes from the extras and is not derived
		// from index, so the two extras must agree.
		buttons.get(index).setActiveStyle(true);
	}

	private void initButton() {
		int count = group.getChildCount();
		if (buttons == null) {
			buttons = new ArrayList<StationButton>();
		} else {
			buttons.clear();
		}
		// Every child is cast to StationButton, so the group may hold only those, and child order
		// defines the indices that setTypeListView maps to types.
		for (int i = 0; i < count; i++) {
			StationButton button = (StationButton) group.getChildAt(i);
			button.setClickable(true);
			button.setOnClickListener(this);
			buttons.add(button);
		}
	}

	@Override
	public void onClick(View view) {
		if (view instanceof StationButton) {
			setButtonStyle(curIndex, buttons.indexOf(view));
		}
	}

	private void setButtonStyle(int oldIdx, int idx) {

		// Clicking the active tab skips the deactivation but still reloads the list.
		if (oldIdx != idx) {
			StationButton oldBtn = buttons.get(oldIdx);
			if (oldBtn != null)
				oldBtn.setActiveStyle(false);
		}

		StationButton button = buttons.get(idx);
		if (button != null)
			button.setActiveStyle(true);

		setTypeListView(idx);
	}

	private void setTypeListView(int idx) {

		curIndex = idx;

		// Indices above 4 leave type unchanged, so the list reloads the previous status while the
		// new tab is highlighted.
		switch (idx) {
		case 0:
			type = "";
			break;
		case 1:
			type = "to_pay";
			break;
		case 2:
			type = "to_delevery";
			break;
		case 3:
			type = "to_recever";
			break;
		case 4:
			type = "to_comment";
			break;

		default:
			break;
		}
		list.refreshData(type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both request codes reload the list with the current type, so orders refresh when a
		// screen started for a result returns.
		switch (requestCode) {
		case 10401:
			list.refreshData(type);
			break;
		case 10601:
			list.refreshData(type);
			break;
		default:
			break;
		}

	}

}
