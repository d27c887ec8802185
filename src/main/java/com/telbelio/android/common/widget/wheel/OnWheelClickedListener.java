/*
 * Callback given the wheel and the index of the clicked item.
 */
package com.telbelio.android.common.widget.wheel;

public interface OnWheelClickedListener {
	
	public void onItemClicked(AbstractWheel wheel, int itemIndex);

}
