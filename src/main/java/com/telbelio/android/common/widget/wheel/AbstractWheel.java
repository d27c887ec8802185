package com.telbelio.android.common.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telbelio.android.common.widget.wheel.adapters.WheelViewAdapter;

/**
 * A wheel showing VISIBLE_ITEMS items of its adapter with the current one in the middle; a
 * cyclic wheel wraps around at both ends.
 */
public abstract class AbstractWheel extends LinearLayout {

	protected static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;

	private int currentItem;

	private boolean cyclic;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		setCurrentItem(currentItem);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out of range, the index wraps round on a cyclic wheel and stops at the ends otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count > 0) {
			currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		rebuild(count);
	}

	/**
	 * Moves the current item by the given number of items.
	 */
	protected void scroll(int items) {
		setCurrentItem(currentItem + items);
	}

	private void rebuild(int count) {
		removeAllViews();
		if (count == 0) {
			return;
		}
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setAlpha(offset == 0 ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
