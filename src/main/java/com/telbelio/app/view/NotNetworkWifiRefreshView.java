/*
 * A full-page notice inflated into itself; the screen supplies the reload action through
 * setClickListener.
 */
package com.telbelio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telbelio.app.R;

/**
 * 无网络时的整页提示，带“重新加载”按钮。
 */
public class NotNetworkWifiRefreshView extends LinearLayout {

	public NotNetworkWifiRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_not_network_refresh, this);
	}

	/** 点击“重新加载”时调用 */
	public void setClickListener(View.OnClickListener listener) {
		// The listener goes to the button inside the inflated layout, not to this view, and it
		// replaces any earlier one.
		findViewById(R.id.not_network_refresh_btn).setOnClickListener(listener);
	}
}
