/*
 * Shopping-cart screen whose content is a MineCartView built in code. deleteCart sends the
 * selected item ids to the server, and the handler reloads the view when the reply reports
 * success. Results from the order form reload the cart, while results under request code 12 carry
 * a chosen station that is handed to the view. The back key first tries to close the view's
 * service-item window and only then finishes the screen.
 */
package com.telbelio.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.mine.view.MineCartView;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;
import com.telbelio.app.module.station.pojo.StationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineCartAct extends BaseActionBarReturnAct{
	private MineCartView view;
	
	private boolean isMask = false;

	private static final int WHAT_CART_DELETE = 0x0001;

	private Map<String, Object> ext = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new MineCartView(this);
		view.refreshData();
		setContentView(view);
		setTitle(R.string.mine_cart_title);
	}
	
	/**
	 * Packs the ids into a JSON array string, so ids "a" and "b" go out as idList=["a","b"] on an
	 * uncached GET tagged WHAT_CART_DELETE.
	 */
	public void deleteCart(List<String> idList) {
		JSONArray ja = new JSONArray();
		for(String id : idList){
			ja.add(id);
		}
		String url = EnvMgr.getAppCtx() + "/CartAction/delCart.do";
		HttpReq req = new HttpReq(url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("idList", ja.toJSONString());
		req.setParams(params);
		req.setShouldCache(false);
		req.setWhat(WHAT_CART_DELETE);
		HttpUtils.get(this, req, handler);
	}

	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_CART_DELETE:
				// A successful delete reloads the cart from the server; a failed one only sets
				// isMask and leaves the view unchanged.
				if(jo.getBooleanValue("success")){
					view.refreshData();
				}else{
					isMask = true;
				}
				break;
			}
		};
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case ShopOrderFormAct.REQUEST_CODE:
				// The cart reloads after the order form returns, whatever its result code.
				view.refreshData();
				break;
			// Results under this code carry a station as a JSON string under "station". A parse
			// error is caught and leaves station null, so the view is not updated.
			case 12:
				JSONObject station = null;
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String stationStr = data.getExtras().getString("station");
						try {
							station = JSONObject.parseObject(stationStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(station != null){
							StationInfo stationInfo = new StationInfo(station);
							view.setStation(stationInfo);
						}
					}
				}
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		boolean allowBack = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// hideServiceItemWin returning true means a window was closed, so this back press only
			// closes it and the screen stays. Repeated back events skip this check and finish the
			// screen.
			boolean isClose = view.hideServiceItemWin();
			if(isClose){
				allowBack = false;
			}else{
				allowBack = true;
			}
		}
		if(allowBack){
			finish();
		}
		return allowBack;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
