/*
 * Shows one station's details with a button to select it. initAct replaces the parent's setup: it
 * reads cuid and type from the intent's "data" JSON, closes the screen when cuid is blank, and
 * otherwise wires the select button and load listener before loading the station through the
 * parent's refreshData. The bottom bar stays hidden until the load callback fires, so selection is
 * offered only after data has loaded. Selecting returns the station JSON under "station" with
 * result code 12, which ShopSelfHelpStationAct passes on to its own caller.
 */
package com.telbelio.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.module.station.activity.StationDetailAct;
import com.telbelio.app.module.station.view.StationDetailView;

import org.apache.commons.lang3.StringUtils;

public class ShopSelfHelpStationDetailAct extends StationDetailAct implements View.OnClickListener{

	private LinearLayout bbarLayout;
	private Button btnSel;
	
	@Override
	protected void initAct() {
		
		setTitle("服务店");
		setContentView(R.layout.shop_selfhelp_station);
		
		view = (StationDetailView) findViewById(R.id.shop_selfhelp_station);
		view.setVisibility(View.GONE);
		
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			String dataStr = bundle.getString("data");
			
			if (StringUtils.isNotBlank(dataStr)) {
				try {
					JSONObject params = JSONObject.parseObject(dataStr);
					cuid = params.getString("cuid");
					// type is 0 when the key is absent; the station list screen sends "1".
					type = params.getIntValue("type");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (StringUtils.isBlank(cuid)) {
			Toast.makeText(this, "缺少参数！", Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			bbarLayout = (LinearLayout) findViewById(R.id.shop_selfhelp_station_bbar);
			bbarLayout.setVisibility(View.GONE);
			
			btnSel = (Button) findViewById(R.id.shop_selfhelp_station_select);
			btnSel.setOnClickListener(this);
			
			view.setOnLoadListener(onLoadListener);
			
			view.setType(type);
			
			refreshData(cuid, 1);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnSel) {
			JSONObject data = view.getData();
			Intent intent = new Intent();
			intent.putExtra("station", data.toJSONString());
			// Result code 12 is the value ShopSelfHelpStationAct checks before forwarding the
			// station.
			setResult(12, intent);
			this.finish();
		}
	}
	
	private ICallback onLoadListener = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			bbarLayout.setVisibility(View.VISIBLE);
		}
		
	};
}
