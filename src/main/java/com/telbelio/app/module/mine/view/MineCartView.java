/*
 * Shows the shopping cart as groups of goods, with a running total and a checkout button.
 * refreshData loads the groups from the server and hands them to the inner list view. The list
 * reports total changes and single-goods deletes back through the two callbacks set in the
 * constructor. Deletes go to the hosting MineCartAct, so this view must be built with that
 * activity as its context. Checkout takes the group the list reports as selected and passes its
 * goods, cart record ids and selected station id to OrderCreator.
 */
package com.telbelio.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.mine.activity.MineCartAct;
import com.telbelio.app.module.mine.pojo.CartGoods;
import com.telbelio.app.module.mine.pojo.CartItem;
import com.telbelio.app.module.shop.OrderCreator;
import com.telbelio.app.module.station.pojo.StationInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车页面：按车分组的商品列表，底部合计和结算
 */
public class MineCartView extends LinearLayout implements View.OnClickListener {
	private MineCartListTwoView list;
	private TextView cost;
	private View empty;

	public MineCartView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// attachToRoot is true, so the layout's children become children of this LinearLayout, and
		// the findViewById calls below search them directly.
		LayoutInflater.from(context).inflate(R.layout.mine_cart_view, this, true);
		list = (MineCartListTwoView) findViewById(R.id.mine_cart_list);
		cost = (TextView) findViewById(R.id.mine_cart_cost);
		empty = findViewById(R.id.mine_cart_empty);
		findViewById(R.id.mine_cart_submit).setOnClickListener(this);
		// The list passes the new total as the first argument. The pattern always gives two
		// decimals, so a total of 12.5 shows as ￥12.50.
		list.setRefreshCostICallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				cost.setText(new DecimalFormat("￥0.00").format(objects[0]));
			}
		});
		list.setDeleteCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// The removed goods arrives as the first argument. Its record id is turned into a
				// string and sent as a one-element list, and the cast of getContext() fails if the
				// host is not a MineCartAct.
				CartGoods goods = (CartGoods) objects[0];
				((MineCartAct) getContext()).deleteCart(Collections.singletonList(goods.getRecId() + ""));
			}
		});
	}

	public void refreshData() {
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CartAction/cartList.do");
		req.setShowMask(true);
		req.setShouldCache(false);
		// The reply is handled on the Handler, on the thread that created it, so the list and the
		// empty view are updated from there.
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
				if (jo.getBooleanValue("success")) {
					JSONArray groups = jo.getJSONArray("result");
					List<CartItem> items = new ArrayList<CartItem>();
					for (int i = 0; i < groups.size(); i++) {
						items.add(new CartItem(groups.getJSONObject(i)));
					}
					// The list is replaced even when no groups came back, so rows from an earlier
					// load do not stay on screen.
					list.setDatas(items);
					// The placeholder is visible only when the server returned zero groups.
					empty.setVisibility(items.isEmpty() ? VISIBLE : GONE);
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 服务站选择页面返回后，设置到正在选择的一组并提交
	 */
	public void setStation(StationInfo stationInfo) {
		list.setStation(stationInfo);
		list.setCartStation();
	}

	public boolean hideServiceItemWin() {
		return list.hideServiceItemWin();
	}

	/**
	 * 勾选的一组生成待确认订单，进入确认订单页面
	 */
	@Override
	public void onClick(View v) {
		// A null group is reported as an empty cart, and no order is attempted.
		CartItem item = list.getSelectCarItem();
		if (item == null) {
			Toast.makeText(getContext(), "购物车是空的", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray goods = new JSONArray();
		JSONArray ids = new JSONArray();
		// Each goods adds one {GOODS_ID, GOODS_NUMBER} object and one record id, so both arrays
		// keep the same order.
		for (CartGoods g : item.getCartList()) {
			JSONObject obj = new JSONObject();
			obj.put("GOODS_ID", g.getGoodsId());
			obj.put("GOODS_NUMBER", g.getGoodsNumber());
			goods.add(obj);
			ids.add(g.getRecId());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods", goods.toJSONString());
		// Appending "" turns the selected station id into its decimal text, whatever its numeric
		// type.
		params.put("serviceId", list.getSelectStationId() + "");
		params.put("cartIdList", ids.toJSONString());
		OrderCreator.create((Activity) getContext(), params);
	}
}
