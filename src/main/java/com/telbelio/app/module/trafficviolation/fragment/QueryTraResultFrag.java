/*
 * Shows a traffic-violation query result: a header with the plate number and totals, above a list
 * with one row per violation. The hosting activity calls initData with the result JSON, which
 * fills the header and copies the "result" array into dataList. MyAdapter reads dataList to build
 * each row. onCreateView must have run before initData, because initData writes to views that
 * initComponet creates. Each row splits the item's "time" into month, day and hour:minute and
 * joins "category" and "canprocessMsg" into an optional remark.
 */
package com.telbelio.app.module.trafficviolation.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.common.ViewHolder;
import com.telbelio.app.fragement.BaseFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 查询结果
 *
 */
public class QueryTraResultFrag extends BaseFragment implements ICallback{
	@Bind(R.id.common_list)ListView listView;
	/**
	 * Header text views, looked up from headerView in initComponet.
	 */
	private TextView count_tv,degree_tv,total_tv;
	private TextView query_tra_result_carnum_tv,carnum_prefix_tv;
	/**
	 * Written by initData and read by MyAdapter; both must see the same list instance for
	 * notifyDataSetChanged to take effect.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	View headerView;
	MyAdapter myAdapter;
	public static QueryTraResultFrag newInstance() {
		QueryTraResultFrag fragment = new QueryTraResultFrag();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Passing false lets the parent supply layout params while the framework attaches the view
		// itself.
		View view = inflater.inflate(R.layout.common_list, parent, false);
		ButterKnife.bind(this, view);
		initComponet();
		return getView(view);
	}

	private void initComponet() {
		headerView = View.inflate(getActivity(), R.layout.query_tra_result_head, null);
		carnum_prefix_tv = (TextView) headerView.findViewById(R.id.query_tra_result_carnum_prefix_tv);
		query_tra_result_carnum_tv = (TextView) headerView.findViewById(R.id.query_tra_result_carnum_tv);
		total_tv = (TextView) headerView.findViewById(R.id.query_tra_result_total_tv);
		degree_tv = (TextView) headerView.findViewById(R.id.query_tra_result_degree_tv);
		count_tv = (TextView) headerView.findViewById(R.id.query_tra_result_count_tv);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		listView.addHeaderView(headerView);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}
	public void initData(JSONObject jsonObj) {
		carnum_prefix_tv.setText(jsonObj.getString("CAR_NUMBER_PREFIX"));
		query_tra_result_carnum_tv.setText(jsonObj.getString("CAR_NUMBER"));
		// fastjson's getIntValue yields 0 for a missing key, so absent totals show as "0".
		int countTotal = jsonObj.getIntValue("countTotal");
		count_tv.setText(String.valueOf(countTotal));
		degree_tv.setText(String.valueOf(jsonObj.getIntValue("degreeTotal")));
		// total_tv shows the number of returned items, not countTotal; a three-item array displays
		// "3".
		JSONArray jsonAry = jsonObj.getJSONArray("result");
		// Clearing first makes a new query replace the rows instead of appending to them.
		dataList.clear();
		if(jsonAry != null ) {
			total_tv.setText(String.valueOf(jsonAry.size()));
			for(int i=0;i<jsonAry.size();i++) {
				JSONObject obj=jsonAry.getJSONObject(i);
				dataList.add(obj);
			}
		}else {
			total_tv.setText("0");
		}
		myAdapter.notifyDataSetChanged();
		
	}
	private class MyAdapter extends BaseAdapter {
		/**
		 * The inflater is taken when the adapter is built in initComponet, while the fragment is
		 * attached to its activity.
		 */
		private LayoutInflater layoutInflater = LayoutInflater.from(QueryTraResultFrag.this.getActivity());
		public MyAdapter() {
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		/**
		 * Row ids are simply positions in dataList.
		 */
		public long getItemId(int postition) {
			return postition;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; every field below, including the remark's
			// visibility, is set again so no old values remain.
			if(convertView == null) {
				convertView =  layoutInflater.inflate(R.layout.query_tra_result_list_item, parent, false);
			}
			JSONObject jsonObj = dataList.get(position);
			String time=jsonObj.getString("time");
	         DateFormat dateFormat = null;
	         Calendar cal = null;
	         try {
	             // "time" must match this pattern. A missing or differently shaped value throws
	             // into the catch, and the date views are then cleared.
	             dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	             cal = Calendar.getInstance();
	             Date date =dateFormat.parse(time);
	             cal.setTime(date);
	             // Calendar.MONTH counts from 0, so 1 is added to give the 1 to 12 range that
	             // changeMonth expects.
	             int month=cal.get(Calendar.MONTH)+1;
	             int day = cal.get(Calendar.DATE);
	             // Numbers are not zero-padded, so hour 8 and minute 7 give "8:7".
	             String timeStr = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
	             TextView timeTv = ViewHolder.get(convertView, R.id.query_tra_item_time);
	             timeTv.setText(timeStr);
	             TextView dayTv = ViewHolder.get(convertView, R.id.query_tra_item_day);
	             dayTv.setText(String.valueOf(day));
	             TextView monthTv = ViewHolder.get(convertView, R.id.query_tra_item_month);
	             monthTv.setText(changeMonth(month));
	         } catch (Exception e) {
	             e.printStackTrace();
	             ((TextView) ViewHolder.get(convertView, R.id.query_tra_item_time)).setText("");
	             ((TextView) ViewHolder.get(convertView, R.id.query_tra_item_day)).setText("");
	             ((TextView) ViewHolder.get(convertView, R.id.query_tra_item_month)).setText("");
	         }
	         TextView addressTv = ViewHolder.get(convertView, R.id.query_tra_item_address_tv);
	         addressTv.setText(jsonObj.getString("address"));
	         TextView reasonTv = ViewHolder.get(convertView, R.id.query_tra_item_reason_tv);
	         reasonTv.setText("原因:"+jsonObj.getString("reason"));
	         TextView remarkTv = ViewHolder.get(convertView, R.id.query_tra_item_remark);
	         String remark=null;
             // The remark joins the non-empty values with ";": category "A" and canprocessMsg "B"
             // give "A;B". Only one present gives just that value, and neither present leaves
             // remark null.
             if(jsonObj.getString("category")!=null&&!TextUtils.isEmpty(jsonObj.getString("category"))){
            	 remark = jsonObj.getString("category");
             }
             if(jsonObj.getString("canprocessMsg")!=null&&!TextUtils.isEmpty(jsonObj.getString("canprocessMsg"))){
            	 if(remark == null)
        			remark = jsonObj.getString("canprocessMsg");
        		else 
        			remark+= ";"+jsonObj.getString("canprocessMsg");
             }
             // With no remark the view is hidden, not left blank, so the row loses that line.
             if(remark!=null){
            	 remarkTv.setVisibility(View.VISIBLE);
            	 remarkTv.setText("备注:"+remark);
             } else {
            	 remarkTv.setVisibility(View.GONE);
             }
	         TextView countTv = ViewHolder.get(convertView, R.id.query_tra_item_count_tv);
	         countTv.setText("罚款:￥"+jsonObj.getString("count"));;
	         TextView degreeTv = ViewHolder.get(convertView, R.id.query_tra_item_degree_tv);
	         degreeTv.setText("扣分:"+jsonObj.getString("degree")+"分");
			return convertView;
		}
		/**
		 * Maps 1 to 12 to a month name and returns null for any other value.
		 */
		private String changeMonth(int month) {
			String monthStr=null;
			switch (month) {
			case 1:
				monthStr="一月";
				break;
			case 2:
				monthStr="二月";
				break;
			case 3:
				monthStr="三月";
				break;
			case 4:
				monthStr="四月";
				break;
			case 5:
				monthStr="五月";
				break;
			case 6:
				monthStr="六月";
				break;
			case 7:
				monthStr="七月";
				break;
			case 8:
				monthStr="八月";
				break;
			case 9:
				monthStr="九月";
				break;
			case 10:
				monthStr="十月";
				break;
			case 11:
				monthStr="十一月";
				break;
			case 12:
				monthStr="十二月";
				break;
			default:
				break;
			}
			return monthStr;
		}
	}

	@Override
	public void onCallback(Object... objs) {
		
	}
	@Override
	public void onDestroyView() {
		// ButterKnife.unbind clears listView once the view hierarchy is gone.
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
}
