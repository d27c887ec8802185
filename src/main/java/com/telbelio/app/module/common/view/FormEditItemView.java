/*
 * A LinearLayout subclass that only forwards context and XML attributes to its parent constructor.
 */
package com.telbelio.app.module.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 表单中的一行（标签+输入）。
 */
public class FormEditItemView extends LinearLayout {

	public FormEditItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
