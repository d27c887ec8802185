/*
 * Feeds an expandable list with one fixed group and shows the given array as its rows, without
 * selection. Rows reuse the enquiry row layout but hide its check box, help and remark views. Each
 * row shows the insurance name with the bought amount and units as its title, and the price with
 * units on the right.
 */
package com.telbelio.app.module.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;

public class InsOrderItemAdapter extends BaseExpandableListAdapter {

	public static int CHECKBOX_TYPE = 0x01;
	public static int TITLE_TYPE =0x02;
	private ICallback callback;

	private JSONArray group = new JSONArray();
	private JSONArray child = new JSONArray();

	private LayoutInflater mInflater;

	public InsOrderItemAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Each call replaces the single header and its items; the array is stored as passed, not
	 * copied.
	 */
	public void setDatas(JSONArray jsonAy) {
		group.clear();
		addGroup(group);
		child.clear();
		child.add(jsonAy);
		notifyDataSetChanged();
	}
	
	/**
	 * Adds the one header; its index 0 matches the one array in child.
	 */
	private void addGroup(JSONArray group){
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("name","已选择购买保险");
		group.add(jsonObj);
	}
	
	public ICallback getCallback() {
		return callback;
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	public JSONArray getGroup() {
		return group;
	}

	public void setGroup(JSONArray group) {
		this.group = group;
	}

	public JSONArray getChild() {
		return child;
	}

	public void setChild(JSONArray child) {
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The item count for a group is the size of its array in child.
		return child.getJSONArray(groupPosition) != null && child.size() > groupPosition ? child.getJSONArray(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.getJSONArray(groupPosition) != null ? child.getJSONArray(groupPosition).get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.selfhelp_item_group, null);
			holder.title = (TextView) convertView.findViewById(R.id.selfhelp_item_group_title);
			holder.hint = (TextView) convertView.findViewById(R.id.selfhelp_item_group_title_suffix);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		JSONObject item = group.getJSONObject(groupPosition);
		holder.title.setText(item.getString("name"));	
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ins_inquire_item_child, null);
			holder.title = (TextView) convertView.findViewById(R.id.ins_inquire_item_child_title);
			holder.remark = (TextView) convertView.findViewById(R.id.ins_inquire_item_child_remark);
			holder.help = (TextView) convertView.findViewById(R.id.ins_inquire_item_child_help);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.ins_inquire_item_child_check);
			holder.titleView = convertView.findViewById(R.id.ins_inquire_item_child_title_layout);
			holder.price=(TextView) convertView.findViewById(R.id.ins_inquire_insitems_price);
			holder.divider = convertView.findViewById(R.id.divider_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These views are hidden on every bind, because the layout is shared with the selectable
		// enquiry rows.
		holder.checkBox.setVisibility(View.GONE);
		holder.help.setVisibility(View.GONE);
		holder.remark.setVisibility(View.GONE);
		JSONArray datas = child.getJSONArray(groupPosition);
		final JSONObject jo = datas.getJSONObject(childPosition);
		// Fields are read by these exact keys; a missing one is appended as the text null.
		String name = jo.getString("insurance_name");
		String buyHowMuchIns = jo.getString("insurancPrice");
		String unites = jo.getString("units");
		// Parts are joined with no separator, e.g. name N, amount 5 and units u give "N5u".
		holder.title.setText(name+buyHowMuchIns+unites);
		String price=jo.getString("price");
		// Units follow the price directly, e.g. price 300 and units u give "300u".
		holder.price.setText(price+unites);
		
		// Only the last row shows the divider, marking the end of the group.
		if(childPosition == datas.size() - 1){
			holder.divider.setVisibility(View.VISIBLE);
		}else{
			holder.divider.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class GroupViewHolder {
		TextView title;
		TextView hint;		
	}

	class ViewHolder {
		TextView title;
		TextView remark;
		TextView help;
		CheckBox checkBox;
		View titleView;
		TextView price;
		View divider;
	}

}
