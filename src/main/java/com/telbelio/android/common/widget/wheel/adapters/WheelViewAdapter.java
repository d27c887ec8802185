package com.telbelio.android.common.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 *
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 *
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a view item
	 *
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * register a observer
	 * 
	 * @param observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * unregister a observer
	 * 
	 * @param observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * 获取空白view
	 * 
	 * @param view
	 * @param parent
	 * @return
	 */
	public View getEmptyItem(View view, ViewGroup parent);
}
