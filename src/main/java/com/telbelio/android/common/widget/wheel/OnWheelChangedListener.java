/*
 * Callback given the wheel with its old and new values on a change.
 */
package com.telbelio.android.common.widget.wheel;

public interface OnWheelChangedListener {
	
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue);
	
}
