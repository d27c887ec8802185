/*
 * Turns a scanned code into a server action. The code is posted to /SysAction/submitQRCode.do with
 * a 30-second timeout and a loading mask, and the reply returns through the handler to onSubmit. A
 * successful SAORDER reply opens the shop order form with the returned orderId, a JUMP reply hands
 * its result object to JSMgr, and an unsuccessful reply shows its "msg" text.
 */
package com.telbelio.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 二维码管理类
 */
public class QRCodeMgr extends BaseMgr {
	public QRCodeMgr(Context context) {
		super(context);
	}

	/**
	 * 关键字动作
	 * @param code 关键字
	 */
	public void action(String code) {
		// A null, empty or whitespace-only code sends nothing.
		if (StringUtils.isNotBlank(code)) {
			submitQROrder(code);
		}
	}

	/** 
	 * 处理关键字
	 */
	private void submitQROrder(String code) {
		String url = EnvMgr.getAppCtx()
				+ "/SysAction/submitQRCode.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);

		HttpReq req = new HttpReq(url, params);
		req.setTimeout(30000);
		req.setShowMask(true);
		req.setShouldCache(false);
		// The request is tied to the activity in front at call time, not to this manager's
		// context.
		HttpUtils.post(ActivityMgr.getInstance().currentActivity(), req, handler);
	}
	
	/** 
	 * 处理动作
	 */
	private void onSubmit(JSONObject jo) {
		try {
			if (jo.getBooleanValue("success")) {
				JSONObject result = jo.getJSONObject("result");
				String type = result.getString("ACTION");
				// Actions match case-insensitively and any other action is ignored; for example
				// {"ACTION":"saorder","orderId":"9"} opens the form with data {"orderId":"9"}.
				if("SAORDER".equalsIgnoreCase(type)) {
					String orderId = result.getString("orderId");
					JSONObject data = new JSONObject();
					data.put("orderId", orderId);
					Bundle bundle = new Bundle();
					bundle.putString("data", data.toJSONString());
					ActivityHelper.toAct(ActivityMgr.getInstance().currentActivity(), ShopOrderFormAct.class, bundle);
				}else if("JUMP".equalsIgnoreCase(type)){
					JSMgr js = new JSMgr(myContext);
					js.toAct(result);
				}
			} else {
				DialogUtils.showMakeText(ActivityMgr.getInstance().currentActivity(), jo.getString("msg"));
			}
		} catch (Exception e) {
			// A reply that does not parse to an object, or a success without a result, ends here
			// with nothing shown.
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			onSubmit(jo);
		}
	};

}
