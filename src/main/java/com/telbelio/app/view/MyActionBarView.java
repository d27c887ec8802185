/*
 * Inflates the shared title-bar layout into itself and hands its left container, its right
 * container and its bold title to three empty hooks that subclasses override.
 */
package com.telbelio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.app.R;

/**
 * 布局内的自定义标题栏，与BaseActionBarAct的标题栏同一布局：左、标题、右，由子类定制。
 */
public class MyActionBarView extends FrameLayout {

	protected LayoutInflater myInflater;
	protected LinearLayout myCustLeftView;

	public MyActionBarView(Context context) {
		super(context);
		init();
	}

	public MyActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Called from both constructors, so the hooks run before a subclass's own field initializers
	 * and constructor body, and subclass fields still hold default values inside them. The hooks
	 * run in the order left, right, title.
	 */
	protected void init() {
		myInflater = LayoutInflater.from(getContext());
		myInflater.inflate(R.layout.common_baseactionbar, this);
		myCustLeftView = (LinearLayout) findViewById(R.id.common_baseactionbar_left);
		onCustLeftViewCreate(myCustLeftView);
		onCustRightViewCreate((LinearLayout) findViewById(R.id.common_baseactionbar_right));
		TextView title = (TextView) findViewById(R.id.common_baseactionbar_title);
		title.getPaint().setFakeBoldText(true);
		onCustTitleCreate(title);
	}

	protected void onCustLeftViewCreate(LinearLayout parent) {
	}

	protected void onCustRightViewCreate(LinearLayout parent) {
	}

	protected void onCustTitleCreate(TextView title) {
	}
}
