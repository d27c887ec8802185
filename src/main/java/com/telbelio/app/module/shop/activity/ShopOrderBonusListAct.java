/*
 * Lets the user pick coupons for one order and applies them on the server. onCreate seeds the
 * shared selected set from the "bonusList" extra, then asks for the order's coupons; the handler
 * stores them in datas and the adapter redraws. Taps toggle a BONUS_ID in selected, and every
 * row's checkbox is drawn from that set. Confirm posts the selected ids, and only a successful
 * reply sets RESULT_BONUS and finishes. Both calls go through request(), which adds orderId, so
 * orderId must be read before the first request.
 */
package com.telbelio.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 为订单选择优惠券，确定后回传 100011
 */
public class ShopOrderBonusListAct extends BaseActionBarReturnAct implements AdapterView.OnItemClickListener {
	/**
	 * Result code set only after the server accepts the coupons; no data intent goes with it.
	 */
	public static final int RESULT_BONUS = 100011;
	/**
	 * Carried on the request as its what value, so the shared handler can tell the list reply from
	 * the apply reply.
	 */
	private static final int WHAT_INIT = 1;
	private static final int WHAT_USE = 2;

	private String orderId;
	private JSONArray datas = new JSONArray();
	/**
	 * Holds BONUS_ID values, not list positions, so the selection survives datas being replaced by
	 * the server list. Ids pre-selected from the extra are sent on confirm even if they never
	 * appear in the list.
	 */
	private Set<Integer> selected = new HashSet<Integer>();
	private MyAdapter adapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择优惠券");
		setContentView(R.layout.shop_order_bonus_list);
		createRightView("确定");
		orderId = getIntent().getStringExtra("orderId");
		// The loop's null check means a missing or empty extra leaves nothing pre-selected.
		JSONArray bonusList = JSONArray.parseArray(getIntent().getStringExtra("bonusList"));
		for (int i = 0; bonusList != null && i < bonusList.size(); i++) {
			selected.add(bonusList.getJSONObject(i).getInteger("BONUS_ID"));
		}
		ListView listView = (ListView) findViewById(R.id.shop_order_bonus_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The empty view also shows while datas is still empty, before the first reply.
		listView.setEmptyView(findViewById(R.id.shop_order_bonus_empty));
		request("/OrderAction/auth/bonusList.do", WHAT_INIT, new HashMap<String, String>());
	}

	private void request(String path, int what, Map<String, String> params) {
		// Writes into the caller's map, so every request carries orderId next to its own
		// parameters.
		params.put("orderId", orderId);
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + path, params);
		req.setWhat(what);
		req.setShowMask(true);
		// Caching is off so the coupon list and its USABLE flags are fetched again on each
		// request.
		req.setShouldCache(false);
		HttpUtils.post(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			// A failure from either request only shows the server's msg; the screen stays open and
			// the selection is kept, so confirm can be retried.
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(ShopOrderBonusListAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			} else if (msg.what == WHAT_INIT) {
				// If the reply has no result array, datas becomes null, and getCount then reports
				// 0 rows.
				datas = jo.getJSONArray("result");
				adapter.notifyDataSetChanged();
			} else {
				setResult(RESULT_BONUS);
				finish();
			}
		}
	};

	/** 确定：把勾选的券用到订单上 */
	@Override
	protected void onConfirmClick(View v) {
		Map<String, String> params = new HashMap<String, String>();
		// Serialised as a JSON array of ids, for example [12,15]; a HashSet gives no fixed order.
		params.put("bonusList", JSONArray.toJSONString(selected));
		request("/OrderAction/auth/useBonus.do", WHAT_USE, params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes datas directly, matching getItemId.
		JSONObject bonus = datas.getJSONObject(position);
		Integer bonusId = bonus.getInteger("BONUS_ID");
		// remove returns true when the id was already chosen, so a second tap deselects.
		// Deselecting is allowed even for a coupon no longer USABLE; only adding is checked.
		if (!selected.remove(bonusId)) {
			if (bonus.getBooleanValue("USABLE")) {
				selected.add(bonusId);
			} else {
				Toast.makeText(this, "订单未满足该券的使用条件", Toast.LENGTH_SHORT).show();
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against datas set to null by a reply with no result.
			return datas == null ? 0 : datas.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.shop_order_bonus_item, null);
			}
			JSONObject bonus = datas.getJSONObject(position);
			((TextView) view.findViewById(R.id.shop_order_bonus_item_money)).setText(new DecimalFormat("￥0.00").format(bonus.getFloatValue("TYPE_MONEY")));
			((TextView) view.findViewById(R.id.shop_order_bonus_item_name)).setText(bonus.getString("TYPE_NAME"));
			((TextView) view.findViewById(R.id.shop_order_bonus_item_info)).setText("满" + bonus.getString("MIN_GOODS_AMOUNT") + "元可用，有效期至" + bonus.getString("USE_END_DATE"));
			((CheckBox) view.findViewById(R.id.shop_order_bonus_item_check)).setChecked(selected.contains(bonus.getInteger("BONUS_ID")));
			// Greys out unusable rows; onItemClick checks USABLE on its own before adding an id.
			view.setEnabled(bonus.getBooleanValue("USABLE"));
			return view;
		}
	}
}
