/*
 * Shows one order's details. initData reads "orderId" from the intent, stores it in params and
 * starts an HTTP GET for that order. initFrame adds a single step 3 fragment built with "order".
 * When the reply reaches handler, a successful one copies six result fields into params and calls
 * the fragment's initData, and a failed one shows a toast. Handler messages run on the main thread
 * only after onCreate returns, so refuelStep3Frag is already set when a reply is handled.
 */
package com.telbelio.app.module.torefuel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.torefuel.fragment.ToRefuelStep3Frag;

import java.util.HashMap;
import java.util.Map;

public class ToRefuelPayAct extends FragmentActivity {

	Map<String, String> params = new HashMap<String, String>();
	@Bind(R.id.title_tv)
	TextView titleTv;
	@Bind(R.id.title_right_tv)
	TextView cityTv;
	@Bind(R.id.layout_bottom)
	View layoutBottom;
	private ToRefuelStep3Frag refuelStep3Frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityMgr.getInstance().addActivity(this);
		setContentView(R.layout.com_fragment);
		ButterKnife.bind(this);
		initData();
		initFrame();
	}

	private void initData() {
		// This writes to bound views, so ButterKnife.bind must run before initData.
		titleTv.setText("订单详情");
		layoutBottom.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		String orderId = bundle.getString("orderId");
		this.addparams("orderId", orderId);
		
		String url = EnvMgr.getAppCtx()+"/GasStationAction/getOrderInfo4PayPage.do";
		// This local map shadows the params field and carries only the request's orderId. If the
		// extra is missing, orderId+"" sends the text "null".
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId+"");
		HttpReq req = new HttpReq(url);
		req.setShowMask(true);
		// The what tag routes the reply to the WHAT_CALL case in handleMessage.
		req.setWhat(WHAT_CALL);
		req.setParams(params);
		HttpUtils.get(this, req, handler);
	}

	private void initFrame() {
		refuelStep3Frag = ToRefuelStep3Frag.newInstance("order");
		getSupportFragmentManager().beginTransaction().add(R.id.container, refuelStep3Frag).commit();
	}

	public void addparams(String key, String value) {
		params.put(key, value);
	}

	public String getParams(String key) {
		return params.get(key);
	}

	@OnClick(R.id.back_iv)
	void goBack() {
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The body is parsed before the what check, so every message sent here is expected to
			// carry JSON under "response".
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_CALL:

				if (jo.getBooleanValue("success")) {
					JSONObject json = jo.getJSONObject("result");
					// Key mapping: REMARK is stored as discount_dec, NORM_PRICE as norm_price and
					// LABELCN as labelCn, while IMG, ADDRESS and PHONE keep their names. A key
					// missing from the result gives null.
					params.put("discount_dec", json.getString("REMARK"));
					params.put("norm_price", json.getString("NORM_PRICE"));
					params.put("IMG", json.getString("IMG"));
					params.put("labelCn", json.getString("LABELCN"));
					params.put("ADDRESS", json.getString("ADDRESS"));
					params.put("PHONE", json.getString("PHONE"));
					// This runs after the six puts, so anything read through getParams during the
					// call already sees this order's values.
					refuelStep3Frag.initData();
				} else {
					Toast.makeText(ToRefuelPayAct.this, "未获取到订单，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Ties the request to its case in handleMessage; a message with any other what is ignored.
	 */
	private static final int WHAT_CALL = 6;
}
