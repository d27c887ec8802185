/*
 * An activity that the WeChat SDK opens with a result: onCreate and onNewIntent both pass the
 * intent to the API, which calls onResp. The share callback held by MainApp then gets "success" or
 * "fail" plus the error code, and the activity closes.
 */
package com.telbelio.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调入口（分享）：把结果交给等待中的页面（MainApp.setShareCalback），成功为 "success"
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, EnvMgr.getEnvProp("weixin.key", ""), false);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when the activity is reused.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		// An intent the SDK cannot handle closes the activity at once.
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		ICallback callback = MainApp.getShareCalback();
		if (callback != null) {
			callback.onCallback(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail", resp.errCode);
		}
		finish();
	}
}
