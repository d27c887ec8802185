/*
 * A vertical white panel, at least 280 dp wide, whose rows are TextViews that setData builds from
 * JSON objects.
 */
package com.telbelio.app.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 列表选择框：每行 content 文字、可选 color（#RRGGBB）与 clickListener。
 */
public class ListDialog extends LinearLayout {

	public ListDialog(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics()));
	}

	/** 替换全部行，显示中也可再次调用 */
	public void setData(JSONArray rows) {
		// Old rows are removed first, so each call shows exactly the rows it is given.
		removeAllViews();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			TextView item = new TextView(getContext());
			item.setPadding(pad, pad, pad, pad);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			item.setText(row.getString("content"));
			// Color.parseColor throws IllegalArgumentException for text it cannot parse; a row
			// with no color keeps the default text colour.
			if (row.getString("color") != null) {
				item.setTextColor(Color.parseColor(row.getString("color")));
			}
			// The listener is an object stored in the JSON, not text; a row without one gets a
			// null listener.
			item.setOnClickListener((View.OnClickListener) row.get("clickListener"));
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
