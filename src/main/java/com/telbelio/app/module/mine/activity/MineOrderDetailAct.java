/*
 * Order detail screen: loads one order by the int extra orderId, shows it in OrderDetailView and
 * fills a bottom bar whose buttons depend on the order status. Every network reply arrives in
 * handler and is routed by the request's what code; the detail reply goes through initData, which
 * records BUSS_TYPE and then calls refreshBar. The screen listens for the action.refreshOrder
 * broadcast and reloads on it, and also sends that same action after some successful replies, so
 * it is both a sender and a receiver. Pay, receive and comment buttons hand off to other screens
 * or to a confirm dialog.
 */
package com.telbelio.app.module.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.insurance.oder.InsOrderDetailAct;
import com.telbelio.app.module.mine.view.OrderDetailView;
import com.telbelio.app.module.shop.activity.GoodsDetailAct;
import com.telbelio.app.module.shop.activity.PayAct;
import com.telbelio.app.module.torefuel.activity.ToRefuelPayAct;
import com.telbelio.app.view.dialog.MyDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单详细
 */
public class MineOrderDetailAct extends BaseActionBarReturnAct implements
		View.OnClickListener, ICallback {

	private int orderId = 0;
	private String insOrderId = "";

	private Button toPrinter;
	private Button toPay;
	private Button toRecevier;
	private Button toComment;
	private View buttonView;
	private TextView orderAmount;
	private TextView shippingFree;
	private View payView;

	private OrderDetailView detailView;
	private View bbarLayout;

	/**
	 * Set from BUSS_TYPE on each detail load; until the first load it is null, and null falls to
	 * the plain PayAct branch in onClick.
	 */
	private String bussType = null; // 订单业务类型

	private static final int WHAT_INIT = 0x0001; // 加载详情
	private static final int WHAT_PAY = 0x000b; // 支付
	private static final int WHAT_RECEIVE = 0x000c; // 确认收货
	private static final int WHAT_CANCEL = 0x000d; // 取消订单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_order_detail);
		setContentView(R.layout.mine_order_detail);

		// 接收订单参数
		Bundle b = getIntent().getExtras();
		if (b != null) {
			orderId = b.getInt("orderId");
			insOrderId = b.getString("insOrderId");
		}

		// A missing extra leaves orderId at 0 and the screen closes; the receiver is registered
		// only on the other branch, which is why onDestroy checks orderId before unregistering.
		if (orderId == 0) {
			Toast.makeText(this, "缺少参数！", Toast.LENGTH_SHORT).show();
			finish();
		} else {

			detailView = (OrderDetailView) findViewById(R.id.order_detail_view);
			detailView.setOnItemClickCallBack(this);
			// All bars start hidden; refreshBar reveals the parts that fit the loaded status.
			detailView.setVisibility(View.GONE);
			bbarLayout = findViewById(R.id.bbarLayout);
			bbarLayout.setVisibility(View.GONE);
			payView = findViewById(R.id.pay_layout);
			payView.setVisibility(View.GONE);
			buttonView = findViewById(R.id.buttonlayout);
			buttonView.setVisibility(View.GONE);

			toPay = (Button) findViewById(R.id.order_detail_pay);
			toPay.setOnClickListener(this);

			toRecevier = (Button) findViewById(R.id.order_detail_recevier);
			toRecevier.setOnClickListener(this);
			toRecevier.setVisibility(View.GONE);

			toComment = (Button) findViewById(R.id.order_detail_comment);
			toComment.setOnClickListener(this);
			toComment.setVisibility(View.GONE);

			toPrinter = (Button) findViewById(R.id.order_detail_bbar_printer);
			toPrinter.setOnClickListener(this);
			toPrinter.setVisibility(View.GONE);

			shippingFree = (TextView) findViewById(R.id.shipping_free);
			orderAmount = (TextView) findViewById(R.id.order_detail_amount);

			refreshData();
			// A comment sent from here (MineToCommentAct) reports through this broadcast; the
			// lists reload through their result codes.
			if (Build.VERSION.SDK_INT >= 26) {
				// On this branch the receiver is registered with RECEIVER_NOT_EXPORTED, which
				// keeps broadcasts from other apps from reaching it.
				registerReceiver(refreshReceiver, new IntentFilter("action.refreshOrder"), RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(refreshReceiver, new IntentFilter("action.refreshOrder"));
			}
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (orderId != 0) {
			unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * GETs the detail with a loading mask; the reply comes back to handler as WHAT_INIT. Called at
	 * start, from the receiver, and after a cancel reply.
	 */
	private void refreshData() {

		// 申请请求
		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/OrderAction/auth/detail.do").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId + "");
		params.put("emm", LogMgr.getInstance(this).getModelPath(
				"MineOrderDetailAct"));
		HttpReq req = new HttpReq(url);
		req.setWhat(WHAT_INIT);
		req.setParams(params);
		req.setShowMask(true);
		HttpUtils.get(MineOrderDetailAct.this, req, handler);

	}

	@Override
	public void onClick(View view) {
		// orderId goes out as a string here although it arrived as an int.
		if (view == toPay) { // 去支付

			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId + "");
			bundle.putString("insOrderId", insOrderId);
			bundle.putString("from", "orderView");
			// 1.判断是否是加油站订单
			if (TextUtils.equals(bussType, "gasstation")) {
				ActivityHelper.toAct(this, ToRefuelPayAct.class, bundle);
				finish();
			} else if (TextUtils.equals(bussType, "car_insurance")) {
				// 车险订单跳转到车险订单详情
				ActivityHelper.toAct(this, InsOrderDetailAct.class, bundle);
				finish();
			} else {
				ActivityHelper.toAct(this, PayAct.class, bundle);
			}

		} else if (view == toRecevier) { // 确认收货

			queryRecever();

		} else if (view == toComment) { // 去评价

			comment();

		} else if (view == toPrinter) { // 打印小票

			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId + "");
			bundle.putString("from", "orderView");
			// The receipt reuses the fuel pay screen, started for a result with code 10601 and
			// without insOrderId.
			ActivityHelper.toActForResult(this, ToRefuelPayAct.class, bundle,
					10601);

		}
	}

	/**
	 * Screens listening for this action reload their orders.
	 */
	private void orderBroadcast() {
		// This activity is registered for the same action, so the broadcast also reaches its own
		// receiver while it is still registered.
		Intent intent = new Intent();
		intent.setAction("action.refreshOrder");
		sendBroadcast(intent);
	}

	private void deleteOrder() {
		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/OrderAction/auth/cancle.do").toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId + "");
		params.put("emm", LogMgr.getInstance(this).getModelPath(
				"MineOrderDetailAct_deleteOrder"));
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_CANCEL);
		HttpUtils.get(MineOrderDetailAct.this, req, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The body is read from the response key and parsed once before the switch; each
			// branch reads success and msg from it.
			Bundle b = msg.getData();
			String rp = b.getString("response");
			JSONObject response = JSON.parseObject(rp);

			switch (msg.what) {
			case WHAT_INIT:
				initData(response);
				break;
			case WHAT_CANCEL:
				orderBroadcast();
				refreshData();
				break;
			// A confirmed receipt closes the screen without a broadcast; on failure the server's
			// msg is shown and the screen stays.
			case WHAT_RECEIVE:
				if (response.getBooleanValue("success")) {
					finish();
				} else {
					Toast
							.makeText(MineOrderDetailAct.this,
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
				}
				break;
			// Any other what code broadcasts action.refreshOrder on success so listeners reload,
			// then closes.
			default:
				if (response.getBooleanValue("success")) {
					orderBroadcast();
					finish();
				} else {
					Toast
							.makeText(MineOrderDetailAct.this,
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private void initData(JSONObject obj) {
		// On failure the server message is shown and the screen closes, since there is nothing to
		// display.
		if (obj.getBooleanValue("success")) {
			JSONObject order = obj.getJSONObject("result");
			// 1.记录订单类型
			bussType = order.getString("BUSS_TYPE");
			// 2.设置详细数据
			detailView.setData(order, orderId);
			// refreshBar reads the same result object, including BUSS_TYPE for the receipt button.
			refreshBar(obj.getJSONObject("result"));
			detailView.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	// 刷新数据
	private void refreshBar(JSONObject obj) {

		DecimalFormat df = new DecimalFormat("0.00");

		// fastjson's getIntValue turns a missing status into 0, which this method treats as
		// awaiting payment.
		int orderStatus = obj.getIntValue("USER_ORDER_STATUS");
		String commentId = obj.getString("COMMENT_ID");

		// Status 0 shows the pay area with the button row hidden; status 2 hides the pay area and
		// shows the row with the receive button.
		if (orderStatus == 0 || orderStatus == 2) {
			bbarLayout.setVisibility(View.VISIBLE);
			if (orderStatus == 0) { // 待支付
				payView.setVisibility(View.VISIBLE);

			} else {
				payView.setVisibility(View.GONE);
			}
			if (orderStatus == 2) { // 待收货
				buttonView.setVisibility(View.VISIBLE);
				toRecevier.setVisibility(View.VISIBLE);
			} else {
				buttonView.setVisibility(View.GONE);
				toRecevier.setVisibility(View.GONE);
			}
		} else if (orderStatus == 3 && StringUtils.isEmpty(commentId)) { // 待评价
			bbarLayout.setVisibility(View.VISIBLE);
			buttonView.setVisibility(View.VISIBLE);
			toComment.setVisibility(View.VISIBLE);
			// 加油订单才显示打印小票
			if (TextUtils.equals(obj.getString("BUSS_TYPE"), "gasstation")) {
				toPrinter.setVisibility(View.VISIBLE);
			}
		} else {
			bbarLayout.setVisibility(View.GONE);
			toComment.setVisibility(View.GONE);
		}

		// The shown total is ORDER_AMOUNT plus MONEY_PAID at two decimals; for example 12.5 and
		// 7.5 give 20.00, and missing fields count as 0.
		float orderAmount = obj.getFloatValue("ORDER_AMOUNT");
		float moneyPaid = obj.getFloatValue("MONEY_PAID");
		this.orderAmount.setText(df.format(orderAmount + moneyPaid));
	}

	@Override
	public void onCallback(Object... objects) {
		// Called by OrderDetailView for a tapped goods item; GOODS_ID is copied into cuid on the
		// passed object itself before it is sent to GoodsDetailAct as a JSON string under data.
		JSONObject goods = (JSONObject) objects[0];
		String cuid = goods.getString("GOODS_ID");
		goods.put("cuid", cuid);
		Bundle bundle = new Bundle();
		bundle.putString("data", goods.toString());
		ActivityHelper.toAct(this, GoodsDetailAct.class, bundle);
	}

	private void queryRecever() {

		// The right button sends the receipt request and closes the dialog; the left only closes
		// it.
		final MyDialog dialog = new MyDialog(this);
		final DialogReq req = new DialogReq(dialog);
		dialog.setTitle("确认收货");
		dialog.setBody("确认您已经收到商品？");
		dialog.setLeftButtonText("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				req.dismiss();
			}
		});
		dialog.setRightButtonText("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recever();
				req.dismiss();
			}
		});

		DialogUtils.showDialog(this, req);
	}

	private void recever() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("emm", LogMgr.getInstance(this).getModelPath("recever"));
		// orderId travels in the query string while emm goes through params; caching is off so
		// each confirmation reaches the server.
		HttpReq req = new HttpReq(new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/OrderAction/auth/receive.do?orderId=").append(orderId)
				.toString());
		req.setParams(params);
		req.setWhat(WHAT_RECEIVE);
		req.setShouldCache(false);
		req.setShowMask(true);
		HttpUtils.get(MineOrderDetailAct.this, req, handler);
	}

	private void toPrinter() {
	}

	private void comment() {
		// Passes the id as a string, the form MineToCommentAct reads with getString.
		Bundle b = new Bundle();
		b.putString("orderId", orderId + "");
		ActivityHelper.toAct(this, MineToCommentAct.class, b);
	}

}
