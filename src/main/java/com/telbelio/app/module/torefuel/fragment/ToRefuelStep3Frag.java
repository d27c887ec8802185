/*
 * Runs the last step of a refuel order. It loads the order detail from the server, lets the user
 * pick WeChat, Alipay or offline payment, starts that payment and reports it, then prints a
 * receipt through a printer helper. initData must run after onCreateView, because it reads the
 * host activity's params and fills bound views; its detail request fills order, payMoney and the
 * receipt fields through handler, and pay reads them later. Each payment path ends in myPayBack:
 * offline directly, Alipay through alipayPayHandler and WeChat through the shared callback.
 * currentIndex and ivs together track which check mark is shown.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.mask.MaskHelper;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.utils.MD5Utils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.pay.AlipayPay;
import com.telbelio.app.module.torefuel.activity.ToRefuelAct;
import com.telbelio.app.module.torefuel.activity.ToRefuelPayAct;
import com.telbelio.app.util.PrinterUtil;
import com.telbelio.app.util.UrlUtils;
import com.telbelio.app.view.dialog.MyDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 提交订单
 */
@SuppressLint("SimpleDateFormat")
public class ToRefuelStep3Frag extends BaseFragment implements ICallback {
	/**
	 * Codes set on requests with setWhat, so that handler can switch on which reply arrived.
	 */
	private static final int WHAT_DETAIL_TOPAY = 5;
	private static final int WHAT_PAY_OFFLINE = 6;// 支付（线下支付）
	private static final int WHAT_PAY = 3;// 支付
	@Bind(R.id.alipay_checked_iv)
	ImageView alipayIv;
	@Bind(R.id.offline_checked_iv)
	ImageView offlineIv;
	@Bind(R.id.img)
	ImageView stationIv;
	@Bind(R.id.norm_price_tv)
	TextView norm_price_tv;
	@Bind(R.id.order_confirm_btn)
	Button confirmBtn;
	@Bind(R.id.weixinpay_checked_iv)
	ImageView weixinpayIv;
	@Bind(R.id.order_printer_btn)
	Button printerBtn;
	@Bind(R.id.to_refuel_order_amount)
	TextView amount;
	@Bind(R.id.discount_dec_tv)
	TextView discount_dec_tv;
	@Bind(R.id.name)
	TextView nameTv;
	@Bind(R.id.address)
	TextView addressTv;

	/**
	 * Order amount taken from the detail reply. It stays 0 until that reply arrives, and it is the
	 * money that myPayBack and payLog send.
	 */
	private float payMoney = 0;
	private IWXAPI api;
	/**
	 * Indexed by currentIndex: 0 WeChat, 1 Alipay, 2 offline, matching the array built in
	 * onCreateView and the cases in changePayType.
	 */
	private ImageView[] ivs; // 存储 复选框的数组
	/**
	 * Starts at 0, so WeChat is the chosen method until another row is tapped.
	 */
	private int currentIndex = 0; // 当前选择的位置
	private String norm_price;// 非马网价
	
	/**
	 * Locale.US symbols force a dot as the decimal separator, so 30.5 formats as "30.50" on any
	 * device locale. The signature in myPayBack depends on this exact text.
	 */
	DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	private String orderId;
	private String discount_dec;// 优惠
	private String fromAct = null;
	String img = null;
	String labelCn = null;
	String address = null;// 加油站地址
	private String gasType;
	private double rise;
	private String orderSn;
	String payTypeName;
	private String phone; // 加油站电话
	private int stationId;

	/**
	 * The detail reply's result object. It stays null until WHAT_DETAIL_TOPAY succeeds, and until
	 * then toPay does nothing.
	 */
	private JSONObject order;
	
	// 支付宝支付回调函数
	Handler alipayPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj holds a JSON string with a boolean result and a message text. On success the
			// payment is reported with pay type 1 and the name of Alipay; otherwise the message is
			// shown as a toast.
			case AlipayPay.ALIPAY_PAY_BACK: {
				JSONObject ja = JSONObject.parseObject((String) msg.obj);

				if (ja != null) {
					String memo = ja.getString("msg");
					// 支付结果
					boolean success = ja.getBooleanValue("result");
					if (success) {
						 myPayBack(1 ,"支付宝");
					} else {
						Toast.makeText(getActivity(), memo, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			}
		};
	};

	/**
	 * 获取实例
	 * 
	 * @param fromAct
	 */
	public static ToRefuelStep3Frag newInstance(String fromAct) {
		// fromAct is stored in the arguments; onCreateView reads it back, and initData uses the
		// value "order" to decide which host activity type to cast to.
		ToRefuelStep3Frag fragment = new ToRefuelStep3Frag();
		Bundle args = new Bundle();
		args.putString("fromAct", fromAct);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.to_refuel_order, container, false);
		ButterKnife.bind(this, view);
		fromAct = getArguments().getString("fromAct");

		// The order of this array fixes what each value of currentIndex means.
		ivs = new ImageView[] { weixinpayIv, alipayIv, offlineIv };
		// One configured key is used to create the API and to register the app, and sendReq reuses
		// it as the request's appId, so all three must match.
		api = WXAPIFactory.createWXAPI(getActivity(), EnvMgr.getEnvProp("weixin.key", ""), true);
		api.registerApp(EnvMgr.getEnvProp("weixin.key", ""));
		norm_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 为原价设置删除线
		// Registers the WeChat result callback with the application so the wallet result can reach
		// this fragment; onDestroyView removes it again.
		MainApp.setShareCalback(callback);
		return getView(view);
	}

	/**
	 * Pulls order and station details from the host activity, fills the views and requests the
	 * order detail. The host must be ToRefuelPayAct when fromAct is "order" and ToRefuelAct
	 * otherwise, or the cast throws.
	 */
	public void initData() {

		if (TextUtils.equals(fromAct, "order")) {
			ToRefuelPayAct toRefuelAct = ((ToRefuelPayAct) getActivity());
			orderId = toRefuelAct.getParams("orderId");
			discount_dec = toRefuelAct.getParams("discount_dec");
			String price = toRefuelAct.getParams("norm_price");
			// The param may arrive as the literal text "null"; only a real value gets the currency
			// sign prepended. The other branch keeps norm_price exactly as given.
			if (price != null && !price.equals("null")) {
				norm_price = "￥" + toRefuelAct.getParams("norm_price");
			}
			img = toRefuelAct.getParams("IMG");
			labelCn = toRefuelAct.getParams("labelCn");
			address = toRefuelAct.getParams("ADDRESS");
			phone = toRefuelAct.getParams("PHONE");// 加油站电话
		} else {
			ToRefuelAct toRefuelAct = ((ToRefuelAct) getActivity());
			orderId = toRefuelAct.getParams("orderId");
			discount_dec = toRefuelAct.getParams("discount_dec");
			norm_price = toRefuelAct.getParams("norm_price");
			img = ((ToRefuelAct) getActivity()).getParams("IMG");
			labelCn = ((ToRefuelAct) getActivity()).getParams("labelCn");
			address = ((ToRefuelAct) getActivity()).getParams("ADDRESS");
			phone = ((ToRefuelAct) getActivity()).getParams("PHONE");// 加油站电话
		}
		// A null price hides the struck-through reference price instead of leaving an empty line.
		if (norm_price != null) {
			norm_price_tv.setText(norm_price);
			norm_price_tv.setVisibility(View.VISIBLE);
		} else {
			norm_price_tv.setVisibility(View.GONE);
		}

		if (discount_dec != null) {
			discount_dec_tv.setText(discount_dec);
		} else {
			discount_dec_tv.setText("");
		}
		initOrder();
		ImageReq req = new ImageReq(stationIv, UrlUtils.getImgUrl(img));
		ImageUtils.get(getActivity(), req);
		nameTv.setText(labelCn);
		addressTv.setText(address);
	}

	/**
	 * Requests the order detail; the reply comes back to handler tagged WHAT_DETAIL_TOPAY.
	 */
	private void initOrder() {
		String url = EnvMgr.getAppCtx() + "/OrderAction/auth/detailToPay.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId + "");
		HttpReq req = new HttpReq(url);
		req.setShowMask(true);
		req.setWhat(WHAT_DETAIL_TOPAY);
		req.setParams(params);
		HttpUtils.get(getActivity(), req, handler);
	}

	// !-- 支付成功
	private void myPayBack(int payType, String typeName) {
		// The print button replaces the confirm button before the server answers, so confirm
		// cannot be pressed again.
		showPrinterBtn();
		String url = EnvMgr.getAppCtx() + "/GasStationAction/updateOrder.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId + "");
		HttpReq req = new HttpReq(url);

		// For example, orderId "12", payMoney 30.5 and payType 5 give the source "1230.505".
		// security is then MD5 of (MD5 of that source, followed by appId and secret).
		String source = orderId + df.format(payMoney) + payType;

		String appId = MainApp.appId;
		String secret = EnvMgr.getEnvProp("secret", "");
		String key = appId + secret;
		String security = MD5Utils.getMD5String(MD5Utils.getMD5String(source) + key);

		params.put("security", security);
		// Uses the same df text that went into the signature, so the amount sent matches the
		// signed amount.
		params.put("moneyPaid", df.format(payMoney));
		params.put("payType", String.valueOf(payType));
		payTypeName = typeName;
		// Every pay type is tagged WHAT_PAY_OFFLINE here, so a successful reply always opens the
		// offline-style dialog.
		req.setWhat(WHAT_PAY_OFFLINE);
		req.setParams(params);
		req.setShowMask(true);
		HttpUtils.get(getActivity(), req, handler);
	}

	// !-- 联系电话
	@OnClick(R.id.to_refuel_order_call_btn)
	void callPhone() {
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		getActivity().startActivity(phoneIntent);
	}

	// !-- 立即支付
	@OnClick(R.id.order_confirm_btn)
	void pay() {
		// Index 2 (offline) is reported as paid at once with pay type 5, with no wallet step; the
		// other indexes go through toPay.
		if (currentIndex == 2) {
			myPayBack(5 ,"线下支付");
			payLog(order);// 记录支付日志
		} else {
			toPay(order);
		}
	}

	private void toPay(JSONObject order) {
		// Until the detail reply has set order, this does nothing. The pay log is sent when the
		// wallet is launched, not after it returns.
		if (order != null) {
			if (currentIndex == 1) {
				// 支付宝支付
				aliPayClient(order);
			} else if (currentIndex == 0) {
				// 微信支付
				wxPay();
			}
			payLog(order);// 记录支付日志
		}
	}

	private void payLog(JSONObject order) {
		try {
			// Maps currentIndex to the pay-type codes listed below: 0 gives 3, 2 gives 5, and 1
			// gives 1.
			String s = currentIndex == 0 ? String.valueOf(3) : String.valueOf(currentIndex == 2 ? 5 : 1);
			String url = EnvMgr.getAppCtx() + "/PayAction/payLog.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderId", orderId + "");
			params.put("moneyPaid", payMoney + "");
			params.put("payType", s);// 支付类型 1：支付宝 2：银联支付 3：微信支付 4：易通支付 5：线下
			HttpReq req = new HttpReq(url);
			req.setParams(params);
			// A bare Handler discards the reply, so the log is sent without waiting for any
			// answer. Exceptions are printed and swallowed, so a logging failure does not stop the
			// payment flow.
			HttpUtils.get(getActivity(), req, new Handler());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 微信支付 */
	private void wxPay() {
		// The mask stays up until the reply arrives; the reply handler removes it first on both
		// branches.
		MaskHelper.mask(getActivity());
		String url = EnvMgr.getAppCtx() + "/PayAction/auth/wxPay.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		HttpReq req = new HttpReq(url, params);
		HttpUtils.post(getActivity(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MaskHelper.unmask(getActivity());
				String rp = msg.getData().getString("response");
				JSONObject obj = JSONObject.parseObject(rp);
				if (obj.getBooleanValue("success")) {
					JSONObject result = obj.getJSONObject("result");
					// On success, result carries the prepay fields that sendReq copies into the
					// WeChat request.
					sendReq(result);
				} else {
					Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/** 调起微信支付 */
	private void sendReq(JSONObject obj) {
		// Copies the server-signed fields into the SDK request. The WeChat result returns later
		// through the callback registered in onCreateView.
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

	// !-- 支付宝支付
	private void aliPayClient(JSONObject order) {
		// The Alipay id is the integer ORDER_ID from the detail reply, not the String orderId from
		// the activity. The result comes back on alipayPayHandler.
		int orderId = order.getIntValue("ORDER_ID");

		AlipayPay alipayPay = AlipayPay.getInstance();
		alipayPay.pay(getActivity(), alipayPayHandler, orderId);
	}

	// !--选择支付方式
	@OnClick({ R.id.pay_weixin_ll, R.id.pay_alibaba_ll, R.id.pay_offline_ll })
	void chosePayType(View view) {
		changePayType(view.getId());
	}

	// 切换支付方式
	private void changePayType(int type) {
		// Hides the current check mark, moves the index and shows the new mark; choosing the
		// current method again changes nothing. handler also calls this to restore the method of
		// an order that is already paid.
		switch (type) {
		case R.id.pay_weixin_ll:
			if (currentIndex != 0) {
				ivs[currentIndex].setVisibility(View.GONE);
				currentIndex = 0;
				ivs[currentIndex].setVisibility(View.VISIBLE);
			}
			break;
		case R.id.pay_alibaba_ll:
			if (currentIndex != 1) {
				ivs[currentIndex].setVisibility(View.GONE);
				currentIndex = 1;
				ivs[currentIndex].setVisibility(View.VISIBLE);
			}
			break;
		case R.id.pay_offline_ll:
			if (currentIndex != 2) {
				ivs[currentIndex].setVisibility(View.GONE);
				currentIndex = 2;
				ivs[currentIndex].setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen was left has no page to show it on.
			if (getActivity() == null) {
				return;
			}
			// Every reply carries its body under "response", and msg.what decides how it is read.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_PAY_OFFLINE:// 支付（线下）
				if (jo.getBooleanValue("success")) {
					showPayDialogOffLine();
				} else {
					Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;

			case WHAT_PAY:// 支付
				if (jo.getBooleanValue("success")) {
					showPayDialog();
				} else {
					Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_DETAIL_TOPAY:
				if (jo.getBooleanValue("success")) {
					// Stores the order along with the receipt fields. If GAS_TYPE, RISE or
					// ORDER_AMOUNT is missing, the value falls back to "", 0 or 0.
					order = jo.getJSONObject("result");
					boolean isPay = order.getBooleanValue("ISPAY");
					orderSn = order.getString("ORDER_SN");
					gasType = order.containsKey("GAS_TYPE") ? order.getString("GAS_TYPE") : "";
					rise = order.containsKey("RISE") ? order.getDouble("RISE") : 0;
					stationId = order.getIntValue("SERVICE_ID");
					payMoney = order.containsKey("ORDER_AMOUNT") ? order.getFloatValue("ORDER_AMOUNT") : 0;
					Float moneyPaid = order.getFloatValue("MONEY_PAID");
					// This local df puts the sign in its pattern and uses the device locale, and
					// it shadows the signing field df. The amount shown is ORDER_AMOUNT plus
					// MONEY_PAID; for example, 30 plus 0 shows "￥30.00".
					DecimalFormat df = new DecimalFormat("￥0.00");
					amount.setText(df.format(payMoney + moneyPaid));

					// For a paid order, the check mark is restored from PAY_NAME: an exact match
					// on the offline name, or a name containing the WeChat or Alipay word. Any
					// other name leaves the selection as it is.
					if (isPay) { // 如果已经支付，未打印时显示打印按钮
						payTypeName = order.containsKey("PAY_NAME") ? order.getString("PAY_NAME") : null;
						if (payTypeName != null) {
							if (payTypeName.equals("线下支付")) {
								changePayType(R.id.pay_offline_ll);
							} else if (payTypeName.indexOf("微信") > -1) {
								changePayType(R.id.pay_weixin_ll);
							} else if (payTypeName.indexOf("支付宝") > -1) {
								changePayType(R.id.pay_alibaba_ll);
							}
						}
						showPrinterBtn();
					}
				} else {
					Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Prevents a second success dialog from stacking on the first. It is set when a dialog is
	 * shown and cleared only by that dialog's button.
	 */
	private boolean isShow = false;

	private void finishPay() {
	}

	// 展示成功支付的对话框
	private void showPayDialogOffLine() {
		// Because background taps cannot close the dialog, pressing its button is the only way it
		// closes, and that also prints the receipt.
		try {
			MyDialog dialog = new MyDialog(getActivity());
			final DialogReq req = new DialogReq(dialog);
			dialog.setTitle("温馨提示");
			dialog.setBody("订单处理成，请打印小票！");
			dialog.setCentextButtonText("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShow = false;
					goPrinter();
					req.dismiss();
				}

			});
			req.setClickBackgroundClose(false);
			if (!isShow) {
				isShow = true;
				DialogUtils.showDialog(getActivity(), req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Once payment is recorded, only the print button remains.
	 */
	private void showPrinterBtn() {
		confirmBtn.setVisibility(View.GONE);
		printerBtn.setVisibility(View.VISIBLE);
	}

	// !--打印小票
	@OnClick(R.id.order_printer_btn)
	void goPrinter() {
		// Builds the receipt text with CRLF line ends. The litres line appears only when rise is
		// above 0, and the reference price only when it is known. The paid amount is read from the
		// view, so it is the sum computed in handler.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String time = dateFormat.format(new Date());
		StringBuffer msg = new StringBuffer();

		msg.append("\r\n非马网加油小票凭证\r\n");
		msg.append("订单号：" + orderSn + "\r\n");
		msg.append("加油站：" + labelCn + "\r\n");
		msg.append("地址：" + address + "\r\n");
		msg.append("燃油标号：" + gasType + "\r\n");
		if (rise > 0) {
			msg.append("加油总量：" + rise + "升\r\n");
		}
		if (norm_price != null) {
			msg.append("加油金额：" + norm_price + "\r\n");
		}
		msg.append("实付金额：" + amount.getText() + "\r\n");

		// A null pay name becomes "" and stays that way for later prints.
		payTypeName = payTypeName == null ? "" : payTypeName;

		msg.append("付款方式：" + payTypeName + "\r\n");

		String username = MainApp.getUserMgr().getUserInfo().getUserName();
		String telephone = MainApp.getUserMgr().getUserInfo().getTelephone();
		telephone = telephone == null ? "" : telephone;
		msg.append("付款人：" + username + "\r\n");
		msg.append("联系电话：" + telephone + "\r\n");
		msg.append("日期：" + time + "\r\n\r\n\r\n\r\n");

		PrinterUtil printerUtil = PrinterUtil.getInstance();
		// setMsg runs before the connection check, so the text is stored in both branches. When
		// the printer is not connected, the helper is asked to connect instead of printing now.
		printerUtil.setMsg(msg.toString(),orderId ,stationId);
		if (!printerUtil.isConnected(getActivity())) {
			printerUtil.checkAndconnected(getActivity());
		} else {
			printerUtil.printerText();
		}
	}

	// 展示成功支付的对话框
	private void showPayDialog() {
		try {
			// Reached through WHAT_PAY replies. It switches to the print button and otherwise
			// follows the same isShow rules as the offline dialog.
			showPrinterBtn();
			MyDialog dialog = new MyDialog(getActivity());
			final DialogReq req = new DialogReq(dialog);
			dialog.setTitle("支付订单");
			dialog.setBody("已经成功支付，请打开蓝牙打印小票！");
			dialog.setCentextButtonText("关闭", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShow = false;
					goPrinter();
					req.dismiss();
				}
			});
			req.setClickBackgroundClose(false);
			if (!isShow) {
				isShow = true;
				DialogUtils.showDialog(getActivity(), req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This empty implementation is never registered; the callback field below is the one handed to
	 * MainApp.
	 */
	@Override
	public void onCallback(Object... objects) {

	}

	/**
	 * Receives the WeChat result from the application. The first argument is compared with
	 * "success", ignoring case: a match reports pay type 3, and anything else shows a failure
	 * toast. Null or empty arguments are ignored.
	 */
	private ICallback callback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					String result = objects[0] + "";
					if ("success".equalsIgnoreCase(result)) {
						myPayBack(3,"微信");
					} else {
						Toast.makeText(getActivity(), "未支付成功", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A later wallet result must not reach this page once its view is gone.
		if (MainApp.getShareCalback() == callback) {
			// The identity check leaves alone any callback that another screen has registered
			// since this one.
			MainApp.setShareCalback(null);
		}
		// Closes the printer helper, then unbind nulls the bound view fields, so nothing here may
		// touch views after this point.
		PrinterUtil.getInstance().closePl(getActivity());
		ButterKnife.unbind(this);
	}

}
