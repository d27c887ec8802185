/*
 * Builds a prompt view for a paid order with an image, an HTML title and body, two buttons and a
 * nested PaySelectShareView taken from its own layout. setData fills the views from the JSON and
 * passes the same data and order id to the nested panel. Each button looks up its action under
 * LClick or RClick: finish calls lListener, share reveals the nested panel and jump opens the page
 * in jumpData. Codes from the nested panel come back through selectCallback, where 1 hides the
 * panel and 2 fires rListener.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.util.UrlUtils;

import org.apache.commons.lang3.StringUtils;

public class PayShareView extends FrameLayout implements View.OnClickListener {
	private ImageView img;
	private TextView body;
	private TextView title;
	private TextView lBtn;
	private TextView rBtn;

	private JSONObject data;
	private String orderId;
	private PaySelectShareView mPaySelectShareView;

	private OnClickListener lListener;
	private OnClickListener rListener;

	private DialogReq req;

	public PayShareView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.pay_share_view, this);
		img = (ImageView) findViewById(R.id.pay_share_dialog_img);
		title = (TextView) findViewById(R.id.pay_share_dialog_title);
		body = (TextView) findViewById(R.id.pay_share_dialog_body);
		lBtn = (TextView) findViewById(R.id.pay_share_dialog_lbtn);
		rBtn = (TextView) findViewById(R.id.pay_share_dialog_rbtn);

		lBtn.setOnClickListener(this);
		rBtn.setOnClickListener(this);
		// The share panel is part of pay_share_view, so it is found rather than created, and its
		// listener is set here so its codes reach selectCallback.
		mPaySelectShareView = (PaySelectShareView) findViewById(R.id.pay_share_select_view);
		mPaySelectShareView.setrListener(selectCallback);

	}

	public void setData(JSONObject data, String orderId) {
		try {
			this.orderId = orderId;
			this.data = data;
			if (data != null) {
				String url = data.getString("IMG");
				url = UrlUtils.getImgUrl(url);
				ImageReq req = new ImageReq(img, url);
				ImageUtils.get(getContext(), req);

				String title = data.getString("TITLE");
				// TITLE and BODY are rendered as HTML, so markup in them is displayed rather than
				// shown as text. A missing one shows empty.
				this.title.setText(Html.fromHtml(StringUtils.defaultString(title)));
				String body = data.getString("BODY");
				this.body.setText(Html.fromHtml(StringUtils.defaultString(body)));

				this.lBtn.setText(data.getString("LTEXT"));
				this.rBtn.setText(data.getString("RTEXT"));

				// The nested panel gets this same object, so the shareData block it reads must sit
				// inside the data passed here.
				this.mPaySelectShareView.setData(data, orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == lBtn) {
			// The action a button runs comes from the data, not from the button; with RClick set
			// to share, a tap on rBtn reveals the share panel.
			click(data.getString("LClick"), v);
		} else if (v == rBtn) {
			click(data.getString("RClick"), v);
		}
	}

	private void click(String key, View v) {
		try {
			// finish 关闭拦截页面
			// share 分享
			// jump 跳转

			if (StringUtils.isNotBlank(key)) {
				// Blank or unrecognised keys do nothing, and finish from either button goes to
				// lListener.
				if ("finish".equalsIgnoreCase(key)) {
					if (lListener != null) {
						lListener.onClick(v);
					}
				} else if ("share".equalsIgnoreCase(key)) {
					mPaySelectShareView.setVisibility(View.VISIBLE);
				} else if ("jump".equalsIgnoreCase(key)) {
					JSONObject jump = data.getJSONObject("jumpData");
					if (jump != null) {
						String path = jump.getString("PATH");
						JSMgr js = new JSMgr(getContext());
						js.toAct(path, jump);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setlListener(OnClickListener lListener) {
		this.lListener = lListener;
	}

	public void setrListener(OnClickListener rListener) {
		this.rListener = rListener;
	}

	private ICallback selectCallback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					// Code 1 comes from cancel or a background tap on the panel, and 2 from a
					// successful share; a non-numeric value throws and is caught below.
					int code = Integer.parseInt(objects[0] + "");
					switch (code) {
					case 1:
						mPaySelectShareView.setVisibility(View.GONE);
						break;
					case 2:
						if (rListener != null) {
							// A fresh blank View stands in as the clicked view, since no button
							// was pressed here.
							rListener.onClick(new View(getContext()));
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
