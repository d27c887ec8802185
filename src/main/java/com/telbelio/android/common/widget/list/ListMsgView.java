package com.telbelio.android.common.widget.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text a pull-to-refresh list shows while it has no items: nothing while loading, the no-data
 * text once loaded, the error text (or the server's message) after a failure.
 */
class ListMsgView extends TextView {

	private String noDateText = "";

	private String errorText = "";

	ListMsgView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	void setNoDateText(String noDateText) {
		this.noDateText = noDateText;
	}

	void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	void setInitMsg() {
		setText("");
	}

	void setCompleteMsg() {
		setText(noDateText);
	}

	void setErrorMsg(String msg) {
		setText(TextUtils.isEmpty(msg) ? errorText : msg);
	}
}
