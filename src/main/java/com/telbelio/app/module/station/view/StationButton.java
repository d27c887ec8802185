/*
 * Centred, clickable text button whose selected state and colours are switched together by
 * setActiveStyle; it starts inactive.
 */
package com.telbelio.app.module.station.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.telbelio.app.R;

/**
 * 页签按钮：选中时主题色底白字，未选中时浅底深字。
 */
public class StationButton extends TextView {

	public StationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setActiveStyle(false);
	}

	public void setActiveStyle(boolean active) {
		// The selected state changes together with the colours, so isSelected() tells which style
		// is showing.
		setSelected(active);
		setBackgroundColor(getResources().getColor(active ? R.color.theme_main : R.color.theme_light));
		setTextColor(getResources().getColor(active ? android.R.color.white : R.color.theme_font));
	}
}
