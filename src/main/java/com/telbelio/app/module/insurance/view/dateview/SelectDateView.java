/*
 * Builds a popup from ins_select_date with three WheelViews fed by NumberAdapter. The year wheel
 * runs from 30 years back to next year, and changing year or month recomputes the day count. OK
 * formats the wheel positions as a date for the listener. Wheels store indexes, not values, so
 * every read adds startYear or 1 back.
 */
package com.telbelio.app.module.insurance.view.dateview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbelio.app.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择弹窗：年、月、日三个滚轮，初始为今天。点“确定”把所选日期以 yyyy-MM-dd 交给监听者，
 * 点“取消”或窗外只关闭。
 */
public class SelectDateView extends PopupWindow implements View.OnClickListener {

	public interface DateResultListener {
		void onResult(String date);
	}

	private final int startYear;
	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final NumberAdapter dayAdapter;
	private DateResultListener dateResultListener;

	public SelectDateView(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.ins_select_date, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// Year index is year - startYear, so the current year sits at index 30 of the 32 items
		// from startYear to year + 1.
		startYear = year - 30;
		yearWheel = (WheelView) view.findViewById(R.id.ins_date_year);
		monthWheel = (WheelView) view.findViewById(R.id.ins_date_month);
		dayWheel = (WheelView) view.findViewById(R.id.ins_date_day);
		dayAdapter = new NumberAdapter(context, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH), "日");
		yearWheel.setViewAdapter(new NumberAdapter(context, startYear, year + 1, "年"));
		monthWheel.setViewAdapter(new NumberAdapter(context, 1, 12, "月"));
		dayWheel.setViewAdapter(dayAdapter);
		yearWheel.setCurrentItem(year - startYear);
		// Calendar.MONTH is zero-based like the wheel index, so no offset is needed, while the day
		// index is DAY_OF_MONTH minus 1.
		monthWheel.setCurrentItem(today.get(Calendar.MONTH));
		dayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

		// The number of days follows the chosen year and month.
		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				// clear() drops the current time fields, and day 1 keeps the month from rolling
				// over while its length is read; e.g. February of a leap year gives 29.
				c.clear();
				c.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
				dayAdapter.setMax(c.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		yearWheel.addChangingListener(monthChanged);
		monthWheel.addChangingListener(monthChanged);
		OnWheelClickedListener clicked = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping an item scrolls its wheel to that item.
				wheel.setCurrentItem(itemIndex);
			}
		};
		yearWheel.addClickingListener(clicked);
		monthWheel.addClickingListener(clicked);
		dayWheel.addClickingListener(clicked);

		view.findViewById(R.id.ins_date_ok).setOnClickListener(this);
		view.findViewById(R.id.ins_date_cancel).setOnClickListener(this);
		// A background is set together with outside touch so taps outside the popup can dismiss
		// it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
	}

	public void setDateResultListener(DateResultListener listener) {
		dateResultListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ins_date_ok && dateResultListener != null) {
			// Locale.US keeps ASCII digits and zero padding; e.g. year index 30, month index 1 and
			// day index 8 give startYear+30, then -02-09.
			dateResultListener.onResult(String.format(Locale.US, "%04d-%02d-%02d", startYear + yearWheel.getCurrentItem(),
					monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
		}
		// Runs for both buttons, and for OK even when no listener is set.
		dismiss();
	}

	/** Numbers from min to max with a unit, e.g. "5月". */
	private static class NumberAdapter implements WheelViewAdapter {
		/**
		 * Selected items take the first colour, all others the second.
		 */
		private static final ColorStateList COLORS = new ColorStateList(
				new int[][] { { android.R.attr.state_selected }, {} }, new int[] { 0xFF333333, 0xFFBBBBBB });
		private final DataSetObservable observable = new DataSetObservable();
		private final Context context;
		private final int min;
		private int max;
		private final String unit;

		NumberAdapter(Context context, int min, int max, String unit) {
			this.context = context;
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		void setMax(int max) {
			// Observers are notified only on a real change, so the day wheel refreshes only when
			// the month length differs.
			if (this.max != max) {
				this.max = max;
				observable.notifyChanged();
			}
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive, e.g. 1 to 12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView text = (TextView) getEmptyItem(convertView, parent);
			text.setText((min + index) + unit);
			return text;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			TextView text = convertView != null ? (TextView) convertView : new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(18);
			text.setTextColor(COLORS);
			// Clearing the text stops a recycled view from showing its old number; getItem then
			// sets the real label.
			text.setText("");
			return text;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
