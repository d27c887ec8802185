/*
 * Text-based wheel adapter: item count, item text by index, and maximum text length.
 */
package com.telbelio.app.module.insurance.view.dateview;

public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
