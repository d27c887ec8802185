/*
 * Lists the user's bonus coupons from a path given by getUrl and can return a tapped one to the
 * calling activity. refreshData fetches the list, swaps the array on success, redraws, and then
 * hands the current array to the callback, so callers get the array even after a failure.
 * Subclasses change only getUrl and keep the fetching, display and selection.
 */
package com.telbelio.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;

/**
 * 可用的优惠券。useBonus 为 true 时点选一张返回给调用页面
 */
public class MineBonusListView2 extends ListView implements AdapterView.OnItemClickListener {
	private JSONArray datas = new JSONArray();
	private ICallback callback;
	private boolean useBonus;

	public MineBonusListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setUseBonus(boolean useBonus) {
		this.useBonus = useBonus;
	}

	public void setICallback(ICallback callback) {
		this.callback = callback;
	}

	/**
	 * Overridden to point the same list at another endpoint.
	 */
	protected String getUrl() {
		return "/UserAction/auth/bonusList.do";
	}

	public void refreshData() {
		// The path is appended to EnvMgr's app context prefix.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + getUrl());
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
				if (jo.getBooleanValue("success")) {
					datas = jo.getJSONArray("result");
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// This runs after success and failure alike; on failure it receives the previous
				// array, which is empty at first.
				if (callback != null) {
					callback.onCallback(datas);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When useBonus is false, taps do nothing.
		if (useBonus) {
			Activity act = (Activity) getContext();
			// RESULT_OK, with the coupon JSON under data, goes back to the caller.
			act.setResult(Activity.RESULT_OK, new Intent().putExtra("data", datas.getJSONObject(position).toJSONString()));
			act.finish();
		}
	}

	private BaseAdapter adapter = new BaseAdapter() {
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
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_bonus_item, parent, false);
			}
			JSONObject b = datas.getJSONObject(position);
			// A missing MIN_GOODS_AMOUNT reads as 0 and shows no threshold; a value of 100 shows
			// 满100元可用.
			float min = b.getFloatValue("MIN_GOODS_AMOUNT");
			((TextView) convertView.findViewById(R.id.mine_bonus_item_money)).setText("￥" + b.getString("TYPE_MONEY"));
			((TextView) convertView.findViewById(R.id.mine_bonus_item_name)).setText(b.getString("TYPE_NAME"));
			((TextView) convertView.findViewById(R.id.mine_bonus_item_rule)).setText(
					min > 0 ? "满" + b.getString("MIN_GOODS_AMOUNT") + "元可用" : "无门槛");
			((TextView) convertView.findViewById(R.id.mine_bonus_item_date)).setText("有效期至 " + b.getString("USE_END_DATE"));
			((TextView) convertView.findViewById(R.id.mine_bonus_item_status)).setText(b.getString("STATUS"));
			return convertView;
		}
	};
}
