/*
 * Collects feedback text and a contact, which is prefilled with the logged-in user's phone, and
 * posts both to the feedBack.do endpoint. The submit click checks the text, builds the parameters
 * and hands the request to HttpUtils. The reply arrives on the handler, where success closes the
 * screen and failure shows the server message.
 */
package com.telbelio.app.module.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.UserInfo;
import com.telbelio.app.manager.EnvMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：填写内容和联系方式后提交
 */
public class MineFeedBackAct extends BaseActionBarReturnAct implements View.OnClickListener {
	private EditText content;
	private EditText contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		setContentView(R.layout.mine_feedback);
		content = (EditText) findViewById(R.id.mine_feedback_content);
		contact = (EditText) findViewById(R.id.mine_feedback_contact);
		UserInfo user = MainApp.getUserMgr().getUserInfo();
		// Without a logged-in user the contact field starts empty and the user types it.
		if (user != null) {
			contact.setText(user.getTelephone());
		}
		findViewById(R.id.mine_feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = content.getText().toString().trim();
		// Input of only spaces trims to empty, so it is rejected here and no request is sent.
		if (text.isEmpty()) {
			Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", text);
		// The contact may be empty; only the content is required.
		params.put("contact", contact.getText().toString().trim());
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/feedBack.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.post(this, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler expects a JSON body under the response key with a success flag and,
				// on failure, a msg text.
				JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
				if (jo.getBooleanValue("success")) {
					Toast.makeText(MineFeedBackAct.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(MineFeedBackAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
