/*
 * Vertical bar drawing the 27 symbols A to Z and # in equal slots over its height. A touch maps
 * its y position to a slot and reports that symbol to the listener, but only when the slot changes
 * during a gesture.
 */
package com.telbelio.android.common.widget.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and #) bar beside a PinyListView; touching or sliding over a letter reports it.
 */
public class PinyListSideBarView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	/**
	 * 27 slots, so each is getHeight() / 27 pixels tall.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnTouchingLetterChangedListener listener;

	/**
	 * -1 means no letter under the finger. It is reset on up or cancel, so touching the same
	 * letter again reports it again.
	 */
	private int touched = -1;

	public PinyListSideBarView(Context context) {
		this(context, null);
	}

	public PinyListSideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At a height of 540 each slot is 20 pixels and the text size is 16. A's baseline sits at
		// 20 * 0.8 = 16.
		float slot = getHeight() / (float) LETTERS.length();
		paint.setTextSize(slot * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, slot * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touched = -1;
			return true;
		}
		// With y = 45 and a height of 540: 45 / 540 * 27 = 2.25, truncated to 2, which is "C".
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		// Clamping keeps a finger dragged above or below the bar on A or #.
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		if (index != touched) {
			touched = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
			}
		}
		return true;
	}
}
