/*
 * Callback given the HorizontalScrollView and four int values when it reports a scroll change.
 */
package com.telbelio.android.common.widget.listener;

import android.widget.HorizontalScrollView;

public interface  HorizontalScrolListener{

	public void onScrollChanged(HorizontalScrollView hsv, int l, int t, int oldl, int oldt);
	
}
