/*
 * Backs the cart list with one row per car group, showing a checkbox, the chosen service station,
 * the group's goods rows and a subtotal. At most one group is selected for checkout, and its
 * amount is pushed to refreshCostICallback after every data change. Station choosing, station
 * clearing and goods deletion are handed out through the public callbacks and fields, which the
 * hosting screen reads to learn which group and selector are involved. setDatas must run before
 * the list draws, because it stores the Context used to inflate rows.
 */
package com.telbelio.app.module.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.module.mine.pojo.CartGoods;
import com.telbelio.app.module.mine.pojo.CartItem;
import com.telbelio.app.module.station.view.StationSelectorView;
import com.telbelio.app.util.UrlUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车：每辆车一组，组内有服务站选择和商品行。勾选的一组用于结算
 */
public class CartAdapter extends BaseAdapter {
	public List<CartItem> datas = new ArrayList<CartItem>();
	/**
	 * Maps each goods REC_ID to its goods object across all groups and is rebuilt in setDatas.
	 */
	public Map<Integer, CartGoods> recIdMap = new HashMap<Integer, CartGoods>();
	/** 勾选结算的一组 */
	public CartItem selectItem;
	/** 正在选择服务站的一组 */
	public CartItem selectStationItem;
	public StationSelectorView focusStationSelectorView;
	public StationSelectorView selectStationSelectorView;
	public View serviceItemViewAnchor;
	public ICallback deleteCallback;
	public ICallback onStationChangeListener;
	public ICallback onCancelStationListener;
	public ICallback refreshCostICallback;
	private Context context;

	public void setDatas(Context context, List<CartItem> list) {
		this.context = context;
		// The selection is remembered by car id because the new list holds new objects.
		String selectCar = selectItem == null ? null : selectItem.getCar().getCuid();
		datas = list;
		recIdMap.clear();
		// Defaults to the first group, and the loop below replaces it with the group of the same
		// car; for example, with car B selected, a new list A, B keeps B, while a new list A, C
		// falls back to A.
		selectItem = list.isEmpty() ? null : list.get(0);
		for (CartItem item : list) {
			// When nothing was selected, selectCar is null and equals never matches.
			if (item.getCar().getCuid().equals(selectCar)) {
				selectItem = item;
			}
			for (CartGoods g : item.getCartList()) {
				recIdMap.put(g.getRecId(), g);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (refreshCostICallback != null) {
			// When no group is selected, the callback receives 0.
			refreshCostICallback.onCallback(selectItem == null ? 0f : selectItem.getAmount());
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_cart_item, parent, false);
		}
		final CartItem item = datas.get(position);
		CarInfo car = item.getCar();
		// Example: 12.5 is shown as ￥12.50.
		DecimalFormat df = new DecimalFormat("￥0.00");
		CheckBox check = (CheckBox) convertView.findViewById(R.id.mine_cart_item_check);
		// Checked state is an identity comparison with selectItem, which setDatas keeps pointing
		// into the current list.
		check.setChecked(item == selectItem);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The redraw unchecks the previous group, which gives single selection.
				selectItem = item;
				notifyDataSetChanged();
			}
		});
		((TextView) convertView.findViewById(R.id.mine_cart_item_car)).setText(car.getBrandName() + " "
				+ car.getTypeName() + " " + car.getLabelCn());
		final StationSelectorView selector = (StationSelectorView) convertView.findViewById(R.id.mine_cart_item_selector);
		TextView station = (TextView) selector.findViewById(R.id.station_selector_station);
		station.setText(item.getStation() == null ? "选择服务站 ›" : item.getStation().getServiceName());
		// 选站的结果回到 MineCartAct，记下是哪一组在选
		station.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStationItem = item;
				selectStationSelectorView = selector;
				focusStationSelectorView = selector;
				selector.selectStation();
			}
		});
		View clear = convertView.findViewById(R.id.mine_cart_item_station_clear);
		// The clear button appears only when the group has a station.
		clear.setVisibility(item.getStation() == null ? View.GONE : View.VISIBLE);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the button and the group and is expected to change the station
				// before the redraw below.
				onCancelStationListener.onCallback(v, item);
				notifyDataSetChanged();
			}
		});
		LinearLayout goodsView = (LinearLayout) convertView.findViewById(R.id.mine_cart_item_goods);
		// Recycled rows still hold the goods of their previous group, so those rows are removed
		// before new ones are added.
		goodsView.removeAllViews();
		for (final CartGoods g : item.getCartList()) {
			View row = LayoutInflater.from(context).inflate(R.layout.mine_cart_goods_item, goodsView, false);
			ImageReq req = new ImageReq((ImageView) row.findViewById(R.id.mine_cart_goods_img), UrlUtils.getImgUrl(g.getImg()));
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(context, req);
			((TextView) row.findViewById(R.id.mine_cart_goods_name)).setText(g.getGoodsName());
			((TextView) row.findViewById(R.id.mine_cart_goods_price)).setText(df.format(g.getGoodsPrice()));
			((TextView) row.findViewById(R.id.mine_cart_goods_number)).setText("x" + g.getGoodsNumber());
			row.findViewById(R.id.mine_cart_goods_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteCallback != null) {
						// Deletion is left to the owner; nothing changes here until it calls
						// setDatas again.
						deleteCallback.onCallback(g);
					}
				}
			});
			goodsView.addView(row);
		}
		((TextView) convertView.findViewById(R.id.mine_cart_item_amount)).setText("小计：" + df.format(item.getAmount()));
		return convertView;
	}
}
