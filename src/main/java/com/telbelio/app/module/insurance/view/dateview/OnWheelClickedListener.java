/*
 * Callback receiving the wheel and the index of the item clicked on it.
 */
package com.telbelio.app.module.insurance.view.dateview;

public interface OnWheelClickedListener {
	public void onItemClicked(WheelView wheel, int itemIndex);
}
