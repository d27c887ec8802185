/*
 * Builds a 4x3 keypad of Buttons in code and edits the EditText passed to setEt: digit keys
 * replace the selection and the arrow key deletes; clicks before setEt do nothing.
 */
package com.telbelio.app.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 数字键盘，按键写入setEt指定的输入框（光标处插入，退格删除）。
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

	private static final String DELETE = "\u2190";
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE };
	private EditText et;

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			// Every third key starts a new row, so row is already set when the first key is added;
			// the empty key at index 9 is disabled and only fills the bottom-left cell.
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			Button key = new Button(context);
			key.setText(KEYS[i]);
			key.setEnabled(KEYS[i].length() > 0);
			key.setOnClickListener(this);
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setEt(EditText et) {
		this.et = et;
	}

	@Override
	public void onClick(View v) {
		if (et == null) {
			return;
		}
		String key = ((Button) v).getText().toString();
		Editable text = et.getText();
		// Selection ends can be -1 when the field has no cursor; clamping them to 0 makes the key
		// insert at the start.
		int start = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
		int end = Math.max(0, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
		if (!DELETE.equals(key)) {
			text.replace(start, end, key);
		} else if (start < end) {
			text.delete(start, end);
		} else if (start > 0) {
			text.delete(start - 1, start);
		}
	}
}
