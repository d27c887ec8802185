/*
 * List adapter that renders comment rows from a list of JSON objects: user name, a star score from
 * RANK, content and time text. setDatas replaces the whole list and refreshes the view. Rows are
 * recycled through convertView.
 */
package com.telbelio.app.module.station.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.common.view.StarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务站评论行：用户、评分、内容、时间
 */
public class StationCommentAdapetr extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until setDatas is called.
	 */
	private List<JSONObject> datas = new ArrayList<JSONObject>();

	public StationCommentAdapetr(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show after the next
	 * refresh. datas must not be null, because getCount calls size() on it.
	 */
	public void setDatas(List<JSONObject> datas) {
		this.datas = datas;
		notifyDataSetChanged();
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
		// The position serves as the id, so ids are not stable across setDatas calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows are safe because all four fields are rewritten below, so no stale text
		// carries over; a missing RANK gives a score of 0.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.station_comment_item, parent, false);
		}
		JSONObject obj = datas.get(position);
		((TextView) convertView.findViewById(R.id.station_comment_item_user)).setText(obj.getString("USER_NAME"));
		((StarView) convertView.findViewById(R.id.station_comment_item_score)).setScore(obj.getFloatValue("RANK"));
		((TextView) convertView.findViewById(R.id.station_comment_item_content)).setText(obj.getString("CONTENT"));
		((TextView) convertView.findViewById(R.id.station_comment_item_time)).setText(obj.getString("ADD_TIME"));
		return convertView;
	}
}
