/*
 * Shows one station's details. initAct reads cuid, type, items and labelCn from the extras,
 * finishes when cuid is blank, builds a hidden StationDetailView and calls refreshData. The
 * handler passes the result and items to the view and only then shows it. initAct and refreshData
 * are protected and overridable, and the view, cuid and type fields are visible to subclasses.
 */
package com.telbelio.app.module.station.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.station.view.StationDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务站详情。参数：cuid 服务站id，type 服务站类型，items 要显示的服务项目id，labelCn 站名（标题）。
 */
public class StationDetailAct extends BaseActionBarReturnAct {

	protected StationDetailView view;
	protected String cuid;
	protected int type;
	private ArrayList<Integer> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct();
	}

	protected void initAct() {
		Bundle bundle = getIntent().getExtras();
		String labelCn = null;
		if (bundle != null) {
			cuid = bundle.getString("cuid");
			// getInt returns 0 when type is absent, which the server treats as all service items.
			type = bundle.getInt("type");
			// May be null; it is passed to the view unchanged.
			items = bundle.getIntegerArrayList("items");
			labelCn = bundle.getString("labelCn");
		}
		if (StringUtils.isBlank(cuid)) {
			Toast.makeText(this, "缺少参数！", Toast.LENGTH_LONG).show();
			// Returning right after finish stops the view from being built or a request sent.
			finish();
			return;
		}
		setTitle(StringUtils.isNotBlank(labelCn) ? labelCn : "服务店");
		view = new StationDetailView(this);
		// Kept hidden until data arrives; a failed reply leaves it hidden and shows only a toast.
		view.setVisibility(View.GONE);
		view.setType(type);
		setContentView(view);
		refreshData(cuid, type);
	}

	/**
	 * 加载服务站详情；type 为服务站类型，服务项目按它筛选（0为全部）
	 */
	protected void refreshData(String cuid, int type) {
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/StationAction/getStationDetail.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("stationId", cuid);
		// Sent as a decimal string, for example "2".
		params.put("type", type + "");
		req.setParams(params);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				// The view was created in initAct before refreshData ran, so it exists when the
				// reply arrives.
				view.setViewData(jo.getJSONObject("result"), items);
				view.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(StationDetailAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
