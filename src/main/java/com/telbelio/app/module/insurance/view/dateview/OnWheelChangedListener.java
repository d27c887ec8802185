/*
 * Callback reporting a wheel's value change, with its previous and new value.
 */
package com.telbelio.app.module.insurance.view.dateview;

public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
