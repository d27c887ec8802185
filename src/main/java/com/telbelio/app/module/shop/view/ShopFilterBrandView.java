/*
 * Shows a single-choice brand filter list inside a FrameLayout. Brands arrive either from the
 * server through refreshData, where setDatas adds an "all" entry with id 0 in front, or directly
 * through setDatasByData without that entry. Selection is stored as an isChecked flag on each
 * brand's JSONObject. A row click toggles its own flag, clears all others and redraws. The
 * check-change callback receives the brand id and the new state, and the item listener receives
 * the brand object and the state it had before the click.
 */
package com.telbelio.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.widget.list.NestListView;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFilterBrandView extends FrameLayout {

	private final static int WHAT_INIT = 1;

	private NestListView listView;
	private MyAdapter myAdapter;
	private TextView title;

	/**
	 * Notified with the clicked brand object and its checked state from before the click.
	 */
	private OnItemListener onItemListener;
	/**
	 * Notified with the brand id as an int and the new checked state.
	 */
	private ICallback onItemCheckChangeListener;

	public ShopFilterBrandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ShopFilterBrandView(Context context) {
		super(context);
		initView();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.shop_goods_brands_list, this, true);
		listView = (NestListView) findViewById(R.id.brandlist);
		title = (TextView) findViewById(R.id.shop_goods_brand_filet_title);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	public void setTitle(String title) {
		if (this.title != null)
			this.title.setText(title);
	}

	/**
	 * 请求服务器
	 */
	public void refreshData(ArrayList<String> catList) {
		String url = EnvMgr.getAppCtx() + "/GoodsAction/brand.do";
		Map<String, String> params = new HashMap<String, String>();
		// Category ids are sent as a JSON array string. For example, a list holding "12" and "15"
		// is sent as catIds=["12","15"].
		params.put("catIds", JSON.toJSONString(catList));
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_INIT);
		HttpUtils.get(getContext(), req, handler);
	}

	/**
	 * 本地设置数据
	 */
	public void setDatasByData(List<JSONObject> datas) {
		// The caller's list and its objects are used directly, so later clicks write isChecked
		// into them. A null list becomes an empty one.
		myAdapter.datas = datas;
		if (myAdapter.datas == null)
			myAdapter.datas = new ArrayList<JSONObject>();
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * The given list is modified in place and must accept add. For example, three brands become
	 * four rows, with row 0 being the synthetic entry whose BRAND_ID is 0.
	 */
	public void setDatas(List<JSONObject> datas) {
		myAdapter.datas = datas;
		if (myAdapter.datas == null)
			myAdapter.datas = new ArrayList<JSONObject>();
		JSONObject jo = new JSONObject();
		jo.put("BRAND_ID", 0);
		jo.put("BRAND_NAME", "全部");
		myAdapter.datas.add(0, jo);
		myAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INIT:
				try {
					String rp = msg.getData().getString("response");
					JSONObject jo = JSON.parseObject(rp);
					// Only successful responses change the list. The result array is reparsed into
					// a List of JSONObject, and any parse or null error is caught and printed,
					// leaving the list as it was.
					if (jo.getBooleanValue("success")) {
						setDatas(JSONArray.parseArray(
								jo.getJSONArray("result").toJSONString(),
								JSONObject.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public static interface OnItemListener {
		void onItem(Object... paras);
	}

	public void setOnItemListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	public void setOnItemCheckChangeListener(
			ICallback onItemCheckChangeListener) {
		this.onItemCheckChangeListener = onItemCheckChangeListener;
	}

	private class ItemHolder {
		private TextView textView;
		private CheckBox checkView;
	}

	/**
	 * Applies the same toggle-and-clear rule as a row click, using the adapter of the given
	 * parent. It notifies only the check-change callback, not the item listener.
	 */
	public void itemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		JSONObject data = (JSONObject) parent.getAdapter()
				.getItem(position);
		// The new state is the inverse of the stored flag, and a missing flag counts as false. So
		// the first click checks a row, and a second click on the same row unchecks it.
		boolean isChecked = data.getBooleanValue("isChecked") ? false : true;

		int count = parent.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			if (i == position) {
				data.put("isChecked", isChecked);
			} else {
				JSONObject obj = (JSONObject) parent.getAdapter().getItem(i);
				obj.put("isChecked", false);
			}
		}

		myAdapter.notifyDataSetChanged();

		if (onItemCheckChangeListener != null) {
			onItemCheckChangeListener.onCallback(
					data.getIntValue("BRAND_ID"), isChecked);
		}

	}

	private class MyAdapter extends BaseAdapter {

		private List<JSONObject> datas;

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// There is no null check here, so this must only be called for positions below
			// getCount.
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			ItemHolder holder;
			if (view == null) {
				holder = new ItemHolder();
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.shop_filter_brand_list_item, null);
				view.setTag(holder);
				holder.checkView = (CheckBox) view
						.findViewById(R.id.shop_filter_brand_list_item_check);
				holder.textView = (TextView) view
						.findViewById(R.id.shop_filter_brand_list_item_text);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			final JSONObject data = (JSONObject) getItem(position);

			// The flag is captured at bind time. notifyDataSetChanged after each click rebinds
			// every row, so the captured value matches the stored flag at the next click.
			final boolean isChecked = data.getBooleanValue("isChecked");

			if (isChecked) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the check mark's space in the layout for unchecked
				// rows.
				holder.checkView.setVisibility(View.INVISIBLE);
			}

			holder.textView.setText(data.getString("BRAND_NAME"));

			view.setClickable(true);

			// A new listener is attached on every bind, replacing the one left on a recycled view,
			// so the click always acts on this position's data.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int count = myAdapter.getCount();
					for (int i = 0; i < count; i++) {
						if (i == position) {
							data.put("isChecked", !isChecked);
						} else {
							JSONObject obj = (JSONObject) myAdapter.getItem(i);
							obj.put("isChecked", false);
						}
					}
					myAdapter.notifyDataSetChanged();

					if (onItemCheckChangeListener != null) {
						// Receives the new state, which is !isChecked.
						onItemCheckChangeListener.onCallback(
								data.getIntValue("BRAND_ID"), !isChecked);
					}

					if (onItemListener != null) {
						// Receives isChecked as captured at bind time, which is the state before
						// this click.
						onItemListener.onItem(data, isChecked);
					}

				}
			});

			return view;
		}

	}
}
