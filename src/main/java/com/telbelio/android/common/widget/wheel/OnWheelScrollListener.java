/*
 * Pair of callbacks for when a wheel's scrolling starts and when it finishes.
 */
package com.telbelio.android.common.widget.wheel;

public interface OnWheelScrollListener {
	
	public void onScrollingStarted(AbstractWheel wheel);
	
	public void onScrollingFinished(AbstractWheel wheel);

}
