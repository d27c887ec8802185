/*
 * Shows a two-choice share panel for a paid order and reports the outcome to the server. setData
 * stores the order data and id. A click on either share target reads its shareData block, hands
 * URL, title, body and image to the share manager, then calls payShare with status 0. The share
 * result comes back through the callback registered with MainApp in init; on success it reports
 * status 1, opens any GOTO page and signals the listener. Listener codes are 1 for dismissal and 2
 * for a completed share, and setData has to run before a share click because share reads data
 * directly.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class PaySelectShareView extends FrameLayout implements
		View.OnClickListener {
	private View selectView;
	private View wechat;
	private View friend;
	private TextView cancle;

	private JSONObject data;
	private String orderId;
	private ICallback rListener;

	public PaySelectShareView(Context context) {
		this(context, null);
	}

	public PaySelectShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.pay_share_select_view, this);
		selectView = findViewById(R.id.pay_share_select_view);
		wechat = findViewById(R.id.pay_share_select_wechat);
		friend = findViewById(R.id.pay_share_select_friend);
		cancle = (TextView) findViewById(R.id.pay_share_select_btn);

		wechat.setOnClickListener(this);
		friend.setOnClickListener(this);
		cancle.setOnClickListener(this);
		selectView.setOnClickListener(this);

		// Registers callback with MainApp so a share result delivered there reaches this view,
		// which only then reports status 1.
		MainApp.setShareCalback(callback);
	}

	public void setData(JSONObject data, String orderId) {
		try {
			this.orderId = orderId;
			this.data = data;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel and a tap on the panel background both send code 1, which PayShareView takes as
		// the signal to hide this panel.
		if (v == cancle||v == selectView) {
			if (rListener != null) {
				rListener.onCallback(1);
			}
		} else if (v == wechat) {
			// Type 1 goes to sentWXFriend; any other type, here 2, goes to sendWXCircle.
			share(1);
		} else if (v == friend) {
			share(2);
		}
	}

	private void share(int type) {
		JSONObject share = this.data.getJSONObject("shareData");
		if (share != null) {
			String shareUrl = share.getString("URL");
			String title = share.getString("TITLE");
			String body = share.getString("BODY");
			String imgUrl = share.getString("IMG");
			imgUrl = UrlUtils.getImgUrl(imgUrl);
			if (type == 1) {
				MainApp.getShareMgr().sentWXFriend(getContext(), shareUrl,
						title, body, imgUrl);
			} else {
				MainApp.getShareMgr().sendWXCircle(getContext(), shareUrl,
						title, body, imgUrl);
			}
		}
		// Status 0 is reported as soon as the share is handed off, even when shareData is missing,
		// so the server hears of the attempt before any result arrives.
		payShare(0);
	}

	public void setrListener(ICallback rListener) {
		this.rListener = rListener;
	}

	private ICallback callback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					// Appending "" turns any first argument, null included, into a string, and
					// only "success" in any letter case counts as a completed share.
					String result = objects[0] + "";
					if ("success".equalsIgnoreCase(result)) {
						payShare(1);
						JSONObject share = PaySelectShareView.this.data
								.getJSONObject("shareData");
						if (share != null) {
							JSONObject go = share.getJSONObject("GOTO");
							if (go != null) {
								JSMgr js = new JSMgr(getContext());
								String path = go.getString("PATH");
								js.toAct(path, go);
							}
							// Code 2 is sent only when shareData is present; PayShareView passes
							// it on to its right listener.
							if (rListener != null) {
								rListener.onCallback(2);
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void payShare(int status) {
		String url = EnvMgr.getAppCtx() + "/PayAction/payShare.do";
		Map<String, String> params = new HashMap<String, String>();
		// Concatenation turns a null orderId into the text "null" rather than dropping the
		// parameter.
		params.put("orderId", orderId + "");
		params.put("status", status + "");
		HttpReq req = new HttpReq(url);
		// No loading mask is shown, so the report runs quietly in the background.
		req.setShowMask(false);
		req.setParams(params);
		HttpUtils.get(getContext(), req, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			// A successful reply shows its optional message; a failed one shows the text under
			// "msg".
			if (jo.getBooleanValue("success")) {
				if (jo.containsKey("message")) {
					Toast.makeText(getContext(), jo.getString("message"),Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), jo.getString("msg"),Toast.LENGTH_SHORT ).show();
			}
		}
	};

}
