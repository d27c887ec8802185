/*
 * Screen for filing a surrender request for one order. onCreate reads orderId from the intent
 * extras and binds two date fields and a submit button. Tapping a date field opens a
 * SelectDateView at the bottom of the root view and writes the picked date into that field.
 * Submitting passes a request for /insurance/moveback.do, with the order id in the query and both
 * dates as params, to HttpUtils.get. The reply comes back on a Handler keyed by WHAT_SURRENDER_REQ
 * and is shown in a dialog whose button leads home on success.
 */
package com.telbelio.app.module.insurance.surrender;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.insurance.view.dateview.SelectDateView;
import com.telbelio.app.view.dialog.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 退保申请界面
 */
public class InsSurrenderReqAct extends BaseActionBarReturnAct implements
		View.OnClickListener {

	private TextView startDateTv;
	private TextView endDateTv;

	/**
	 * Put on the request with setWhat and matched against msg.what in the handler, which routes
	 * the reply to parseResult.
	 */
	private static final int WHAT_SURRENDER_REQ = 11121;
	/**
	 * Created lazily by getMyHandler and reused for later requests.
	 */
	private Handler handler;

	private Button jumpBtn;

	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ins_surrender_req);
		setTitle(getString(R.string.ins_surrender_list_title));
		
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no order to act on, so the screen closes before any view is
		// bound.
		if (bundle == null) {
			Toast.makeText(this, "数据错误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		orderId = bundle.getString("orderId");
		if(TextUtils.isEmpty(orderId)){
			Toast.makeText(this, "获取订单ID失败！", Toast.LENGTH_SHORT).show();
			finish();
		}

		startDateTv = (TextView) findViewById(R.id.surrender_startdate_value);
		endDateTv = (TextView) findViewById(R.id.surrender_enddate_value);
		
		// Both date fields share onClick, which tells them apart by reference.
		endDateTv.setOnClickListener(this);
		startDateTv.setOnClickListener(this);

		jumpBtn = (Button) findViewById(R.id.surrender_jumpBtn);
		jumpBtn.setOnClickListener(this);
	}

	@Override
	protected void onConfirmClick(View view) {

	}

	@Override
	public void onClick(View view) {

		if (view == jumpBtn) {
			// check returns true when either date is still empty, so true means the form is
			// incomplete and nothing is sent.
			if (check()) {
				Toast.makeText(InsSurrenderReqAct.this, "请完善当前页面所有信息!", Toast.LENGTH_SHORT).show();
			} else {
				requestServer(orderId);
			}
		} else if (view == startDateTv) {

			// A new picker is made on every tap. Its listener only overwrites the field when a
			// non-empty date comes back, so an empty result keeps the earlier date.
			SelectDateView selectDateView = new SelectDateView(InsSurrenderReqAct.this);
			selectDateView.showAtLocation(findViewById(R.id.surrender_root),
					Gravity.BOTTOM, 0, 0);

			selectDateView.setDateResultListener(new SelectDateView.DateResultListener() {
				@Override
				public void onResult(String date) {
					if (!TextUtils.isEmpty(date)) {
						startDateTv.setText(date);
					}
				}
			});

		} else if (view == endDateTv) {
			SelectDateView selectDateView = new SelectDateView(InsSurrenderReqAct.this);
			selectDateView.showAtLocation(findViewById(R.id.surrender_root),
					Gravity.BOTTOM, 0, 0);

			selectDateView.setDateResultListener(new SelectDateView.DateResultListener() {
				@Override
				public void onResult(String date) {
					if (!TextUtils.isEmpty(date)) {
						endDateTv.setText(date);
					}
				}
			});
		}
	}

	private boolean check() {
		// TextUtils.isEmpty counts null or zero-length text as empty, so a field the picker never
		// filled counts as missing.
		return TextUtils.isEmpty(startDateTv.getText()) || TextUtils.isEmpty(endDateTv.getText());
	}

	/**
	 * 请求服务器
	 */
	public void requestServer(String orderId) {
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/insurance/moveback.do" + "?order_id=" + orderId);
		req.setWhat(WHAT_SURRENDER_REQ);
		// Caching is turned off and a mask is requested for the duration of the call.
		req.setShouldCache(false);
		req.setShowMask(true);

		Map<String, String> params = new HashMap<String, String>();
		params.put("startDate", startDateTv.getText().toString());
		params.put("endDate", endDateTv.getText().toString());
		req.setParams(params);

		HttpUtils.get(this, req, getMyHandler());
	}

	public Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The reply text is read from the message bundle under "response" and parsed
					// before the switch, whatever the what value is.
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_SURRENDER_REQ:
						parseResult(jo);
						break;
					}
				}
			};
		}
		return handler;
	}

	private void parseResult(JSONObject jo) {
		// When the parse result is null, no dialog is shown.
		if (jo != null) {
			boolean success = jo.getBoolean("success");
			if(success){
				showFinishDialog("申请退保成功，申核成功后会打入你的个人账户！", true);
			}else{
				// On failure the server's msg text becomes the dialog body, and the screen stays
				// open for another try.
				String msg = jo.getString("msg");
				showFinishDialog(msg, false);
			}
		}
	}
	
	private void showFinishDialog(String content, final boolean isFinish) {
		try {
			MyDialog dialog = new MyDialog(this);
			final DialogReq req = new DialogReq(dialog);

			dialog.setTitle("温馨提示");
			dialog.setBody(content);
			dialog.setCentextButtonText("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					req.dismiss();
					// isFinish is true only on success, so only then does the button open HomeAct.
					// This screen itself is not finished here.
					if(isFinish){
						ActivityHelper.toAct(InsSurrenderReqAct.this, HomeAct.class, null);
					}
				}
			});
			// Background taps do not close the dialog; only its button does.
			req.setClickBackgroundClose(false);
			DialogUtils.showDialog(this, req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
