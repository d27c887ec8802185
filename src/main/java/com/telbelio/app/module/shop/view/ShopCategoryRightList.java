/*
 * Shows the contents of one top-level category: an optional advert carousel above a grid of
 * sub-categories with name and image. setDatas takes a JSON object holding ADVERT and CATEGORY
 * arrays, builds one image view per advert for the AdvertWall and gives the category array to the
 * grid adapter. Tapping a grid cell opens ShopAct with that sub-category's id and name in a
 * Bundle. Image URLs are formed by prefixing the image server context from EnvMgr to the relative
 * paths in the data.
 */
package com.telbelio.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.view.AdvertWall;
import com.telbelio.app.module.shop.activity.ShopAct;

import java.util.ArrayList;

public class ShopCategoryRightList extends FrameLayout implements
		AdapterView.OnItemClickListener {

	private Context context;
	private AdvertWall advertWall;
	private GridView gridView;
	private MyAdapter adapter;

	/**
	 * Delegates to the two-argument constructor, which performs the inflation and setup.
	 */
	public ShopCategoryRightList(Context context) {
		this(context, null);
	}

	public ShopCategoryRightList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Passing this as the root attaches the inflated layout directly, so the advert wall and
		// grid can be found by id right after.
		LayoutInflater.from(context).inflate(R.layout.shop_category_rightlist_view, this);
		advertWall = (AdvertWall) findViewById(R.id.shop_category_rightlist_adver);
		gridView = (GridView) findViewById(R.id.shop_category_rightlist_gridview);
		adapter = new MyAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private JSONArray datas = new JSONArray();

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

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
				convertView = mInflater.inflate(R.layout.shop_category_rightlist_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.shop_category_right_img);
				holder.title = (TextView) convertView.findViewById(R.id.shop_category_right_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject obj = datas.getJSONObject(position);
			holder.title.setText(obj.getString("CAT_NAME"));
			// The URL is built by plain concatenation. For example, a CAT_IMG of "/c/1.png" is
			// appended directly after the image server context.
			final String url = EnvMgr.getImageServerCtx()
					+ obj.getString("CAT_IMG");

			// The image request is issued on every bind, including for recycled cells, so each
			// cell's ImageView is pointed at the current item's image.
			ImageReq req = new ImageReq(holder.img, url);
			ImageUtils.get(context, req);

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView title;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast requires the view to be created with an Activity context, otherwise opening
		// ShopAct throws ClassCastException. The Bundle carries a single-element list of CAT_ID
		// under "cat_name" and the display name under "Cat_Name".
		JSONObject jo = (JSONObject) adapter.getItem(position);
		if (jo != null) {
			Bundle bundle = new Bundle();
			ArrayList<String> catList = new ArrayList<String>();
			catList.add(jo.getString("CAT_ID"));
			bundle.putStringArrayList("cat_name", catList);
			bundle.putString("Cat_Name",jo.getString("CAT_NAME"));
			ActivityHelper.toAct((Activity) context, ShopAct.class,bundle);
		}
	}

	/**
	 * The argument must not be null. The carousel is shown only when ADVERT has at least one entry
	 * and is hidden otherwise.
	 */
	public void setDatas(JSONObject datas) {
		JSONArray jImg = datas.getJSONArray("ADVERT");
		if (jImg != null && !jImg.isEmpty()) {
			setAdvert(jImg);
			advertWall.setVisibility(View.VISIBLE);
		} else {
			advertWall.setVisibility(View.GONE);
		}
		JSONArray ja = datas.getJSONArray("CATEGORY");
		// A missing CATEGORY array is replaced by an empty one, so the grid clears instead of
		// keeping the previous category's cells.
		if (ja != null) {
			adapter.setDatas(ja);
		} else {
			adapter.setDatas(new JSONArray());
		}
	}

	/**
	 * Creates one ImageView per advert entry, loads it from the image server plus IMG_URL, and
	 * falls back to the no-picture drawable if the load fails.
	 */
	private void setAdvert(JSONArray jImg) {
		if (jImg != null) {
			ArrayList<View> datas = new ArrayList<View>();
			for (int i = 0; i < jImg.size(); i++) {
				JSONObject jo = jImg.getJSONObject(i);
				ImageView imageView = new ImageView(getContext());
				ImageReq req = new ImageReq(imageView,
						EnvMgr.getImageServerCtx() + jo.getString("IMG_URL"));
				req.setFailedBitmap(R.drawable.ico_no_picture);
				ImageUtils.get(getContext(), req);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}

				});
				RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				imageView.setLayoutParams(ps);
				datas.add(imageView);
			}
			// The finished view list is handed to the carousel in the same order as the ADVERT
			// array.
			advertWall.setData(datas);
		}
	}
}
