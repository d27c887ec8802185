/*
 * Home-screen fragment that builds a HomeIndexView, registers itself as the view's menu-item
 * callback and opens the matching screen for each tapped entry. setAddress turns a city JSON
 * string into a LocationInfo that relabels the view and updates the app-wide location manager.
 * Lifecycle hooks refresh data on window focus and start or stop the view's auto scroll on resume
 * and pause. updateIncomeData sends the income query, whose reply comes back on the lazily built
 * handler and is written into the two surrender text views bound during onCreateView.
 */
package com.telbelio.app.module.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.home.view.HomeIndexView;
import com.telbelio.app.module.insurance.InsInquireIndexAct;
import com.telbelio.app.module.insurance.surrender.InsSurrenderIndexAct;
import com.telbelio.app.module.insurance.surrender.InsSurrenderInstructionAct;
import com.telbelio.app.module.torefuel.activity.ToRefuelAct;
import com.telbelio.app.module.trafficviolation.activity.QueryTraAct;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeFrag extends BaseFragment implements ICallback {
	private HomeIndexView myContentView;
	/**
	 * Passed to the content view; any call, whatever its arguments, opens the system wireless
	 * settings screen from the host activity.
	 */
	private ICallback netCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myContentView =new HomeIndexView(getActivity());
		myContentView.setNetCallback(netCallback);
		myContentView.setOnMenuItemClick(this);
		// Must follow the view's creation: it looks up dayTv, incomeTv and the surrender layout
		// inside myContentView, and parseResult later writes to those text views.
		this.stopProtect();
		jsMgr = new JSMgr(getActivity());
		return getView(myContentView);
	}

	/**
	 * Expects a JSON object string with CITY and CITY_NAME; null or empty input is ignored. The
	 * new LocationInfo is stamped with the current time and handed to the location manager even
	 * when the view has not been created yet.
	 */
	public void setAddress(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject res = JSON.parseObject(jsonStr);
			LocationInfo newlocationInfo = new LocationInfo();
			newlocationInfo.setCityCode(res.getString("CITY"));
			newlocationInfo.setCityName(res.getString("CITY_NAME"));
			newlocationInfo.setUpdateTime(new Date());
			if (myContentView != null) {
				myContentView.changeCity(newlocationInfo.getCityName());
			}
			MainApp.getLocationMgr().updateLocationInfo(newlocationInfo);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			refreshData();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public void refreshData() {
		if (myContentView != null) {
			myContentView.refreshData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void refreshAdvert() {
		if (null != myContentView) {
			myContentView.loadDatas();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		myContentView.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		myContentView.startAutoScroll();
		myContentView.onResumeInit();
	}

	/**
	 * Created in onCreateView; used only by the self-help menu entry.
	 */
	private JSMgr jsMgr;

	@Override
	public void onCallback(Object... params) {
		JSONObject po = (JSONObject) params[0];
		if (po.containsKey("menuId")) {
			int id = po.getIntValue("menuId");
			Bundle bundle = new Bundle();
			switch (id) {
			case R.id.to_buyins_menu_rl:
				ActivityHelper.toAct(getActivity(), InsInquireIndexAct.class, bundle);
				break;
			case R.id.to_surrender_menu_rl:
				ActivityHelper.toAct(getActivity(), InsSurrenderIndexAct.class, bundle);
				break;
			case R.id.to_refuel_menu_rl:
				ActivityHelper.toAct(getActivity(), ToRefuelAct.class, bundle);
				break;
			case R.id.query_travio_menu_rl:
				ActivityHelper.toAct(getActivity(), QueryTraAct.class, bundle);
				break;
			case R.id.to_selfhelp_menu_rl:
				// Self-help goes through JSMgr with a descriptor of title, explanation, target
				// class path and a query-string PARAMS. With a current car whose getAllKm is
				// 12000, PARAMS becomes SELECTCAR=true&km=12000; with no car it is just
				// SELECTCAR=true.
				JSONObject jo = new JSONObject();
				jo.put("TITLE", "保养手册");
				jo.put("EXPLAIN", "一键获得最专业的保养手册");
				jo.put("PATH", "com.telbelio.app.module.shop.activity.SelfHelpManualAct");
				if (MainApp.getCarMgr().getCarInfo() != null) {
					jo.put("PARAMS", "SELECTCAR=true&km=" + MainApp.getCarMgr().getCarInfo().getAllKm());
				} else {
					jo.put("PARAMS", "SELECTCAR=true");
				}
				jsMgr.toAct("com.telbelio.app.module.shop.activity.SelfHelpManualAct", jo);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Message code that routes the income reply to parseResult in the handler.
	 */
	private final int WHAT_INCOME_REQ = 11111111;
	private TextView dayTv;
	private TextView incomeTv;

	/**
	 * Binds the surrender text views and makes the surrender block open the instruction screen
	 * only while either value reads exactly 0; otherwise a tap does nothing here.
	 */
	private void stopProtect() {
		dayTv = (TextView) myContentView.findViewById(R.id.surrender_day_tv);
		incomeTv = (TextView) myContentView.findViewById(R.id.surrender_income_tv);

		LinearLayout viewLayout = (LinearLayout) myContentView.findViewById(R.id.ins_surrender_index_ll);
		viewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.equals("0", dayTv.getText().toString()) || TextUtils.equals("0", incomeTv.getText().toString())) {
					ActivityHelper.toAct(getActivity(), InsSurrenderInstructionAct.class, null);
				}
			}
		});
	}

	/**
	 * 收益查询接口
	 * 
	 * @param context
	 * @param carInfoDetailId
	 */
	public void updateIncomeData(Context context, String carInfoDetailId) {
		// Sends an uncached GET with a mask shown, passing carInfoDetailId as customer_id; the
		// reply arrives on getMyHandler under WHAT_INCOME_REQ.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/insurance/moveback_income_get.do");
		req.setWhat(WHAT_INCOME_REQ);
		req.setShouldCache(false);
		req.setShowMask(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("customer_id", carInfoDetailId);
		req.setParams(params);
		HttpUtils.get(context, req, getMyHandler());
	}

	private Handler handler = null;

	public Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The raw reply sits under the response key of the message data and is parsed
					// before the what code is checked.
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_INCOME_REQ:
						parseResult(jo);
						break;
					default:
						break;
					}
				}
			};
		}
		return handler;
	}

	private void parseResult(JSONObject jo) {
		if (jo != null) {
			// Updates only when success is true and a result object is present; each field is
			// applied only when non-empty, so a blank value leaves the previous text on screen.
			if (jo.getBoolean("success")) {
				JSONObject result = jo.getJSONObject("result");
				if (result != null) {
					String day = result.getString("stopDriveDay");
					String totalIncome = result.getString("incomeTotal");
					if (!TextUtils.isEmpty(totalIncome))
						incomeTv.setText(totalIncome);
					if (!TextUtils.isEmpty(day))
						dayTv.setText(day);
				}
			}
		}
	}
}
