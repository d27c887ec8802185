/*
 * Lists the user's shipping addresses fetched from userAddressList.do and acts on a tapped one
 * according to num. refreshData replaces the whole array on success and redraws through the inner
 * adapter, which reads datas directly on each call. On failure the old list stays and the server
 * message is shown. In pick mode the tapped address goes back to the calling activity as JSON
 * text; otherwise it opens the address form with that JSON for editing. The view's context must be
 * an Activity, because clicks cast it.
 */
package com.telbelio.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.mine.activity.MineAddressFormAct;

/**
 * 收货地址列表。num 为 2 时点选地址返回给调用页面，否则打开地址编辑
 */
public class MineAddressTwo extends ListView implements AdapterView.OnItemClickListener {
	private JSONArray datas = new JSONArray();
	private int num;

	public MineAddressTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The adapter field is assigned in its initializer, which runs before the constructor
		// body, so it is ready here.
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void refreshData() {
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/auth/userAddressList.do");
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
				if (jo.getBooleanValue("success")) {
					// The array is swapped, not merged, so a later refresh drops removed
					// addresses.
					datas = jo.getJSONArray("result");
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity act = (Activity) getContext();
		JSONObject address = datas.getJSONObject(position);
		// num defaults to 0, so without setNum(2) taps open editing.
		if (num == 2) {
			Intent intent = new Intent();
			intent.putExtra("data", address.toJSONString());
			// Result code 1 and the data extra carry the address JSON back to the caller.
			act.setResult(1, intent);
			act.finish();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("params", address.toJSONString());
			// The form receives the address JSON under params and is started with request code 1.
			ActivityHelper.toActForResult(act, MineAddressFormAct.class, bundle, 1);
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
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_address_item, parent, false);
			}
			JSONObject a = datas.getJSONObject(position);
			((TextView) convertView.findViewById(R.id.mine_address_item_name)).setText(a.getString("CONSIGNEE"));
			((TextView) convertView.findViewById(R.id.mine_address_item_mobile)).setText(a.getString("MOBILE"));
			((TextView) convertView.findViewById(R.id.mine_address_item_address)).setText(a.getString("PROVINCE_NAME")
					+ a.getString("CITY_NAME") + a.getString("DISTRICT_NAME") + a.getString("ADDRESS"));
			convertView.findViewById(R.id.mine_address_item_default).setVisibility(
					a.getBooleanValue("DEFAULT") ? View.VISIBLE : View.GONE);
			return convertView;
		}
	};
}
