/*
 * Resolves the app's server endpoint URLs once, when the single instance is built from the
 * application context. The base address comes from URLDB under "AppCtx", falling back to
 * EnvMgr.getAppCtx(). Each endpoint field is read from URLDB under its own key with a built-in
 * path as the default. A value not starting with "http" is prefixed with the base, so a stored
 * absolute URL overrides the base for that endpoint.
 */
package com.telbelio.app.manager;

import android.content.Context;

import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.db.URLDB;

public class URLMgr extends BaseMgr {

	public URLDB urlDB;
	public String service_;
	public String HOME_HOMEADVERT;// 首页广告
	public String LOGIN;// 用户登录
	public String USER_REGISTERNEW;
	public String USER_SAVEUSERCAR;
	public String USER_FORGOTPASSWORDSMSCODE;
	public String USER_UPDATEPASSWORD;
	public String USER_VALIDSMSCODE;
	public String USER_REGISTERVOICECODE;
	public String USER_CHECKCODE;
	public String USER_REGISTERSMSCODE;
	public String SYS_LOGNEW;
	public String SYS_LOG;
	public String SYS_CHECKUPDATECONFIG;
	public String SYS_CHECKVERSIONNEW;
	public String SYS_DIALOGREQUEST;
	public String SYS_GETTEMPTOKEN;



	private void refreshUrl() {
		HOME_HOMEADVERT = get("HOME_HOMEADVERT", "/HomeAction/homeAdvert.do");
		LOGIN = get("LOGIN", "/json/login.do");
		USER_REGISTERNEW = get("USER_REGISTERNEW", "/UserAction/registerNew.do");
		USER_SAVEUSERCAR = get("USER_SAVEUSERCAR", "/UserAction/saveUserCar.do");
		USER_FORGOTPASSWORDSMSCODE = get("USER_FORGOTPASSWORDSMSCODE", "/UserAction/forgotPasswordSmsCode.do");
		// These keys use the UserAction_ form rather than the field name; a stored override must
		// use exactly these keys.
		USER_UPDATEPASSWORD = get("UserAction_updatePassword", "/UserAction/updatePassword.do");
		USER_VALIDSMSCODE = get("UserAction_validSmsCode", "/UserAction/validSmsCode.do");
		USER_REGISTERVOICECODE = get("USER_REGISTERVOICECODE", "/UserAction/registerVoiceCode.do");
		USER_CHECKCODE = get("UserAction_checkCode", "/UserAction/checkCode.do");
		USER_REGISTERSMSCODE = get("USER_REGISTERSMSCODE", "/UserAction/registerSmsCode.do");
		SYS_LOGNEW = get("SYS_LOGNEW", "/SysAction/logNew.do");
		SYS_LOG = get("SYS_LOG", "/SysAction/log.do");
		SYS_CHECKUPDATECONFIG = get("SYS_CHECKUPDATECONFIG", "/SysAction/checkUpdateConfig.do");
		SYS_CHECKVERSIONNEW = get("SYS_CHECKVERSIONNEW", "/SysAction/checkVersionNew.do?client=feimacar");
		SYS_DIALOGREQUEST = get("SYS_DIALOGREQUEST", "/SysAction/dialogRequest.do");
		SYS_GETTEMPTOKEN = get("SYS_GETTEMPTOKEN", "/TokenAction/auth/getTempToken.do");
	}

	private String get(String key, String path) {
		String url = urlDB.getString(myContext, key, path);
		// A plain prefix test: with base B, "/SysAction/log.do" becomes B + "/SysAction/log.do",
		// while any value beginning with "http" is kept unchanged.
		if (!url.startsWith("http")) {
			url = service_ + url;
		}
		return url;
	}

	private URLMgr(Context context) {
		super(context);
		urlDB = URLDB.getInstance();
		service_ = urlDB.getString(myContext, "AppCtx", EnvMgr.getAppCtx());
		// service_ must be set before refreshUrl because get prefixes with it; the fields are
		// never refreshed after construction.
		refreshUrl();
	}

	private static URLMgr instance_ = null;

	public static URLMgr getInstance() {
		if (instance_ == null)
			instance_ = new URLMgr(MainApp.getMyContext());
		return instance_;
	}
}
