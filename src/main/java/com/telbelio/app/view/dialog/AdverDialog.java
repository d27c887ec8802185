/*
 * A MyDialog under other setter names: setContent fills the body text, and setRightBtn gives the
 * right button its text and listener.
 */
package com.telbelio.app.view.dialog;

import android.content.Context;
import android.view.View;

/**
 * 活动/提示弹框：标题、内容和一个右侧按钮。
 */
public class AdverDialog extends MyDialog {

	public AdverDialog(Context context) {
		super(context);
	}

	public void setContent(String content) {
		setBody(content);
	}

	public void setRightBtn(String text, View.OnClickListener listener) {
		setRightButtonText(text, listener);
	}
}
