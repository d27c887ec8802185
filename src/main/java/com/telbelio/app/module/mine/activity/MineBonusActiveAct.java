/*
 * Lets the user activate a numeric coupon code that is typed in, passed in through the launching
 * intent, or returned by another screen. Typing a non-blank code enables the button, which opens a
 * confirmation dialog. Confirming posts the code to the server, and the handler passes the parsed
 * JSON reply to onActive. On success the user can close with RESULT_FIRST_USER or stay to activate
 * more, in which case the actived flag makes a later return click report the same result.
 */
package com.telbelio.app.module.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.view.dialog.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MineBonusActiveAct extends BaseActionBarReturnAct implements OnClickListener {

	/**
	 * Passed to LogMgr to build the "emm" parameter sent with each activation request.
	 */
	private final String modelName = "MineBonusActiveAct";

	/**
	 * Tag set on the activation request; the handler below routes every message to onActive
	 * without checking it.
	 */
	private static final int WHAT_ACTIVE = 0x0001;

	private TextView msgText;

	private Button activeBtn;

	private EditText snText;
	
	/**
	 * Set when the user picks the "activate another" option after a success, so onReturnClick can
	 * still report that a coupon was activated.
	 */
	private boolean actived = false;

	private View QRCodeView;

	private MyDialog dialog;

	private DialogReq dialogReq;

	@Override
	public void onReturnClick(View v) {
		// Without an activation the screen closes with no result set, so the caller sees its
		// default result.
		if(actived){
			setResult(RESULT_FIRST_USER);
			finish();
		}else{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getResources().getString(R.string.mine_bonus_active_title));
		setContentView(R.layout.mine_bonus_active);
		this.msgText = (TextView) findViewById(R.id.mine_bonus_active_msg);
		this.activeBtn = (Button) findViewById(R.id.mine_bonus_active_btn);
		this.snText = (EditText) findViewById(R.id.mine_bonus_active_sn);
		// Restricts the soft keyboard to digits, so codes are entered as numbers.
		this.snText.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.snText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This listener is the only place this code attaches the click listener. Blanking
				// the field just marks the button unclickable and greys it, leaving the listener
				// attached.
				if (StringUtils.isNotBlank((s.toString().trim()))) {
					activeBtn.setClickable(true);
					activeBtn.setOnClickListener(MineBonusActiveAct.this);
					activeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
				} else {
					activeBtn.setClickable(false);
					activeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String activeCode = bundle.getString("activeCode");
				if (StringUtils.isNotBlank(activeCode)) {
					// setText fires the watcher above, so a pre-filled code enables the button
					// straight away.
					snText.setText(activeCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == activeBtn) {
			toActive();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			// Putting the returned string into the field runs the watcher too, enabling the button
			// for a non-blank result.
			snText.setText(scanResult);
		}
	}

	private void toActive() {
		// Hides any earlier error before the field is checked again.
		this.msgText.setVisibility(View.GONE);
		String sn = this.snText.getText().toString();
		if (StringUtils.isNotBlank(sn)) {
			// The dialog is built once and reused; later calls only rewrite its body with the
			// current code.
			if (dialog == null) {
				this.dialog = new MyDialog(this);
				this.dialog.setTitle("激活");
				this.dialog.setBody("确认激活号码为”" + sn + "“的优惠券？");
				this.dialog.setLeftButtonText("放弃", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel closes through the DialogUtils held by the same DialogReq that
						// showed the dialog.
						MineBonusActiveAct.this.dialogReq.getDialogUtils().closeDialog();
					}
				});
				this.dialog.setRightButtonText("激活", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// doActive reads the field again at confirm time, so the code sent is
						// whatever the field holds then.
						doActive();
						MineBonusActiveAct.this.dialogReq.dismiss();
					}
				});
			} else {
				this.dialog.setBody("确认激活号码为”" + sn + "“的优惠券？");
			}
			// One DialogReq wraps the single dialog and is reused for every show.
			if (this.dialogReq == null) {
				this.dialogReq = new DialogReq(this.dialog);
			}
			DialogUtils.showDialog(this, this.dialogReq);
		} else {
			this.msgText.setVisibility(View.VISIBLE);
			this.msgText.setText("请先输入激活码！");
		}
	}

	private void doActive() {
		String sn = this.snText.getText().toString();
		String url = EnvMgr.getAppCtx() + "/UserAction/auth/activeBonus.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("emm", LogMgr.getInstance(this).getModelPath(modelName));
		params.put("bonusSn", sn);
		// The request carries the code as "bonusSn" plus the "emm" model path, is sent as a POST,
		// and is never cached, so repeated activations always reach the server.
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_ACTIVE);
		req.setShouldCache(false);
		HttpUtils.post(this, req, this.handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			

			// The reply and the sent parameters both arrive as JSON strings in the message bundle
			// under "response" and "params".
			String rp = msg.getData().getString("response");
			JSONObject response = JSONObject.parseObject(rp);

			String param = msg.getData().getString("params");
			JSONObject params = JSONObject.parseObject(param);

			onActive(response, params);
		}
	};

	private void onActive(JSONObject response, JSONObject params) {
		// getBooleanValue yields false when "success" is absent, so a reply without it is treated
		// as a failure.
		boolean success = response.getBooleanValue("success");
		if (success) {
			new AlertDialog.Builder(MineBonusActiveAct.this).setTitle("激活成功")
					.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_FIRST_USER);
							finish();
						}
					}).setNegativeButton("激活其他", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							actived = true;
						}
					}).show();
		} else {
			this.msgText.setVisibility(View.VISIBLE);
			// On failure the server's "msg" text is shown in the message line.
			this.msgText.setText(response.getString("msg"));
		}
	}

}
