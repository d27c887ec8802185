/*
 * A FrameLayout that takes a number through the custom KeyboardView instead of the system keyboard
 * and hands the entered text to btnCallback when the button is pressed. init inflates the layout,
 * suppresses the soft keyboard, applies optional title and button texts, points the keyboard at
 * the EditText and adds a watcher that recolors the button by whether the field is empty.
 */
package com.telbelio.app.module.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.view.KeyboardView;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public class SelfHelpInKmview extends FrameLayout implements View.OnClickListener {
	private EditText et;
	private KeyboardView keyboard;
	private Context context;
	private Button button;
	private ICallback btnCallback;
	private String titleString;
	private String buttomString;

	public SelfHelpInKmview(Context context) {
		this(context, null);
	}
	/**
	 * Prefills the field with km and moves the cursor to its end; title and button keep their
	 * layout texts.
	 */
	public SelfHelpInKmview(Context context, AttributeSet attrs,String km) {
		super(context, attrs);
		this.context = context;
		init();
		et.setText(km);
		et.setSelection(et.getText().length());
	}
	public SelfHelpInKmview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	public SelfHelpInKmview(Context context, AttributeSet attrs, String titleString, String buttomString,
			String km) {
		super(context, attrs);
		this.context = context;
		// The texts must be stored before init, because init reads them to override the layout
		// defaults; blank values leave those defaults in place.
		this.titleString = titleString;
		this.buttomString = buttomString;
		init();
		et.setText(km);
		et.setSelection(et.getText().length());
	}
	// 禁止Edittext弹出系统软键盘,改用自定义键盘
	private void init() {
		LayoutInflater.from(context).inflate(R.layout.selfhelp_inkm_view, this);
		keyboard = (KeyboardView) findViewById(R.id.KeyboardView);
		et = (EditText) findViewById(R.id.selfhelp_inkm_edit);
		et.requestFocus();
		// On API 10 and below the field gets no input type; later versions hide the soft input for
		// the window and call setShowSoftInputOnFocus(false) by reflection, and any failure there,
		// such as a context that is not an Activity, falls back to no input type.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			et.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				 ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(et, false);
			} catch (Exception e) {
				et.setInputType(InputType.TYPE_NULL);
			}
		}

		if (StringUtils.isNotBlank(titleString)) {
			((TextView) findViewById(R.id.selfhelp_inkm_edit_layout_title)).setText(titleString);
		}
		if (StringUtils.isNotBlank(buttomString)) {
			((Button) findViewById(R.id.selfhelp_inkm_btn)).setText(buttomString);
		}
		button = (Button) findViewById(R.id.selfhelp_inkm_btn);
		button.setOnClickListener(this);
		keyboard.setEt(et);
		et.addTextChangedListener(mTextWatcher);
	}
	// 监听Edittext的改变
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@SuppressLint("ResourceAsColor")
		public void afterTextChanged(Editable s) {
			// Orange background when text is present, gray when empty; the button stays enabled,
			// so a tap with an empty field still passes an empty string to btnCallback.
			if (s.length() > 0) {
				button.setBackgroundResource(R.drawable.button_orange_gray);
			} else {
				button.setBackgroundResource(R.drawable.circle_gray_gray);
			}
		}
	};
	@Override
	public void onClick(View v) {
		if (v == button) {
			if (btnCallback != null) {
				btnCallback.onCallback(et.getText().toString());
			}
		}
	}
	public ICallback getBtnCallback() {
		return btnCallback;
	}
	public void setBtnCallback(ICallback btnCallback) {
		this.btnCallback = btnCallback;
	}
}
