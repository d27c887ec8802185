/*
 * Vertical wheel that takes all touches from its item views. A drag moves the current item by
 * whole item heights as it goes, and a short tap selects the tapped row through scroll.
 */
package com.telbelio.android.common.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Vertical wheel: dragging moves it by one item per item height, a tap on an item makes it the
 * current one.
 */
public class WheelVerticalView extends AbstractWheel {

	private float downY;

	private float lastY;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting everything means the item views never receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The minimum of 1 avoids dividing by zero before layout.
		int itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// With itemHeight 40, lastY 200 and y 115: 85 / 40 = 2 items. lastY becomes 120, so
			// the 5-pixel remainder carries over.
			int items = (int) ((lastY - ev.getY()) / itemHeight);
			if (items != 0) {
				lastY -= items * itemHeight;
				scroll(items);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// A tap at y = 10 with itemHeight 40 gives 0 - 2 = -2, which makes the top visible
				// row current.
				scroll((int) (ev.getY() / itemHeight) - VISIBLE_ITEMS / 2);
			}
			break;
		}
		return true;
	}
}
