/*
 * Shows the order confirmation screen for an order id taken from the JSON in the launching
 * intent's "data" extra, and submits that order to the server. onCreate parses the intent, wires
 * ShopOrderFormView, InvoiceView and their callbacks, then loads the form through refreshData. The
 * submit button runs toSubmit, which posts the form contents asynchronously; the response comes
 * back through the handler to onSubmit. payMethod is captured at submit time and decides in
 * onSubmit whether the user lands on the home screen or the payment screen. onActivityResult feeds
 * address and coupon choices made on other screens back into the form.
 */
package com.telbelio.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.shop.view.InvoiceView;
import com.telbelio.app.module.shop.view.ShopOrderFormView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 确认订单
 * 
 * */
public class ShopOrderFormAct extends BaseActionBarReturnAct implements View.OnClickListener {

	public static final int REQUEST_CODE = 300;
	
	/**
	 * 开启 用户地址列表
	 */
	public static final int ACT_REQ_CHANGE_RECEIVER = 1;
	
	/**
	 * 回传 用户地址列表
	 */
	public static final int ACT_RES_CHANGE_RECEIVER = 1;
	
	/**
	 * Message what value tagging the submit request, so handleMessage routes its response to
	 * onSubmit.
	 */
	private static final int WHAT_SUBMIT = 1;
	
	/**
	 * Required: when it is empty after parsing the intent the screen closes at once. onSubmit
	 * replaces it with the server's result id before opening the payment screen.
	 */
	private String orderId;
	/**
	 * Stays null when the intent JSON has no cartIdList array.
	 */
	private List<Integer> cartIdList;  // 购物车商品ID
	
	private ShopOrderFormView formView;
	private Button submitBtn;
	
	private InvoiceView invoiceView;	// 发票信息editView
	private TextView costView;  // 支付费用
	private View actionBarRightView;
	
	/**
	 * Copied from the form in toSubmit and read in onSubmit: 1 sends the user home after a
	 * successful submit, any other value opens the payment screen.
	 */
	private int payMethod = 0;  // 当前支付方式
	
	private Map<String, Object> ext = new HashMap<String, Object>();  // 扩展数据
	
	// 发票遮罩层事件回调
	
	private ICallback mainCallback = new ICallback() {

		@Override
		public void onCallback(Object ... objects) {
			// Expects an Integer event index followed by a payload; only event 1 with a Boolean
			// false payload acts, copying the invoice view's current info into the form so the
			// order carries it.
			if (objects.length > 1 && objects[0] instanceof Integer) {
				int index = (Integer) objects[0];
				switch (index) {
				case 1:
					if (objects[1] instanceof Boolean) {
						boolean b = (Boolean) objects[1];
						if (!b) {
							formView.setInvoiceInfo(invoiceView.getInvoiceInfo());
						}
					}
					break;
				}
			}
		}
		
	};
	
	// 订单信息变化callback
	
	private ICallback costCallback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			if (objects != null && objects.length > 0) {
				// The first argument is appended after a yuan sign as is, so the form decides how
				// the amount is formatted.
				costView.setText("￥" + objects[0]);
			}
		}
		
	};
	
	// 消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The server reply arrives as the "response" string in the message data and is parsed
			// once here before dispatch on msg.what.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			
			switch (msg.what) {
			case WHAT_SUBMIT:
				onSubmit(jo);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.shop_order_form_title));
		setContentView(R.layout.shop_order_form);
		
		// 获取订单信息
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String dataStr = bundle.getString("data");
			
			// Any parse failure, including a missing data string, is swallowed; orderId then stays
			// empty and the check below closes the screen.
			try {
				JSONObject data = JSON.parseObject(dataStr);
				orderId = data.getString("orderId");
				JSONArray cartIdArr = data.getJSONArray("cartIdList");
				if (cartIdArr != null) {
					cartIdList = JSON.parseArray(cartIdArr.toJSONString(), Integer.class);
				}
			} catch (Exception e) {}
		}
		
		// finish() does not stop onCreate, so all view setup lives in the else branch and the view
		// fields stay null on this path.
		if (StringUtils.isEmpty(orderId)) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			formView = (ShopOrderFormView)findViewById(R.id.shop_order_form_view);
			
			submitBtn = (Button)findViewById(R.id.shop_order_form_submit);
			submitBtn.setOnClickListener(this);
			
			invoiceView = (InvoiceView)findViewById(R.id.shop_order_invoice_layout);
			invoiceView.setMainCallback(mainCallback);
			// The invoice view and the cost callback are handed to the form before refreshData
			// runs below.
			formView.setInvoiceView(invoiceView);
			formView.setCostCallback(costCallback);
			
			// The action bar confirm view is created but hidden, and onConfirmClick does nothing.
			actionBarRightView = createConfirmView();
			actionBarRightView.setVisibility(View.GONE);
			
			costView = (TextView)findViewById(R.id.shop_order_form_cost);
			
			ext.put("orderId", orderId);
			
			LogMgr.getInstance(this).logClientInfo("ShopOrderFormAct");
			
			refreshData();
		}
	}

	@Override
	protected void onConfirmClick(View v) {
	}
	
	public void refreshData() {
		formView.refreshData(orderId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) { 
			// When returnOp closed the invoice overlay, super is skipped, so this back press only
			// dismisses the overlay and the activity stays open.
			if (returnOp()) return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onReturnClick(View v) {
		if (!returnOp()){
			this.finish();
		}
	}
		
	/**
	 * Closes the invoice overlay if it is visible and reports whether it did; both the back key
	 * and the return button go through it.
	 */
	private boolean returnOp() {

		boolean bl = false;
		if (invoiceView.getVisibility() == View.VISIBLE) {
			invoiceView.closeView();
			bl = true;
		}
		
		return bl;
	}
	
	@Override
	public void onClick(View v) {
		if (v == submitBtn) {
			toSubmit();
		}
	}
	
	/**
	 * 提交订单
	 * */
	private void toSubmit() {
		payMethod = formView.getPayMehtod();
		
		final JSONObject order = formView.getOrderInfo();
		// A blank bespokeTime blocks submission with an informational dialog; nothing is sent
		// until the form has one.
		if(StringUtils.isBlank(order.getString("bespokeTime"))){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请确认预约时间");
			builder.setMessage("请您填写到店保养时间后再提交订单!");
			builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			final String url = EnvMgr.getAppCtx() + "/OrderAction/auth/submitOrder.do";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderId", orderId);
			params.put("order", JSON.toJSONString(order));
			params.put("cartIdList", JSON.toJSONString(cartIdList));
			
			// emm carries the log module path for this submit action.
			params.put("emm", LogMgr.getInstance(this).getModelPath("ShopOrderFormAct_toSubmit"));
			params.put("orderId", orderId);
			
			// 使用优惠券
			JSONArray bonusList = formView.getBonusList();
			// Coupons are sent only when the form returns a list; otherwise the bonusList
			// parameter is left out.
			if (bonusList != null) {
				params.put("bonusList", bonusList.toJSONString());
			}
			
			HttpReq req = new HttpReq(url, params);
			req.setWhat(WHAT_SUBMIT);
			// The request gets a 30 second timeout, shows a mask while running, and has caching
			// turned off.
			req.setTimeout(30000);
			req.setShowMask(true);
			req.setShouldCache(false);
			// The reply reaches handler with what set to WHAT_SUBMIT.
			HttpUtils.post(this, req, handler);
		}
	}
	
	/**
	 * 提交订单 回调
	 * */
	private void onSubmit(JSONObject jo) {
		// Example: with payMethod 1, HomeAct replaces the top with index 4; with any other value,
		// "result" becomes the new orderId passed to PayAct with from set to orderForm.
		if (jo.getBooleanValue("success")) {
			if (payMethod == 1) {  // 提交订单后进入首页
				Bundle bundle = new Bundle();
				bundle.putInt("index", 4);
				ActivityHelper.replaceAct2Top(this, HomeAct.class, bundle);
			} else {  // 进入支付页面
				orderId = jo.getString("result");
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putString("from", "orderForm");
				ActivityHelper.replaceAct(this, PayAct.class, bundle);
			}
		} else {
			// On failure the server's msg text is shown and the user stays on the form.
			Toast.makeText(this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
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

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		switch (requestCode) {
		// The address picker's request and result codes are both 1.
		case ACT_REQ_CHANGE_RECEIVER:  // 从地址选择后返回
			if (responseCode == ACT_RES_CHANGE_RECEIVER) {
			String objStr = intent.getStringExtra("data");
			JSONObject obj=JSONObject.parseObject(objStr);
				formView.setUserAddress(obj);
			}
			break;
			
		// Return from the coupon list: a RESULT_BONUS result reloads the whole form.
		case 10001:
			if (responseCode == ShopOrderBonusListAct.RESULT_BONUS) {
				// 刷新地址
				refreshData();
			}
			// 不 break，继续执行下一分支
		
		case 10500:
			// Reached by request 10500 and, through the case above, by 10001; a result of 1 passes
			// the returned "data" JSON to setUserAddressEmpty.
			if (responseCode == 1) {
				// 修改返回刷新
				String objStr = intent.getStringExtra("data");
				JSONObject obj = JSONObject.parseObject(objStr);
				formView.setUserAddressEmpty(obj);
			}
			break;
		}
		
	}
	
	
	
}
