package com.telbelio.android.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.clw.android.common.R;

/**
 * The floating letter bar over a PinyListView; PinyListView sets the letter of the first visible
 * row in its text view (id com_widget_pinylist_topbar_text) and pushes it up at section ends.
 */
public class PinListTopBarView extends FrameLayout {

	public PinListTopBarView(Context context) {
		this(context, null);
	}

	public PinListTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView text = new TextView(context);
		text.setId(R.id.com_widget_pinylist_topbar_text);
		text.setPadding(24, 8, 24, 8);
		setBackgroundColor(0xFFE8E8E8);
		addView(text);
	}
}
