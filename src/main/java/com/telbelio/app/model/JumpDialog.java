package com.telbelio.app.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.view.dialog.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The dialog a route's DIALOG param puts before its jump: {TITLE, CONTENT, OK, CANCEL}. Without
 * CONTENT the dialog's fields are asked of /SysAction/dialogRequest.do (the DIALOG keys are its
 * params); when the server has none, the jump goes ahead at once. OK jumps, CANCEL stays.
 */
public class JumpDialog {

	private Context context;
	private JSMgr jsMgr;
	private Class<?> toClass;
	private Bundle bundle;

	public JumpDialog(Context context, JSMgr jsMgr) {
		this.context = context;
		this.jsMgr = jsMgr;
	}

	/** Takes the jump over (true) when there is a dialog to go by. */
	public boolean showDialog(final JSONObject dialog, Class<?> toClass, Bundle bundle) {
		if (dialog == null) {
			return false;
		}
		this.toClass = toClass;
		this.bundle = bundle;
		bundle.remove("DIALOG");
		if (StringUtils.isNotBlank(dialog.getString("CONTENT"))) {
			// a page's bridge call comes on its own thread
			handler.post(new Runnable() {
				public void run() {
					show(dialog);
				}
			});
		} else {
			Map<String, String> params = new HashMap<String, String>();
			for (String key : dialog.keySet()) {
				params.put(key, dialog.getString(key));
			}
			params.put("toAct", toClass.getName());
			HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/dialogRequest.do", params);
			req.setShouldCache(false);
			HttpUtils.post(context, req, handler);
		}
		return true;
	}

	private void show(JSONObject dialog) {
		MyDialog view = new MyDialog(ActivityMgr.getInstance().currentActivity());
		final DialogReq req = new DialogReq(view);
		view.setTitle(StringUtils.defaultIfBlank(dialog.getString("TITLE"), "提示"));
		view.setBody(dialog.getString("CONTENT"));
		view.setLeftButtonText(StringUtils.defaultIfBlank(dialog.getString("CANCEL"), "取消"), new View.OnClickListener() {
			public void onClick(View v) {
				req.dismiss();
			}
		});
		view.setRightButtonText(StringUtils.defaultIfBlank(dialog.getString("OK"), "确定"), new View.OnClickListener() {
			public void onClick(View v) {
				req.dismiss();
				jump();
			}
		});
		DialogUtils.showDialog(ActivityMgr.getInstance().currentActivity(), req);
	}

	private void jump() {
		jsMgr.toAct(toClass.getName(), bundle);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			JSONObject result = jo != null && jo.getBooleanValue("success") ? jo.getJSONObject("result") : null;
			if (result != null && StringUtils.isNotBlank(result.getString("CONTENT"))) {
				show(result);
			} else {
				jump();
			}
		}
	};
}
