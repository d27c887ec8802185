/*
 * Callback pair signalling when a wheel's scrolling starts and when it finishes.
 */
package com.telbelio.app.module.insurance.view.dateview;

public interface OnWheelScrollListener {
	public void onScrollingStarted(WheelView wheel);

	public void onScrollingFinished(WheelView wheel);
}
