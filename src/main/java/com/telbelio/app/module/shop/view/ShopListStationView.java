/*
 * Shows one service station's name, address, image and service count and cost, with a checkbox
 * marking whether the station is chosen. loadData fills the views from a station JSON object and
 * checks the box again. Checkbox changes update isSelect and are forwarded to selectCallback.
 * getSelectServiceId reports the station's serverId only while the box is checked.
 */
package com.telbelio.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.widget.view.MyCheckBox;

public class ShopListStationView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {
	
	private TextView name,address,makeService,serviceCount,serviceCost;
	private MyCheckBox check;
	
	private ImageView Img;
	
	/**
	 * Called with the new checked state as a Boolean each time the checkbox changes.
	 */
	public ICallback selectCallback;
	
	private JSONObject station;
	
	/**
	 * Starts true and is reset to true by every loadData, so a newly loaded station counts as
	 * selected.
	 */
	private boolean isSelect = true;
	
	public ShopListStationView(Context context) {
		this(context, null);
	}
	
	public ShopListStationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(); 
	}
	
	@SuppressLint("InflateParams")
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.shop_list_station_view,this);
		Img = (ImageView) findViewById(R.id.shop_list_view_service_img);
		check = (MyCheckBox) findViewById(R.id.shop_list_view_service_check);
		
		name = (TextView) findViewById(R.id.shop_list_view_service_name);
		address = (TextView) findViewById(R.id.shop_list_view_service_addr);
		
		makeService = (TextView) findViewById(R.id.makeService);
		makeService.setText(MainApp.getStringMgr().get("ShopListStationView_yyqtfud","选择其他服务店"));

		check.setOnCheckedChangeListener(this);
		
		serviceCount = (TextView) findViewById(R.id.shop_list_view_service_count);
		serviceCost = (TextView) findViewById(R.id.shop_list_view_service_cost);
	}
	@SuppressLint("ResourceAsColor") 
	public void loadData(JSONObject station){
		// A null station is replaced by an empty object, so the text views get null strings and
		// both id getters return 0.
		if (station==null) {
			station = new JSONObject();
		}
		this.station = station;
		name.setText(station.getString("serverName"));
		address.setText(station.getString("serverAddress"));
		
		String imgPath = station.getString("serverImg");
		if (imgPath!=null) {
			// Paths not starting with "http" are treated as relative and prefixed with the image
			// server context. No image request is made when serverImg is absent.
			if (!imgPath.startsWith("http")) {
				imgPath = EnvMgr.getImageServerCtx() + imgPath;
			} 
			ImageReq req = new ImageReq(Img, imgPath);
			ImageUtils.get(this.getContext(), req);
			
		}
		isSelect = true;
		check.setChecked(true);
		
	}
	
	public void setServiceCountAndCost(String Count,String Cost){
		serviceCount.setText(Count);
		serviceCost.setText(Cost);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			isSelect = true;
		} else {
			isSelect = false;
		}
		
		if (selectCallback!=null) {
			selectCallback.onCallback(isChecked);
		}
		
	}
	
	/**
	 * For example, with serverId 7 this returns 7 while the box is checked and 0 after it is
	 * unchecked. It also returns 0 before any station is loaded.
	 */
	public int getSelectServiceId() {
		return station!=null && isSelect?station.getIntValue("serverId"):0;
	}
	/**
	 * Returns the loaded station's id whatever the checkbox state.
	 */
	public int getServiceId(){
		return station!=null?station.getIntValue("serverId"):0;
	}
	

}
