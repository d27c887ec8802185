/*
 * Feeds an expandable list with two fixed groups, compulsory and commercial insurance, and sorts
 * incoming items into them by their mustBuy field. Items whose mustBuy is "0" go into the first
 * group and start out selected. The selection lives in checkData, which sets each row's check box
 * and is read back through getCheckItemsData. Taps on a row's title go to an optional callback
 * with that row's item.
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

import java.util.ArrayList;
import java.util.List;

public class InsGoodsAdapter extends BaseExpandableListAdapter {

	/**
	 * Tag values placed on a clicked view before the callback runs; only TITLE_TYPE is set in this
	 * adapter.
	 */
	public static int CHECKBOX_TYPE = 0x01;
	public static int TITLE_TYPE =0x02;
	private ICallback callback;
	/**
	 * Selected items; contains matches them by equals when rows are drawn, and setDatas clears
	 * them.
	 */
	private List<JSONObject> checkData=new ArrayList<JSONObject>();

	/**
	 * group holds one name object per header, and child holds one item array per group at the same
	 * index.
	 */
	private JSONArray group = new JSONArray();
	private JSONArray child = new JSONArray();

	private LayoutInflater mInflater;

	public InsGoodsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setDatas(JSONArray jsonAy) {
		checkData.clear();
		JSONArray mustJsonAy = new JSONArray();
		JSONArray merJsonAy  = new JSONArray();
		group.clear();
		// Headers are rebuilt in a fixed order that must match the order of the arrays added to
		// child below.
		addGroup(group);
		for(int j=0;j<jsonAy.size();j++){
			JSONObject data = jsonAy.getJSONObject(j);
			// Only the exact text "0" counts as must-buy; any other value or a missing field puts
			// the item in the second group.
			if("0".equals(data.getString("mustBuy"))){
				mustJsonAy.add(data);
			}else{
				merJsonAy.add(data);
			}
		}
		child.clear();
		child.add(mustJsonAy);
		child.add(merJsonAy);
		// Each must-buy item is preselected, so a fresh load always starts with the whole first
		// group checked.
		for(int m=0;m<mustJsonAy.size();m++){
			JSONObject objJson = mustJsonAy.getJSONObject(m);
			defaultSelect(objJson);
		}
		// Redraws the rows against the new groups and selection.
		notifyDataSetChanged();
	}
	
	private void addGroup(JSONArray group){
		JSONObject compulsory = new JSONObject();
		compulsory.put("name","强制险");
		group.add(compulsory);
		
		JSONObject commercial = new JSONObject();
		commercial.put("name","商业险");
		group.add(commercial);
	}
	
	
	private void defaultSelect(JSONObject obj){
		if(obj != null) {
			checkData.add(obj);
		}
	}

	
	/**
	 * Returns the adapter's own list, so a later setDatas also clears what a caller holds.
	 */
	public  List<JSONObject>  getCheckItemsData(){
		return checkData;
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
		// Ids are positions inside a group, and hasStableIds reports false, so the list does not
		// rely on them across reloads.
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
			// Group rows reuse a shared header layout; only the title is filled in.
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
		JSONArray datas = child.getJSONArray(groupPosition);
		// Each bind reads the item fresh from child, so a recycled row shows the item at its new
		// position.
		final JSONObject jo = datas.getJSONObject(childPosition);
		if (callback != null) {
			holder.titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The TITLE_TYPE tag lets the callback tell a title tap from other clicks on
					// the same item.
					v.setTag(TITLE_TYPE);
					callback.onCallback(v,jo);
				}
			});
		}
		String name = jo.getString("insuranceName");
		holder.title.setText(name);
		// The chosen amount is drawn from the item, so a recycled row does not keep another's.
		JSONObject price = jo.getJSONObject("item_price");
		holder.price.setText(price == null ? "" : price.getString("insuranceValue") + " " + price.getString("units"));
		holder.remark.setVisibility(View.VISIBLE);
		// The check box mirrors membership in checkData; nothing in this adapter adds or removes
		// items after setDatas.
		if(checkData.contains(jo)){
           holder.checkBox.setChecked(true);
           holder.help.setBackgroundResource(R.drawable.mine_invitationcode_help);
		}else{
			holder.checkBox.setChecked(false);
			holder.help.setBackgroundResource(R.drawable.mine_invitationcode_help2);
		}

		// Only the last row of each group shows the divider, e.g. in a group of three the row at
		// position 2.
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
