/*
 * Lists a station's service items with name and price formatted as ￥0.00. Rows whose
 * SERVICE_ITEM_ID is in the list given to setItems show a mark. Each setter refreshes on its own,
 * so the two can be called in either order.
 */
package com.telbelio.app.module.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 服务站的服务项目行：名称、价格；在 items 中的项目标为“已选”
 */
public class StationItemsAdapter extends BaseAdapter {

	private Context context;
	private JSONArray datas = new JSONArray();
	/**
	 * Ids of items to mark; null marks none.
	 */
	private List<Integer> items;

	public StationItemsAdapter(Context context) {
		this.context = context;
	}

	public void setDatas(JSONArray datas) {
		// The array must be non-null, because getCount reads its size.
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setItems(List<Integer> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the parent's layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.station_service_item, parent, false);
		}
		JSONObject obj = datas.getJSONObject(position);
		((TextView) convertView.findViewById(R.id.station_service_item_name)).setText(obj.getString("SERVICE_ITEM_NAME"));
		((TextView) convertView.findViewById(R.id.station_service_item_price)).setText(
				new DecimalFormat("￥0.00").format(obj.getFloatValue("SERVICE_PRICE")));
		// getIntValue returns 0 when the id is missing, and contains matches by boxed value.
		// Example: with items [12,15], a row with SERVICE_ITEM_ID 15 shows the mark and one with
		// 14 hides it.
		boolean chosen = items != null && items.contains(obj.getIntValue("SERVICE_ITEM_ID"));
		convertView.findViewById(R.id.station_service_item_mark).setVisibility(chosen ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
