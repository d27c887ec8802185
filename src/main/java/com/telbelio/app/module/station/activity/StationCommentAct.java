/*
 * Lists all comments for one station. onCreate parses the "data" extra, sets the title from its
 * COMMENT_TOTAL, then requests comments by SERVICE_ID; the handler passes the result list to the
 * adapter. A failed reply only shows the server's msg.
 */
package com.telbelio.app.module.station.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.station.adapter.StationCommentAdapetr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务站的全部评论。参数 data：服务站JSON（SERVICE_ID、COMMENT_TOTAL）
 */
public class StationCommentAct extends BaseActionBarReturnAct {

	private StationCommentAdapetr adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "data" extra must be valid station JSON, or the following lines have nothing to
		// read.
		JSONObject station = JSONObject.parseObject(getIntent().getStringExtra("data"));
		// The count comes from the extra, not from the comments loaded; a missing total shows
		// 评论(0).
		setTitle("评论(" + station.getIntValue("COMMENT_TOTAL") + ")");
		setContentView(R.layout.common_list);
		adapter = new StationCommentAdapetr(this);
		((ListView) findViewById(R.id.common_list)).setAdapter(adapter);

		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/StationAction/getStationComment.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("stationId", station.getString("SERVICE_ID"));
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
				// fastjson's JSONArray implements List, so the cast holds; elements are JSONObject
				// when the result is an array of objects.
				adapter.setDatas((List<JSONObject>) jo.get("result"));
			} else {
				Toast.makeText(StationCommentAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
