/*
 * Persists client credentials in shared preferences: a SecretInfo kept as a JSON string, and a
 * client id generated once and then reused. clearClientId writes null over both stored values
 * together.
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.CUIDHexGenerator;
import com.telbelio.android.common.utils.MD5Utils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.SecretInfo;

import org.apache.commons.lang3.StringUtils;

public class SecretMgr extends BaseMgr {
	public SecretMgr(Context context) {
		super(context);
	}

	public final String SHARESTORE_SECRET = "sharestore_secret";
	public final String SHARESTORE_CLIENT_SESSION = "sharestore_client_session";
	public String appSecret = "YOUR_APP_SECRET";

	public SecretInfo getSecretInfo() {
		SecretInfo secretInfo = null;
		String secretStr = SpUtils.getString(myContext, SHARESTORE_SECRET);
		// A blank stored string yields null, so callers must handle a missing SecretInfo.
		if (StringUtils.isNotBlank(secretStr)) {
			secretInfo = JSON.parseObject(secretStr, SecretInfo.class);
		}
		return secretInfo;
	}

	public void setSecretInfo(SecretInfo secretInfo) {
		SpUtils.putString(myContext, SHARESTORE_SECRET, JSON.toJSONString(secretInfo));
	}

	/**
	 * md5(appId+appSecret)
	 */
	public String getTicketId() {
		// The ticket is the MD5 of the app id followed directly by appSecret, so changing either
		// changes the ticket.
		return MD5Utils.getMD5String(MainApp.appId + appSecret);
	}

	/**
	 * 获取客户端ID
	 */
	public String getClientId() {
		String sessionId = SpUtils.getString(myContext, SHARESTORE_CLIENT_SESSION);
		// Only a null read triggers generation; a stored empty string is returned as it is.
		if (sessionId == null) {
			sessionId = CUIDHexGenerator.getInstance().generate();
			SpUtils.putString(myContext, SHARESTORE_CLIENT_SESSION, sessionId);
		}
		return sessionId;
	}

	/**
	 * 清除客户端Id
	 */
	public void clearClientId() {
		SpUtils.putString(myContext, SHARESTORE_CLIENT_SESSION, null);
		SpUtils.putString(myContext, SHARESTORE_SECRET, null);
	}
}
