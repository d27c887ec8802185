/*
 * Adapter for a letter-indexed list. setDatas copies and sorts the rows by sort letter. getView
 * shows a letter header on the first row of each letter, then the row text, then a grid of the
 * row's children. getPositionForSection finds that first row for both the header check and a side
 * bar jump. The grid column count and click listener are shared by all rows and take effect on the
 * next rebind.
 */
package com.telbelio.android.common.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.android.common.widget.grid.NestGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of PinySimpleData sorted by sort letter (# last). The first row of each letter shows the
 * letter; a row with children shows them in a grid.
 */
public class PinyListAdapter extends BaseAdapter {

	private final Context context;

	/**
	 * Always a sorted private copy, so the caller's list is never reordered.
	 */
	private List<PinySimpleData> datas = new ArrayList<PinySimpleData>();

	private AdapterView.OnItemClickListener gridItemClickListener;

	/**
	 * The column count of every child grid; 3 until setCarSharp changes it.
	 */
	private int carSharp = 3;

	public PinyListAdapter(Context context) {
		this.context = context;
	}

	public void setDatas(List<PinySimpleData> list) {
		// Copying first leaves the caller's list in its original order.
		datas = new ArrayList<PinySimpleData>(list);
		Collections.sort(datas, new Comparator<PinySimpleData>() {
			public int compare(PinySimpleData a, PinySimpleData b) {
				String x = a.getSortLetters(), y = b.getSortLetters();
				// Equal letters compare 0, and Collections.sort is stable, so rows within a letter
				// keep their input order. "#" sorts after every other letter and the rest use
				// String order. For example, "B" against "#" gives -1, so "B" comes first.
				return x.equals(y) ? 0 : "#".equals(x) ? 1 : "#".equals(y) ? -1 : x.compareTo(y);
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * @param listener gets the clicks on the children grids; the item is the child SimpleData
	 */
	public void setGridItemClickListener(AdapterView.OnItemClickListener listener) {
		gridItemClickListener = listener;
		notifyDataSetChanged();
	}

	/**
	 * @param sharp number of columns of the children grids
	 */
	public void setCarSharp(int sharp) {
		carSharp = sharp;
		notifyDataSetChanged();
	}

	/**
	 * @return the first row with the sort letter, or -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < datas.size(); i++) {
			// The section is compared as a char code, for example 'B' is 66. Only the first char
			// of the sort letters counts. The scan is linear, once for each row bound.
			if (datas.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse relies on every row being built below, with the same three children in this order:
		// header, text, grid.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			TextView letter = new TextView(context);
			letter.setBackgroundColor(0xFFE8E8E8);
			letter.setPadding(24, 8, 24, 8);
			row.addView(letter);
			TextView text = new TextView(context);
			text.setPadding(24, 24, 24, 24);
			row.addView(text);
			// NestGridView measures at its full height, so all children show inside the list row.
			row.addView(new NestGridView(context));
		}
		PinySimpleData data = datas.get(position);
		TextView letter = (TextView) row.getChildAt(0);
		letter.setText(data.getSortLetters());
		// Only the first row of a letter shows its header. With sorted rows A, A, B, the headers
		// are visible, gone, visible.
		letter.setVisibility(position == getPositionForSection(data.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
		((TextView) row.getChildAt(1)).setText(data.getText());
		NestGridView grid = (NestGridView) row.getChildAt(2);
		List<SimpleData> children = data.getChildren();
		// A null or empty children list hides the grid.
		grid.setVisibility(children == null || children.isEmpty() ? View.GONE : View.VISIBLE);
		grid.setNumColumns(carSharp);
		grid.setOnItemClickListener(gridItemClickListener);
		// A new adapter is made on each bind. A null children list also clears the adapter a
		// reused row may still hold.
		grid.setAdapter(children == null ? null : new ArrayAdapter<SimpleData>(context, android.R.layout.simple_list_item_1, children) {
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// Shows the child's getText rather than its toString.
				view.setText(getItem(position).getText());
				return view;
			}
		});
		return row;
	}
}
