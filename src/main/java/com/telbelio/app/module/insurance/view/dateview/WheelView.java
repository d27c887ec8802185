/*
 * Renders a vertical wheel of three equal rows around currentItem and rebuilds them from the
 * adapter whenever the index changes or the adapter reports new data. setCurrentItem is the single
 * path that clamps the index, redraws and notifies change listeners, and both the data observer
 * and touch handling go through it. A gesture is judged only on release: movement of at least the
 * touch slop scrolls by whole rows, and anything shorter is a tap on the row under the finger.
 * setViewAdapter must run before setCurrentItem or any touch, because both read the adapter.
 */
package com.telbelio.app.module.insurance.view.dateview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：纵向显示当前项和上下各一项（越界处为空项），当前项为选中状态。上下拖动按拖过的行数换项，
 * 点按某一行通知点击监听。
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private float downY;
	private final int touchSlop;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Re-applies the same index so it is clamped to the new item count and the rows are
			// rebuilt.
			setCurrentItem(currentItem);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			// Detaches from the previous adapter so its later data changes no longer redraw this
			// wheel.
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		viewAdapter.registerDataSetObserver(dataObserver);
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The index is kept inside the adapter's range. A change is reported to the changing listeners.
	 */
	public void setCurrentItem(int index) {
		int old = currentItem;
		// With an empty adapter the upper bound is -1 and max turns it into 0, so all three rows
		// become empty items.
		currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		showItems();
		if (old != currentItem) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void showItems() {
		removeAllViews();
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			View item = index >= 0 && index < viewAdapter.getItemsCount() ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setSelected(i == 0);
			// Zero height with weight 1 gives each row a third of the height, which onTouchEvent
			// relies on when it divides by rowHeight.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			int rowHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
			if (Math.abs(dy) >= touchSlop) {
				// Example: a height of 300 gives rows of 100; a downward drag of 160 rounds to 2
				// and moves two items back, while an upward drag moves forward.
				setCurrentItem(currentItem - Math.round(dy / rowHeight));
			} else {
				// A tap at y=250 falls in row 2, so the index is currentItem+2-1, the item below
				// the selected one; the range check ignores taps on empty rows.
				int index = currentItem + (int) (event.getY() / rowHeight) - VISIBLE_ITEMS / 2;
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(this, index);
					}
				}
			}
		}
		// Consuming every event, including ACTION_DOWN, is what keeps the ACTION_UP of the same
		// gesture coming here.
		return true;
	}
}
