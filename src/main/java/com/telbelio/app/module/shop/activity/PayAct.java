/*
 * Pays for one order with WeChat Pay or Alipay. onCreate registers with the WeChat SDK, installs
 * the WeChat result callback through MainApp, and loads the order number, amount and paid state.
 * Submitting starts Alipay directly, or asks the server for a signed WeChat request. A successful
 * payment on either path calls paid, which records it on the server and shows the share panel
 * built from the reply. All server replies and the Alipay result arrive on one handler, told apart
 * by msg.what.
 */
package com.telbelio.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.pay.AlipayPay;
import com.telbelio.app.module.shop.view.PayShareView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付：微信或支付宝，支付成功后显示分享提示
 */
public class PayAct extends BaseActionBarReturnAct implements View.OnClickListener {
	/**
	 * These codes route server replies. The handler checks AlipayPay.ALIPAY_PAY_BACK before any of
	 * them.
	 */
	private static final int WHAT_INIT = 1;
	private static final int WHAT_WXPAY = 2;
	private static final int WHAT_PAID = 3;

	private String orderId;
	private IWXAPI api;
	private RadioGroup methodGroup;
	private Button submitBtn;
	private FrameLayout shareLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("订单支付");
		setContentView(R.layout.pay_act);
		orderId = getIntent().getStringExtra("orderId");
		methodGroup = (RadioGroup) findViewById(R.id.pay_method_group);
		submitBtn = (Button) findViewById(R.id.pay_submit);
		submitBtn.setOnClickListener(this);
		shareLayout = (FrameLayout) findViewById(R.id.pay_share_layout);

		// The same "weixin.key" property, defaulting to empty, is used here for registration and
		// later as the PayReq appId.
		String key = EnvMgr.getEnvProp("weixin.key", "");
		api = WXAPIFactory.createWXAPI(this, key, true);
		api.registerApp(key);
		// 微信支付结果由 wxapi 入口回调
		MainApp.setShareCalback(wxCallback);
		request("/OrderAction/auth/detailToPay.do", WHAT_INIT, null);
	}

	/**
	 * orderId is always sent, and payName only when it is not null. The WeChat prepay request is a
	 * POST, while the load and the paid record are GETs.
	 */
	private void request(String path, int what, String payName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		if (payName != null) {
			params.put("payName", payName);
		}
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + path, params);
		req.setWhat(what);
		req.setShowMask(true);
		req.setShouldCache(false);
		if (what == WHAT_WXPAY) {
			HttpUtils.post(this, req, handler);
		} else {
			HttpUtils.get(this, req, handler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Alipay result is a JSON string in msg.obj, with a boolean "result" and a "msg",
			// not a "response" bundle. That is why it is handled before the response is parsed.
			if (msg.what == AlipayPay.ALIPAY_PAY_BACK) {
				JSONObject payResult = JSONObject.parseObject((String) msg.obj);
				if (payResult.getBooleanValue("result")) {
					paid("支付宝");
				} else {
					Toast.makeText(PayAct.this, payResult.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			// A failed reply at any server step shows msg and stops, so no field is updated.
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(PayAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject result = jo.getJSONObject("result");
			switch (msg.what) {
			case WHAT_INIT:
				((TextView) findViewById(R.id.pay_order_sn)).setText(result.getString("ORDER_SN"));
				((TextView) findViewById(R.id.pay_amount)).setText(new DecimalFormat("￥0.00").format(result.getFloatValue("ORDER_AMOUNT")));
				// An order already paid has its submit button disabled and relabelled.
				if (result.getBooleanValue("ISPAY")) {
					submitBtn.setEnabled(false);
					submitBtn.setText("已支付");
				}
				break;
			case WHAT_WXPAY:
				// Every PayReq field except appId comes from the server's signed result. sendReq
				// hands the request to WeChat, and the outcome comes back through wxCallback.
				PayReq req = new PayReq();
				req.appId = EnvMgr.getEnvProp("weixin.key", "");
				req.partnerId = result.getString("PARTNERID");
				req.prepayId = result.getString("PREPAYID");
				req.nonceStr = result.getString("NONCESTR");
				req.timeStamp = result.getString("TIMESTAMP");
				req.packageValue = result.getString("PACKAGE");
				req.sign = result.getString("SIGN");
				api.sendReq(req);
				break;
			case WHAT_PAID:
				showShare(result);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (methodGroup.getCheckedRadioButtonId() == R.id.pay_method_alipay) {
			// orderId is parsed to an int for the Alipay call, and the result comes back on
			// handler.
			AlipayPay.getInstance().pay(this, handler, Integer.parseInt(orderId));
		} else {
			request("/PayAction/auth/wxPay.do", WHAT_WXPAY, null);
		}
	}

	private ICallback wxCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// Payment counts as done only when the first argument, as text, equals "success" in
			// any letter case. Missing or empty arguments count as failure.
			if (objects != null && objects.length > 0 && "success".equalsIgnoreCase(objects[0] + "")) {
				paid("微信");
			} else {
				Toast.makeText(PayAct.this, "未支付成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 支付成功：服务器记入订单，回传分享提示 */
	private void paid(String payName) {
		Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
		// Submit is disabled before the record request, so it cannot be pressed again while that
		// request is in flight.
		submitBtn.setEnabled(false);
		request("/PayAction/auth/paySuccess.do", WHAT_PAID, payName);
	}

	private void showShare(JSONObject data) {
		// Both buttons of the share panel finish this activity.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		PayShareView shareView = new PayShareView(this);
		shareView.setData(data, orderId);
		shareView.setlListener(close);
		shareView.setrListener(close);
		shareLayout.addView(shareView);
		shareLayout.setVisibility(View.VISIBLE);
	}
}
