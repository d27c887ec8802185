/*
 * A TextView whose active state is just its selected state, so the layout's selected-state
 * drawables and colours decide its look.
 */
package com.telbelio.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部导航按钮：图标在上、文字在下。激活与未激活的样式由布局中按 selected 状态区分的图标与文字颜色给出。
 */
public class NavImageView extends TextView {

	public NavImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActiveStyle(boolean active) {
		setSelected(active);
	}
}
