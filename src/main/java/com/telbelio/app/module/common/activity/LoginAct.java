/*
 * Posts the typed phone and password to the login URL and handles the reply on a Handler. On
 * success it saves the user and token through MainApp's managers, then either finishes or opens
 * the target screen; on failure it shows the server message. Registration is handed to
 * RegisterAct, and onActivityResult closes this screen once a user exists. login() sets the phone
 * field and the handler reads it later, so the two share it across the request.
 */
package com.telbelio.app.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.SecretInfo;
import com.telbelio.app.common.UserInfo;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.manager.URLMgr;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Login with phone and password. Afterwards the screen named in "toActName" opens in its place
 * with the same extras; without one it returns RESULT_OK. "msg" is shown above the form.
 */
public class LoginAct extends BaseActionBarReturnAct implements View.OnClickListener {
	/**
	 * Request code for RegisterAct; onActivityResult matches it to tell a returning registration
	 * from other results.
	 */
	private static final int REQUEST_REGISTER = 1;

	private EditText phoneEdit;
	private EditText passwordEdit;
	private View loginButton;
	private View registerView;
	private String phone;

	/**
	 * Receives the HTTP reply from HttpUtils.post as a JSON string under the response key of the
	 * message data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = JSONObject.parseObject(msg.getData().getString("response"));
			if (json.getBooleanValue("success")) {
				// Stored the same way as after registration: user from result, token at top level.
				UserInfo userInfo = new UserInfo();
				userInfo.setLoginName(phone);
				MainApp.getUserMgr().setUserInfo(userInfo, JSONObject.parseObject(json.getString("result")));
				SecretInfo secretInfo = new SecretInfo();
				secretInfo.setToken(json.getString("token"));
				MainApp.getSecretMgr().setSecretInfo(secretInfo);
				// closeThis runs only after both user and token are stored, so any screen it opens
				// finds the session already in place.
				closeThis();
			} else {
				Toast.makeText(LoginAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.login);
		setContentView(R.layout.common_login);
		phoneEdit = (EditText) findViewById(R.id.login_phone);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		loginButton = findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		registerView = findViewById(R.id.login_register);
		registerView.setOnClickListener(this);
		String msg = getIntent().getStringExtra("msg");
		if (StringUtils.isNotBlank(msg)) {
			TextView msgView = (TextView) findViewById(R.id.login_msg);
			msgView.setText(msg);
			msgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			login();
		} else if (v == registerView) {
			// RegisterAct gets the same extras and opens the target itself.
			ActivityHelper.toActForResult(this, RegisterAct.class, getIntent().getExtras(), REQUEST_REGISTER);
		}
	}

	private void login() {
		// Only the phone is trimmed; the password is sent exactly as typed, so leading or trailing
		// spaces count.
		phone = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (phone.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", phone);
		params.put("password", password);
		params.put("isEncrypt", "false");
		params.put("tokenKey", MainApp.getDeviceMgr().getDeviceInfo().getImei());
		HttpReq req = new HttpReq(URLMgr.getInstance().LOGIN, params);
		// Caching is turned off so each login reaches the server, and a mask with the given text
		// covers the screen while the request runs.
		req.setShouldCache(false);
		req.setShowMask(true);
		req.setMaskText("正在登录...");
		HttpUtils.post(this, req, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A registration logs the user in and has already opened the target.
		if (requestCode == REQUEST_REGISTER && MainApp.getUserMgr().getUserInfo() != null) {
			// The check ignores resultCode and looks only for a stored user, so a registration
			// that ended without logging in leaves this screen open.
			setResult(RESULT_OK);
			finish();
		}
	}

	private void closeThis() {
		String toActName = getIntent().getStringExtra("toActName");
		// RESULT_OK is set first so it holds on every exit path below, including the JSMgr
		// fallback.
		setResult(RESULT_OK);
		if (StringUtils.isBlank(toActName)) {
			finish();
			return;
		}
		try {
			ActivityHelper.replaceAct(this, Class.forName(toActName), getIntent().getExtras());
		} catch (ClassNotFoundException e) {
			// A route that is not a class name (e.g. QRCODE_ACT) goes through JSMgr from the screen below.
			finish();
			new JSMgr(this).toAct(toActName, getIntent().getExtras());
		}
	}
}
