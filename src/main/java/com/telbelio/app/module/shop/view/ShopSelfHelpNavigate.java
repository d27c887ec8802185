/*
 * Header that shows the car and the mileage; tapping the mileage opens an input dialog prefilled
 * with the last value. A valid all-digit entry closes the dialog and runs detectionAnima, which
 * stores the mileage, plays a scan line and then fires scanCallback and kmCallback with the
 * mileage. The open dialog is held in dialogReq, and each new dialog closes the previous one
 * first. upMove and downMove hide and show the info area.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.view.SelfHelpInKmview;

import org.apache.commons.lang3.StringUtils;

/**
 * 自助保养顶部：车型、里程（点击重输）与检测动画
 */
public class ShopSelfHelpNavigate extends FrameLayout implements View.OnClickListener {
	private View infoView, scanView;
	private TextView kmView;
	/**
	 * Last accepted mileage, prefilled into the dialog; empty until the first detection.
	 */
	private String km = "";
	private DialogReq dialogReq;
	private ICallback scanCallback, kmCallback;

	public ShopSelfHelpNavigate(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.shop_self_help_navigate, this);
		infoView = findViewById(R.id.shop_selfhelp_nav_info);
		scanView = findViewById(R.id.shop_selfhelp_nav_scan);
		kmView = (TextView) findViewById(R.id.shop_selfhelp_nav_km);
		kmView.setOnClickListener(this);
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		// With no car set, the car label keeps its layout text.
		if (car != null) {
			((TextView) findViewById(R.id.shop_selfhelp_nav_car)).setText(car.getBrandName() + " " + car.getTypeName());
		}
	}

	@Override
	public void onClick(View v) {
		// kmView is the only view given this listener.
		shoeInKmDialog(km);
	}

	public void shoeInKmDialog() {
		shoeInKmDialog(km);
	}

	/** 里程输入框，确定后开始检测 */
	public void shoeInKmDialog(String km) {
		// Closes any open dialog first so dialogReq tracks a single one.
		dismissDialog();
		SelfHelpInKmview view = new SelfHelpInKmview(getContext(), null, km);
		view.setBtnCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				String input = (String) objects[0];
				// Rejects empty text and anything with a non-digit, such as 12.5, -3 or a space;
				// no upper limit is applied.
				if (!StringUtils.isNumeric(input) || input.isEmpty()) {
					Toast.makeText(getContext(), "请输入当前行驶里程", Toast.LENGTH_SHORT).show();
				} else {
					dismissDialog();
					detectionAnima(input);
				}
			}
		});
		dialogReq = new DialogReq(view);
		DialogUtils.showDialog(getContext(), dialogReq);
	}

	public void dismissDialog() {
		if (dialogReq != null) {
			dialogReq.dismiss();
			dialogReq = null;
		}
	}

	/** 检测：扫描线动画，同时按里程加载项目 */
	public void detectionAnima(String km) {
		this.km = km;
		kmView.setText(km + "KM");
		scanView.setVisibility(VISIBLE);
		// Slides the scan line from the top to a full parent height down over 800 ms; the view
		// stays visible afterwards.
		TranslateAnimation anima = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		anima.setDuration(800);
		scanView.startAnimation(anima);
		// Both callbacks run as the animation starts, not when it ends.
		if (scanCallback != null) {
			scanCallback.onCallback();
		}
		if (kmCallback != null) {
			// Passes the accepted string, for example "35000", without the KM suffix.
			kmCallback.onCallback(km);
		}
	}

	public void setScanCallback(ICallback scanCallback) {
		this.scanCallback = scanCallback;
	}

	public void setKmCallback(ICallback kmCallback) {
		this.kmCallback = kmCallback;
	}

	public void upMove() {
		infoView.setVisibility(GONE);
	}

	public void downMove() {
		infoView.setVisibility(VISIBLE);
	}
}
