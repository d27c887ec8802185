/*
 * A CheckBox subclass whose constructor only forwards context and XML attributes.
 */
package com.telbelio.app.module.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
