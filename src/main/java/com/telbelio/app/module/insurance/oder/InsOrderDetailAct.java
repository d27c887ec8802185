/*
 * Shows one insurance order, collects who receives it and how it is paid, then saves the order and
 * starts payment. onCreate needs an orderId extra, registers the WeChat API and asks
 * InsOrderDetailView to load the order. The receiver is either the form's own receiver info or a
 * recommended shop returned through onActivityResult into mReceiverInfo and recommentShopId.
 * Submitting posts updateOrder.do; its reply reaches handler and onSubmit, which starts Alipay or,
 * for WeChat, fetches prepay data from wxPay.do and sends a PayReq. pay_type is chosen when the
 * request is sent and read again when the reply arrives.
 */
package com.telbelio.app.module.insurance.oder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.mask.MaskHelper;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.insurance.pojo.InsReceiverInfo;
import com.telbelio.app.module.insurance.recommentshop.RecommentShopListAct;
import com.telbelio.app.module.insurance.view.InsOrderDetailView;
import com.telbelio.app.module.pay.AlipayPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InsOrderDetailAct extends BaseActionBarReturnAct implements OnClickListener{
	
	public static final int REQUEST_CODE = 100062;

	/**
	 * Tags the update request so its reply, delivered to handler, is routed to onSubmit.
	 */
	private static final int WHAT_SUBMIT =1;
	
	private String orderId;
	private String insOrderId;

	private CheckBox weixin;
	/** 支付宝支付 */
	private CheckBox aliclient;
	private InsOrderDetailView formView;
	
	private TextView costView;
	private Button submitBtn;
	private List<Integer> cartIdList;
	private View actionBarRightView;
	
	private IWXAPI api;
	private LinearLayout selfSelectExpressLayout;
	// 使用代收款
	private CheckBox isRecommentReceiverCb;
	/**
	 * Stays 0 until a shop arrives with result code 2, and is sent as S3store_id, so "0" goes out
	 * when no shop was picked.
	 */
	private int recommentShopId = 0;
	//收件人信息（代收款时）
	InsReceiverInfo mReceiverInfo;

	// 支付方式：0 支付宝，1 微信
	private int pay_type = 0;

	/**
	 * Filled with both order ids in onCreate.
	 */
	private Map<String, Object> ext = new HashMap<String, Object>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// The reply text is read from the "response" key of the message bundle; only WHAT_SUBMIT
		// replies are acted on.
		public void handleMessage(Message msg) {

			String rp = msg.getData().getString("response");

			JSONObject jo = JSONObject.parseObject(rp);

			switch (msg.what) {
			case WHAT_SUBMIT:
				onSubmit(jo);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(this.getResources().getString(R.string.ins_order_detail_title));

		this.setContentView(R.layout.ins_order_detail);

		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			try {
				orderId = bundle.getString("orderId");
				insOrderId =bundle.getString("insOrderId");
			} catch (Exception e) {
			}
		}

		// orderId is required because payment is started with it; insOrderId is not checked and
		// may be null.
		if (StringUtils.isEmpty(orderId)){
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		
		// The WeChat API is created and registered here so that sendReq can later use api.
		initWeiXiPay();

		formView = (InsOrderDetailView)findViewById(R.id.ins_order_form_view);

		// 邮寄方式
		selfSelectExpressLayout = (LinearLayout) formView.findViewById(R.id.ins_express_layout);

		isRecommentReceiverCb = (CheckBox) formView.findViewById(R.id.ins_express_cb);
		isRecommentReceiverCb.setOnClickListener(this);
		

		weixin = (CheckBox) this.findViewById(R.id.ins_checkview_weixin);
		weixin.setOnClickListener(this);
		aliclient = (CheckBox) this.findViewById(R.id.ins_checkview_alipayclient);
		aliclient.setOnClickListener(this);

		submitBtn = (Button)this.findViewById(R.id.ins_order_form_submit);
		submitBtn.setOnClickListener(this);
		
		// The confirm view is created but hidden, and onConfirmClick does nothing.
		this.actionBarRightView = this.createConfirmView();
		actionBarRightView.setVisibility(View.GONE);

		ext.put("orderId", orderId);
		ext.put("insOrderId",insOrderId);
		LogMgr.getInstance(this).logClientInfo("InsOrderDetailAct");
		
		this.refreshData();
	}

	private void initWeiXiPay() {
		api = WXAPIFactory.createWXAPI(this, EnvMgr.getEnvProp("weixin.key", ""), true);
		api.registerApp(EnvMgr.getEnvProp("weixin.key", ""));
	}

	@Override
	protected void onConfirmClick(View confirmView) {
	}

	/**
	 * Loading is delegated to the form view with both ids.
	 */
	public void refreshData() {

		formView.refreshData(orderId,insOrderId);

	}

	@Override
	public void onClick(View v) {

		// The two checkboxes behave like radio buttons only when checking: unchecking one leaves
		// both off, and submit then treats that as WeChat.
		if (v == submitBtn) {
			submitInsOder();
		} else if (v == aliclient) {
			if(aliclient.isChecked())weixin.setChecked(false);
		
		
		} else if (v == weixin) {
			if(weixin.isChecked()) aliclient.setChecked(false);
		}
	}

	private void submitInsOder() {
		//收件人信息
		InsReceiverInfo recevierInfo;
		// isShown is true only when the checkbox and its ancestors are visible, so a hidden but
		// checked box falls back to the form's receiver.
		if (isRecommentReceiverCb.isShown() && isRecommentReceiverCb.isChecked()) {
			recevierInfo = mReceiverInfo;
			// True when no shop has been chosen yet or it lacks an address or name.
			if (checkExpressEmpty(recevierInfo)) {
				Toast.makeText(this, "请选择推荐门店", Toast.LENGTH_SHORT).show();
				return;
			}
			// A shop without a service phone gets a fixed number so the mobile check below still
			// passes.
			if (TextUtils.isEmpty(recevierInfo.getMOBILE())) {
				recevierInfo.setMOBILE("400-0000-000");
			}
		} else {
			recevierInfo = formView.getReceiverInfo();
		}

		// A null receiver or an empty mobile stops the submit with a toast.
		if (recevierInfo != null && !TextUtils.isEmpty(recevierInfo.getMOBILE())) {
			String url = EnvMgr.getAppCtx() + "/insurance/updateOrder.do";

			Map<String, String> params = new HashMap<String, String>();

			// The update uses insOrderId, while payment later uses orderId.
			params.put("insuranceOrderId", insOrderId);
			params.put("S3store_id", recommentShopId + "");
			params.put("userWords", formView.getOrderNote());
			params.put("receiverInfo", JSONObject.toJSONString(recevierInfo));
			// Alipay checked gives 0; anything else, including neither box checked, gives 1
			// (WeChat).
			pay_type = 1;
			if (aliclient.isChecked())pay_type = 0;
			params.put("pay_type", pay_type+"");
			
			HttpReq req = new HttpReq(url, params);
			req.setWhat(WHAT_SUBMIT);
			// Thirty-second timeout, a mask while waiting and no cached reply.
			req.setTimeout(30 * 1000);
			req.setShowMask(true);
			req.setShouldCache(false);//不使用缓存
			HttpUtils.post(this, req, handler);

		} else {
			Toast.makeText(this, "请填写收件人电话号码等信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Once the server has saved the order, payment is started with orderId, not insOrderId, and
	 * with the pay_type set when the request was sent. A refusal is shown instead.
	 */
	private void onSubmit(JSONObject jo) {
		if (!jo.getBooleanValue("success")) {
			Toast.makeText(this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		toPay(pay_type, orderId);
	}
	

	// 支付宝调用的返回
	Handler alipayPayHandler = new Handler() {

		// msg.obj is a JSON string; a true "result" shows success, otherwise its "msg" is shown.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case AlipayPay.ALIPAY_PAY_BACK: {
				JSONObject ja = JSONObject.parseObject((String)msg.obj);
				// parseObject returns null for null or empty text, so nothing is shown then.
				if(ja != null){
					String memo = ja.getString("msg");
					if (ja.getBooleanValue("result")) {
						Toast.makeText(InsOrderDetailAct.this, "支付成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(InsOrderDetailAct.this, memo, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * A null id, or a type other than 0 or 1, starts no payment.
	 */
	private void toPay(int type, String oderId) {
		if (oderId != null) {
			if (type == 0) {
				aliPayClient (oderId);
			} else if (type == 1) {
				wxPay(oderId);
			}
			
		}
	}
	
	private void aliPayClient(String orderId) {
		// Alipay takes an int id; a non-numeric orderId throws NumberFormatException here.
		int oderid = Integer.valueOf(orderId);
		//启动支付宝
		AlipayPay alipayPay = AlipayPay.getInstance();
		alipayPay.pay(InsOrderDetailAct.this, alipayPayHandler, oderid);
	}
	
	private void wxPay(String orderId) {
		// The mask stays up until the reply arrives, and is removed first whatever the outcome.
		MaskHelper.mask(this);
		String url = EnvMgr.getAppCtx() + "/PayAction/auth/wxPay.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		
		HttpReq req = new HttpReq(url, params);
		HttpUtils.post(this, req, new Handler() {
			public void handleMessage(Message msg) {
				MaskHelper.unmask(InsOrderDetailAct.this);
				String rp = msg.getData().getString("response");
				JSONObject obj = JSONObject.parseObject(rp);
				// On success, "result" holds the prepay fields that sendReq copies into the
				// PayReq.
				if (obj.getBooleanValue("success")) {
					JSONObject result = obj.getJSONObject("result");
					 sendReq(result);
				} else {
					Toast.makeText(InsOrderDetailAct.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			};
		});
	}
	
	/**
	 * Fields come from upper-case keys in the server result; appId uses the same weixin.key the
	 * API was registered with.
	 */
	private void sendReq(JSONObject obj){ 
		PayReq req = new PayReq(); 
		req.appId = EnvMgr.getEnvProp("weixin.key", "");
		req.partnerId = obj.getString("PARTNERID");
		req.prepayId = obj.getString("PREPAYID");
		req.nonceStr = obj.getString("NONCESTR");
		req.timeStamp = obj.getString("TIMESTAMP");
		req.packageValue = obj.getString("PACKAGE");
		req.sign = obj.getString("SIGN");
		api.sendReq(req);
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

		// The switch is on the result code, not requestCode: 1 carries an address for the form, 2
		// a recommended shop.
		switch (responseCode) {
		case 1:
			String objStr = intent.getStringExtra("data");
			JSONObject obj = JSONObject.parseObject(objStr);
			formView.setUserAddress(obj);
			break;
		case 2:
			//门店信息
			String recommentStr = intent.getStringExtra("data");
			JSONObject recommentObj = JSONObject.parseObject(recommentStr);
			// CUID becomes the shop id later sent as S3store_id.
			recommentShopId = recommentObj.getIntValue("CUID");
			String address = recommentObj.getString("ADDRESS");
			final String name = recommentObj.getString("LABEL_CN");
			String phone = recommentObj.getString("SERVICE_PHONE");

			// Each pick replaces the previous receiver; a missing phone is filled in at submit.
			mReceiverInfo = new InsReceiverInfo();
			mReceiverInfo.setADDRESS(address);
			mReceiverInfo.setCONSIGNEE(name);
			mReceiverInfo.setMOBILE(phone);
			FrameLayout deputyExpressInfo =  (FrameLayout) formView.findViewById(R.id.ins_order_deputy_delivery_express_info);
			deputyExpressInfo.setVisibility(View.VISIBLE);
			// Tapping the shop card reopens the shop list, and its result comes back here again as
			// code 2.
			deputyExpressInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityHelper.toActForResult(InsOrderDetailAct.this, RecommentShopListAct.class, null, InsOrderDetailView.ACT_REQ_RECOMMENT);
				}
			});
			RelativeLayout titleView = (RelativeLayout)formView.findViewById(R.id.common_forward_title_layout);
			// The common title row is hidden once the shop card is shown.
			titleView.setVisibility(View.GONE);
			TextView expressOwerLabelTv = (TextView)deputyExpressInfo.findViewById(R.id.express_owner_tv);
			expressOwerLabelTv.setText("推荐门店:");
			TextView expressOwerTv = (TextView)deputyExpressInfo.findViewById(R.id.shop_order_form_delivery_express_receiver_name);
			expressOwerTv.setText(name);
			TextView expressOwerAddrLabelTv = (TextView)deputyExpressInfo.findViewById(R.id.shop_order_form_delivery_express_address_label);
			expressOwerAddrLabelTv.setText("推荐地址:");
			TextView expressOwerAddrTv = (TextView) deputyExpressInfo.findViewById(R.id.shop_order_form_delivery_express_address_name);
			expressOwerAddrTv.setText(address);
			// With no phone the phone view keeps its previous text.
			if(!TextUtils.isEmpty(phone)){
				TextView expressOwerPhoneTv = (TextView) deputyExpressInfo.findViewById(R.id.shop_order_form_delivery_express_receiver_phone);
				expressOwerPhoneTv.setText(phone);

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Returns true when the info is null or the address or consignee is empty, so {address "A",
	 * consignee ""} counts as empty; the mobile is not tested.
	 */
	private boolean checkExpressEmpty(InsReceiverInfo recevierInfo) {
		if (recevierInfo != null) {
			String address = recevierInfo.getADDRESS();
			String expressOwner = recevierInfo.getCONSIGNEE();
			String phone = recevierInfo.getMOBILE();

			if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(expressOwner) ) {
				return false;
			}
		}
		return true;
	}

}
