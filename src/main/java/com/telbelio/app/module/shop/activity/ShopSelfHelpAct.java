/*
 * Hosts the suggested maintenance screen, built from a navigation view that collects mileage and a
 * body view that loads items for it. setCallback links the two: a scan in the navigator starts the
 * body's mask animation, the body's up and down callbacks move the navigator, and a mileage
 * entered in the navigator reloads the body. An optional km and title come from the intent; on
 * first window focus the screen either starts detection with that km or asks for a mileage. The
 * action bar button opens the maintenance manual, whose returned mileage also starts detection.
 */
package com.telbelio.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.shop.view.ShopSelfHelpBody;
import com.telbelio.app.module.shop.view.ShopSelfHelpNavigate;

import org.apache.commons.lang3.StringUtils;

/**
 * 自助保养
 * 
 * */
public class ShopSelfHelpAct extends BaseActionBarReturnAct {
	// 进入和退出的参数
	public static final int nextPage = 1;
	public static final int backPage = -1;

	// 控件
	private ShopSelfHelpNavigate shopSelfHelpNavigate;
	private ShopSelfHelpBody shopSelfHelpBody;
	/**
	 * Mileage from the intent; left empty when none is passed, in which case the user is asked for
	 * it on first focus.
	 */
	private String km = "";

	/**
	 * Makes the first-focus setup in onWindowFocusChanged run only once.
	 */
	private boolean isLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("建议保养项目");
		setContentView(R.layout.shop_self_help);

		// 获得控件
		shopSelfHelpNavigate = (ShopSelfHelpNavigate) findViewById(R.id.shop_selfHelp_navigate);
		shopSelfHelpBody = (ShopSelfHelpBody) findViewById(R.id.shop_selfHelp_body);
		// When the body reports an error, the mileage dialog is shown again.
		shopSelfHelpBody.setErrorCallback(new ICallback() {
			
			@Override
			public void onCallback(Object... objects) {
				shopSelfHelpNavigate.shoeInKmDialog();
			}
		});
		setCallback();
		createRightView("保养手册");

		// 更新坐标
		updateLocation();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && StringUtils.isNotEmpty(bundle.getString("km"))) {
			km = bundle.getString("km");
		}
		if (bundle != null && StringUtils.isNotEmpty(bundle.getString("title"))) {
			this.setTitle(bundle.getString("title"));
		}
	}

	@Override
	protected void onConfirmClick(View v) {
		// Opens the manual with request code 10200 and closes any open mileage dialog.
		ActivityHelper.toActForResult(this, SelfHelpManualAct.class, null, 10200);
		shopSelfHelpNavigate.dismissDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		switch (requestCode) {
		case 10200:
			// A returned mileage starts detection; any other result reopens the mileage dialog
			// only when idLoadData reports false.
			if (responseCode == SelfHelpManualAct.RESULT_KM) {
				String km = intent.getStringExtra("km");
				shopSelfHelpNavigate.detectionAnima(km);
			} else if (!shopSelfHelpBody.idLoadData()) {
				shopSelfHelpNavigate.shoeInKmDialog();
			}
			break;
		case 10210:
			// Items picked on the single-item screen replace the body's data; a missing or
			// unparsable array is ignored.
			if (responseCode == SelfHelpSingleAct.RESULT_ITEMS) {
				String data = intent.getStringExtra("data");
				JSONArray datas = JSONArray.parseArray(data);
				if (datas != null) {
					shopSelfHelpBody.setDatas(datas);
				}
			}
			break;
		}

	}

	private void setCallback() {
		// 去扫描回调,扫描遮罩
		shopSelfHelpNavigate.setScanCallback(new ICallback() {

			@Override
			public void onCallback(Object... objects) {
				shopSelfHelpBody.maskAnima();
			}
		});
		// 上提回调
		shopSelfHelpBody.setUpCallback(new ICallback() {

			@Override
			public void onCallback(Object... objects) {
				shopSelfHelpNavigate.upMove();
			}
		});
		// 下移回调
		shopSelfHelpBody.setDownCallback(new ICallback() {

			@Override
			public void onCallback(Object... objects) {
				shopSelfHelpNavigate.downMove();
			}
		});
		// 里程回调
		shopSelfHelpNavigate.setKmCallback(new ICallback() {

			@Override
			public void onCallback(Object... objects) {
				// objects[0] is cast to String; a null or empty mileage does not reload the body.
				String km = (String) objects[0];
				if (km != null && !km.isEmpty()) {
					shopSelfHelpBody.refreshData(km);
				}
			}
		});

	}

	private void updateLocation() {
		try {
			// Location update failures are printed and otherwise ignored so the screen still
			// opens.
			MainApp.getLocationMgr().updataLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs the first time the window gains focus; with a km the dialog is filled, dismissed
		// and detection starts directly, otherwise an empty mileage dialog is shown.
		if (hasFocus && !isLoad) {
			if (StringUtils.isNotBlank(km)) {
				shopSelfHelpNavigate.shoeInKmDialog(km);
				shopSelfHelpNavigate.dismissDialog();
				shopSelfHelpNavigate.detectionAnima(km);
			} else {
				shopSelfHelpNavigate.shoeInKmDialog();
			}
			isLoad = true;
		}

	}

}
