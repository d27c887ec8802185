/*
 * A bar inflated from its own layout into itself; a tap anywhere on it opens the system wireless
 * settings screen through the view's context.
 */
package com.telbelio.app.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telbelio.app.R;

/**
 * 无网络提示条，点击打开系统网络设置。显示与隐藏由所在页面控制。
 */
public class NotNetworkView extends LinearLayout implements View.OnClickListener {

	public NotNetworkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_not_network, this);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
