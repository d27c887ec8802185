package com.telbelio.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.UserInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the logged-in user, persisted as JSON in shared storage. No user means logged out.
 */
public class UserMgr extends BaseMgr {
	public final String SHARESTORE_USER = "sharestore_user";

	public UserMgr(Context context) {
		super(context);
	}

	public UserInfo getUserInfo() {
		String userStr = SpUtils.getString(myContext, SHARESTORE_USER);
		if (StringUtils.isNotBlank(userStr)) {
			return JSON.parseObject(userStr, UserInfo.class);
		}
		return null;
	}

	/**
	 * Fills the user from the server's user object (USER_ID, USER_NAME, TELEPHONE) and keeps it.
	 */
	public void setUserInfo(UserInfo userInfo, JSONObject result) {
		if (result != null) {
			userInfo.setUserId(result.getString("USER_ID"));
			userInfo.setUserName(result.getString("USER_NAME"));
			userInfo.setTelephone(result.getString("TELEPHONE"));
		}
		SpUtils.putString(myContext, SHARESTORE_USER, JSON.toJSONString(userInfo));
	}

	/**
	 * Forgets the user; the token stays until the next login replaces it.
	 */
	public void clearUserInfo() {
		SpUtils.putString(myContext, SHARESTORE_USER, null);
	}

	/**
	 * Forgets the user and the token.
	 */
	public void logOut() {
		clearUserInfo();
		SpUtils.putString(myContext, MainApp.getSecretMgr().SHARESTORE_SECRET, null);
	}
}
