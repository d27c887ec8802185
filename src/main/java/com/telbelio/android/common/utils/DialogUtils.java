package com.telbelio.android.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.request.DialogReq;

/**
 * Shows dialogs and messages; an instance closes one dialog.
 */
public class DialogUtils {

	private final DialogReq req;

	public DialogUtils(DialogReq req) {
		this.req = req;
	}

	public void closeDialog() {
		req.dismiss();
	}

	public static void showDialog(Context context, DialogReq req) {
		req.show(context);
	}

	public static void showMakeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the reply's msg when the reply is missing or not a success.
	 */
	public static void showError(Context context, JSONObject reply) {
		if (reply == null || !reply.getBooleanValue("success")) {
			String msg = reply == null ? null : reply.getString("msg");
			showMakeText(context, TextUtils.isEmpty(msg) ? "网络不给力！" : msg);
		}
	}
}
