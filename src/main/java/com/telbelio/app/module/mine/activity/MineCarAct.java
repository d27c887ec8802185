/*
 * Shows the user's cars and lets them add one. The list view reports each loaded data set through
 * the callback, which hides or shows the empty-state placeholder. Both the right header button and
 * the placeholder's button log the same event and open CarSelectAct for a result. A 20000 result
 * reloads the list, or removes one car when it comes back under changeCarCode.
 */
package com.telbelio.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.mine.view.MineCarListView;

public class MineCarAct extends BaseActionBarReturnAct implements OnClickListener {


	/**
	 * Request code whose results carry "carId" and "cuid" extras naming a car to remove from the
	 * list.
	 */
	public static final int changeCarCode = 22;
	
	/**
	 * Request code used when opening CarSelectAct to add a car.
	 */
	public static final int myRequestCode = 1;
	
	private MineCarListView list;
	
	private View empty;
	
	private View addCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.mine_all_cars);
		setContentView(R.layout.mine_car_view);
		list = (MineCarListView) findViewById(R.id.mine_car_list);
		list.refreshData();
		list.setICallback(callback);
		empty = findViewById(R.id.mine_car_empty);
		addCar = empty.findViewById(R.id.mine_car_empry_btn);
		addCar.setOnClickListener(this);
		
		
		// Adds the right header button, whose label comes from the app string manager under the
		// "MineCarAct_xz" key; taps arrive in onConfirmClick.
		createRightView(MainApp.getStringMgr().get("MineCarAct_xz", "新增"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case myRequestCode:
				// The list is reloaded only when the result code is 20000; other results leave it
				// as it is.
				if(resultCode == 20000){
					list.refreshData();
				}
				break;
			case changeCarCode:
				if(resultCode == 20000){
					String cuid = data.getStringExtra("cuid");
					String carId = data.getStringExtra("carId");
					// Passes both identifiers to the list view, which removes that car.
					list.delteCar(carId, cuid);
				}
				break;
		}
	}
	
	private ICallback callback = new ICallback() {
		
		@Override
		public void onCallback(Object... objects) {
			// The first argument is read as the loaded car array; null or an empty array shows the
			// placeholder, and any other array hides it.
			JSONArray datas = (JSONArray) objects[0];
			if(datas != null && datas.size() != 0){
				empty.setVisibility(View.GONE);
			}else{
				empty.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	protected void onConfirmClick(View v) {
		LogMgr.getInstance(this).logClientInfo("MineCarAct_add");
		ActivityHelper.toActForResult(this, CarSelectAct.class, null, myRequestCode);
	}

	@Override
	public void onClick(View view) {
		if(view == addCar){
			LogMgr.getInstance(this).logClientInfo("MineCarAct_add");
			ActivityHelper.toActForResult(this, CarSelectAct.class, null, myRequestCode);
		}
	}
}
