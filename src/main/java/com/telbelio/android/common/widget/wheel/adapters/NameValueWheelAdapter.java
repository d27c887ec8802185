/*
 * A wheel adapter over rows of strings: column 0 of each row is the shown text and column 1 the
 * value returned by getItem. A null array counts as zero items.
 */
package com.telbelio.android.common.widget.wheel.adapters;

import android.content.Context;

/**
 * NameValue Wheel adapter
 *
 */
public class NameValueWheelAdapter extends AbstractWheelTextAdapter {

	// items
	private String[][] nameValueArray;
	
	public NameValueWheelAdapter(Context context) {
		this(context, null);
	}
	
	public NameValueWheelAdapter(Context context, String[][] nameValueArray) {
        super(context);
        this.nameValueArray = nameValueArray;
    }

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
            // Rows need at least one element here and two for getItem.
            return nameValueArray[index][0];
        }
        return null;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
            return nameValueArray[index][1];
        }
        return null;
	}

	@Override
	public int getItemsCount() {
		return nameValueArray == null ? 0 : nameValueArray.length;
	}
	
}
