/*
 * Draws a filled orange bar whose width is the given share of the view's width.
 */
package com.telbelio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载用的细条进度（0-100）。
 */
public class StripProgressBar extends View {

	private final Paint paint = new Paint();
	private int progress;

	public StripProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFF6600);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Width scales linearly: 40 on a 1080-pixel view fills 432 pixels, and 0 draws nothing
		// visible.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
	}
}
