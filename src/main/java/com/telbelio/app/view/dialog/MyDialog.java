/*
 * Inflates the dialog_my layout into itself. Each setter looks up its view by id and fills it, and
 * each button gets its text, listener and visibility together through setButton.
 */
package com.telbelio.app.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.app.R;

/**
 * 提示框内容：标题、正文，左/右按钮或一个居中按钮；未设置的按钮不显示。
 */
public class MyDialog extends LinearLayout {

	public MyDialog(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_my, this);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.my_dialog_title)).setText(title);
	}

	public void setBody(String body) {
		((TextView) findViewById(R.id.my_dialog_body)).setText(body);
	}

	public void setLeftButtonText(String text, View.OnClickListener listener) {
		setButton(R.id.my_dialog_left, text, listener);
	}

	public void setRightButtonText(String text, View.OnClickListener listener) {
		setButton(R.id.my_dialog_right, text, listener);
	}

	public void setCentextButtonText(String text, View.OnClickListener listener) {
		setButton(R.id.my_dialog_centre, text, listener);
	}

	private void setButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
		// Visibility is set only here, so a button becomes visible once one of the three button
		// setters reaches it.
		button.setVisibility(VISIBLE);
	}
}
