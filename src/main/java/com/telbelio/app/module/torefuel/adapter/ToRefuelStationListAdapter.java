/*
 * Shows a list of refuelling stations, each held as a JSON object, one row per station with its
 * name, address, optional distance, a remote image, a star rating and a button. setDatas swaps in
 * the backing list and clearDatas empties it, and both then redraw the list. getView reads each
 * row through getItem, and getCount reports zero rows while no list is set. The rating is a
 * weighted average of five star-count fields, and pressing a row's button passes the position and
 * its JSON object to the callback set with setOnItemClick.
 */
package com.telbelio.app.module.torefuel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.util.SystemUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ResourceAsColor")
public class ToRefuelStationListAdapter extends BaseAdapter {

	/**
	 * Used both to inflate the row layout and as the context for image loading.
	 */
	private Context myContext;
	public final static int TYPE_NORMAL = 1;
	public final static int TYPE_BIGPIC  = 2;
	private List<JSONObject> datas;
	/**
	 * May stay null, in which case button presses are ignored.
	 */
	private ICallback itemClickCallback;

	public ToRefuelStationListAdapter(Context context) {
		this.myContext = context;
	}
	
	public void setOnItemClick(ICallback itemClick) {
		this.itemClickCallback = itemClick;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater myInflater = LayoutInflater.from(myContext);
		ItemHolder holder = null;
		// A new row inflates the layout and looks up its child views once, keeping them in a
		// holder stored as the view's tag; a recycled row only fetches that holder back, so every
		// field below must be set again on each call.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = myInflater.inflate(R.layout.to_refuel_station_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.rating = (RatingBar)convertView.findViewById(R.id.popular_ratingbar);
			holder.btn = (Button)convertView.findViewById(R.id.go_to_refuel_btn);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		JSONObject obj = (JSONObject) getItem(position);
		double stars = countStar(obj);
		holder.rating.setRating((float)stars);
		// 字段名可能为小写或大写，优先取小写
		String label = obj.getString("label_cn") == null ? obj.getString("LABEL_CN")
				: obj.getString("label_cn");
		holder.name.setText(label);
		String adres = obj.getString("address") == null ? obj.getString("ADDRESS")
				: obj.getString("address");
		holder.address.setText("地址:" + adres);
		String dist = obj.getString("dist") == null ? obj.getString("DIST")
				: obj.getString("dist");
		// A blank distance hides the view, so a recycled row never shows a stale value or a lone
		// "<"; a value such as "3" is shown as "<3".
		if (StringUtils.isNotBlank(dist)) {
			holder.distance.setText("<" + dist);
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
		}
		String imgurl = obj.getString("img") == null ? obj.getString("IMG") : obj
				.getString("img");
		// Relative image paths get the image server context prepended, while values that already
		// start with "http" (including "https") are used as they are; a blank value is passed to
		// ImageReq unchanged.
		if (StringUtils.isNotBlank(imgurl) && !imgurl.startsWith("http")) {
			imgurl = EnvMgr.getImageServerCtx() + imgurl;
		}

		ImageReq ireq = new ImageReq(holder.img, imgurl);
		ImageUtils.get(myContext, ireq);
		// The listener is set again on every call so a recycled row's button reports this row's
		// position, and the item is read again at click time.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject obj = (JSONObject) getItem(position);
				if (obj != null && itemClickCallback != null) {
					itemClickCallback.onCallback(position, obj);
				}
			}
		
			
			});
		return convertView;
	}

	/**
	 * Caches one row's child views so that getView can skip repeated findViewById calls on
	 * recycled rows.
	 */
	private class ItemHolder {
		public ImageView img;
		public ImageView isBestView;
		public TextView name;
		public TextView distance;
		public TextView address;
		public LinearLayout group;
		public RatingBar rating;
		public Button btn;//立即加油按钮
	}
	
	/**
	 * 计算评分
	 * @param obj
	 * @return
	 */
	private double countStar(JSONObject obj){
		int fivestar = obj.getIntValue("FIVESTAR");
		int fourstar = obj.getIntValue("FOURSTAR");
		int threestar = obj.getIntValue("THREESTAR");
		int twostar = obj.getIntValue("TWOSTAR");
		int onestar = obj.getIntValue("ONESTAR");
		
		// Weighted sum of votes, for example 3 three-star and 1 five-star give 14.
		int starTotal = fivestar*5+fourstar*4+threestar*3+twostar*2+onestar*1;
		
		int countAll = fivestar+fourstar+threestar+twostar+onestar;
		double stars = 0;
		// No votes gives a rating of 0, so the division below never runs with a zero count.
		if (countAll == 0) {
			stars = 0;
		} else {
			DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
			// Example: 2 five-star, 1 four-star and 1 one-star gives starTotal 15 and countAll 4.
			// The quotient is rounded to one decimal by the "0.0" pattern, with a decimal point in
			// any locale, and then parsed back to a double.
			stars = Double.parseDouble(df.format(SystemUtils.divide(starTotal,countAll)));
		}

		return stars;
	}


	/**
	 * Keeps the caller's list itself, so clearDatas later empties that same list.
	 */
	public void setDatas(List<JSONObject> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * A list that was never set is left null; the redraw still happens.
	 */
	public void clearDatas() {
		if (this.datas != null)
			this.datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position, so ids are not stable when the list changes.
		return position;
	}

}
