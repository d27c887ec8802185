/*
 * Shows a vertical list of top-level shop categories from a JSON array and highlights one selected
 * row. Tapping a row, or loading new data, goes through setCategory, which records the index,
 * redraws the rows and hands the chosen JSON item to the registered callback. The inner adapter
 * reads the selected index from the outer view, so highlight and selection always share one value.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;

public class ShopCategoryLeftList extends ListView implements
		AdapterView.OnItemClickListener {

	private Context context;
	private ICallback callback;
	private MyAdapter adapter;
	/**
	 * Index of the highlighted row. It starts at 0 and changes only in setCategory, and getView
	 * compares each position against it.
	 */
	private int selectIndex = 0;

	public ShopCategoryLeftList(Context context) {
		this(context, null);
		this.context = context;
		init();
	}

	public ShopCategoryLeftList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		this.setVerticalScrollBarEnabled(false);
		adapter = new MyAdapter(context);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setCategory(position);
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private JSONArray datas = new JSONArray();

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the backing array by reference and redraws. A null array is tolerated by
		 * getCount, which then reports zero rows.
		 */
		public void setDatas(JSONArray datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shop_category_leftlist_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.shop_category_leftlist_title);
				holder.bg = convertView.findViewById(R.id.shop_category_leftlist_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the row whose position equals selectIndex gets the main theme colours. Every
			// other row is reset to the plain colours, which is needed because recycled row views
			// keep the colours of their last use.
			if (position == selectIndex) {
				holder.title.setBackgroundResource(R.color.theme_main);
				holder.title.setTextColor(getResources().getColor(R.color.theme_light));
			} else {
				holder.title.setBackgroundResource(R.color.theme_bg);
				holder.title.setTextColor(getResources().getColor(R.color.theme_font_thin3));
			}
			
			
			// Each element must be a JSON object with a CAT_NAME string. getView is only reached
			// for positions below getCount, so datas is non-null here.
			JSONObject obj = datas.getJSONObject(position);
			holder.title.setText(obj.getString("CAT_NAME"));

			return convertView;
		}

		class ViewHolder {
			TextView title;
			View bg;
		}
	};

	/**
	 * For example, tapping position 2 sets selectIndex to 2, row 2 is redrawn highlighted, and the
	 * callback receives element 2 of the array as its first argument.
	 */
	private void setCategory(int position) {
		selectIndex = position;
		adapter.notifyDataSetChanged();
		if (callback != null) {
			callback.onCallback(adapter.getItem(position));
		}
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	/**
	 * A non-empty array auto-selects row 0, so the callback fires once per load. An empty or null
	 * array fires nothing and leaves selectIndex unchanged.
	 */
	public void setDatas(JSONArray datas) {
		adapter.setDatas(datas);
		if (adapter.getCount() > 0) {
			setCategory(0);
		}
	}
}
