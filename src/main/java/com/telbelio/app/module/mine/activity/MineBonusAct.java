/*
 * Shows the user's coupons on two tabs, a current list and a history list, with one list visible
 * at a time. A tab click highlights its StationButton, refreshes that list and hides the other
 * one. Both lists report their loaded data through one shared callback, which toggles a single
 * empty-state view, so the list that reported last decides whether it shows. An action-bar button
 * opens MineBonusActiveAct, and coming back with result 1 reloads the current tab.
 */
package com.telbelio.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.mine.view.MineBonusHisListView2;
import com.telbelio.app.module.mine.view.MineBonusListView2;
import com.telbelio.app.module.station.view.StationButton;

public class MineBonusAct extends BaseActionBarReturnAct implements
		View.OnClickListener {

	public static final int MINE_BOUNS_ACTIVE = 1;
	private StationButton bonusTab;
	private StationButton bonusHisTab;
	private MineBonusListView2 bonusView;
	private MineBonusHisListView2 bonusHisView;

	private View actionBarRightView;

	private View activeBtn;
	private View empty;

	private int curIdex = 0;

	@Override
	protected void onCustRightViewCreate(LinearLayout parent) {
		super.onCustLeftViewCreate(parent);
		// Inflated only on the first call, so a repeated action-bar setup does not add the button
		// twice.
		if (actionBarRightView == null) {
			actionBarRightView = myInflater.inflate(
					R.layout.mine_bonus_actionbar, null);
			activeBtn = actionBarRightView
					.findViewById(R.id.mine_bonus_actionbar_active);
			activeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toActiveAct();
				}
			});
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(actionBarRightView, layout);
		}
	}

	private void toActiveAct() {
		ActivityHelper.toActForResult(this, MineBonusActiveAct.class, null,
				MINE_BOUNS_ACTIVE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogMgr.getInstance(this).logClientInfo("我的优惠券");
		
		setTitle(getResources().getString(R.string.mine_bonus_title));

		setContentView(R.layout.mine_bonus);

		bonusView = (MineBonusListView2) findViewById(R.id.bonus_list);
		bonusView.setUseBonus(false);
		// Both lists start hidden; initBonusData at the end of onCreate makes the current tab the
		// visible one.
		bonusView.setVisibility(View.GONE);
		bonusView.setICallback(callback);
		
		bonusHisView = (MineBonusHisListView2) findViewById(R.id.bonus_his_list);
		bonusHisView.setVisibility(View.GONE);
		bonusHisView.setICallback(callback);

		bonusTab = (StationButton) findViewById(R.id.mine_bonus_tab1_btn);
		bonusTab.setOnClickListener(this);
		bonusHisTab = (StationButton) findViewById(R.id.mine_bonus_tab2_btn);
		bonusHisTab.setOnClickListener(this);

		empty = findViewById(R.id.mine_order_bonus_empty);

		initBonusData();

	}

	private void initBonusData() {
		bonusTab.setActiveStyle(true);
		bonusHisTab.setActiveStyle(false);

		bonusView.refreshData();
		bonusView.setVisibility(View.VISIBLE);
		bonusHisView.setVisibility(View.GONE);
	}

	private void initHisBonusData() {
		bonusTab.setActiveStyle(false);
		bonusHisTab.setActiveStyle(true);

		bonusHisView.refreshData();
		bonusView.setVisibility(View.GONE);
		bonusHisView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on the result code, not the request code: any returning screen with result 1
		// (MINE_BOUNS_ACTIVE) switches to the current tab and reloads it.
		switch (resultCode) {
		case MINE_BOUNS_ACTIVE:
			initBonusData();
			bonusView.refreshData();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == bonusTab) {
			initBonusData();
		} else if (view == bonusHisTab) {
			initHisBonusData();
		}
	}
	
	private ICallback callback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// The first callback argument must be a JSONArray. Null or size 0 shows the empty
			// view, while an array of, say, 3 items hides it.
			JSONArray datas = (JSONArray) objects[0];
			if (datas == null || datas.size() == 0) {
				empty.setVisibility(View.VISIBLE);
			} else {
				empty.setVisibility(View.GONE);
			}
		}
	};
}
