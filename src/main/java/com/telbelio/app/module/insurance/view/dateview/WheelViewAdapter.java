package com.telbelio.app.module.insurance.view.dateview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	// Gets items number
	public int getItemsCount();

	// Gets a view for an item in specified position
	public View getItem(int index, View convertView, ViewGroup parent);

	// Get empty item view.
	// It will be used for cyclic wheel
	public View getEmptyItem(View convertView, ViewGroup parent);

	// Register an observer that is called when changes happen to the data used
	// by this adapter.
	public void registerDataSetObserver(DataSetObserver observer);

	// Unregister an observer that has previously been registered with this
	// adapter via registerDataSetObserver(DataSetObserver)
	public void unregisterDataSetObserver(DataSetObserver observer);
}
