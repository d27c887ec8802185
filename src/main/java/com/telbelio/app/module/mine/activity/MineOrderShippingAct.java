/*
 * Shows courier tracking for one order: the data extra, a JSON string, supplies the courier name,
 * courier code and waybill number, which are displayed and then sent as a tracking query. A mask
 * covers the screen until the reply arrives; a status of 200 hands the data array to
 * ShippingAdapter, anything else shows the reply's message. The adapter renders one row per
 * tracking entry with the first row highlighted.
 */
package com.telbelio.app.module.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.mask.MaskHelper;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MineOrderShippingAct extends BaseActionBarReturnAct {

	private TextView shippingName;
	private TextView shippingNum;
	private TextView shippingStatus;
	private ShippingAdapter adapter;
	private ListView list;
	private int orderStatus = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_order_shipping);
		setContentView(R.layout.mine_order_shipping);

		// A blank or missing data string closes the screen before any view is looked up.
		String data = getIntent().getExtras().getString("data");
		if (StringUtils.isBlank(data)) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		JSONObject object = JSON.parseObject(data);

		String shipName = object.getString("SHIPPING_NAME");
		// SHIPPING_PY is the courier code sent as type; INVOICE_NO is both shown and sent as
		// postid.
		String shippingPY = object.getString("SHIPPING_PY");
		String shippingNo = object.getString("INVOICE_NO");
		orderStatus = object.getIntValue("ORDER_STATUS");

		shippingName = (TextView) findViewById(R.id.mine_order_shipping_name);
		shippingName.setText(shipName);
		shippingNum = (TextView) findViewById(R.id.mine_order_shipping_number);
		shippingNum.setText(shippingNo);
		shippingStatus = (TextView) findViewById(R.id.mine_order_shipping_status);

		adapter = new ShippingAdapter();
		list = (ListView) findViewById(R.id.shipping_list);
		list.setAdapter(adapter);

		refreshData(shippingPY, shippingNo);
	}

	private void refreshData(String shippingPY, String shippingNo) {
		MaskHelper.mask(this, "正在为您查询物流信息....");
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", shippingPY);
		map.put("postid", shippingNo);
		// Tracking query: type is the courier code, postid is the waybill number. The env setting
		// shipping.query replaces the public service; a path is taken relative to server.app.
		String url = EnvMgr.getEnvProp("shipping.query", "http://m.kuaidi100.com/query");
		// A setting not starting with http is appended to the app context, so /track/query becomes
		// the context followed by /track/query; values starting with http are used as given.
		HttpReq req = new HttpReq(url.startsWith("http") ? url : EnvMgr.getAppCtx() + url, map);
		HttpUtils.get(this, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MaskHelper.unmask(MineOrderShippingAct.this);
				Bundle b = msg.getData();
				String rp = b.getString("response");
				// The mask is removed before parsing, whatever the reply holds.
				JSONObject jsonObject = JSONObject.parseObject(rp);

				// Only status 200 is treated as success; the tracking array replaces any earlier
				// rows.
				if (jsonObject.getIntValue("status") == 200) {
					JSONArray datas = jsonObject.getJSONArray("data");
					adapter.setDatas(datas);
				} else {
					MaskHelper.unmask(MineOrderShippingAct.this);
					Toast.makeText(MineOrderShippingAct.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Backs the list directly with the reply's JSONArray; rows are JSONObjects with time and
	 * context keys.
	 */
	private class ShippingAdapter extends BaseAdapter {

		private JSONArray datas;

		public void setDatas(JSONArray datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first reply datas is null, so the list shows no rows.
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
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			// Rows are recycled through the Holder stored in the view tag, so each bind must set
			// every color and background again, as both branches below do.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(MineOrderShippingAct.this)
						.inflate(R.layout.mine_shipping_list_item, null);
				holder.circle = convertView.findViewById(R.id.shipping_circle);
				holder.context = (TextView) convertView
						.findViewById(R.id.shipping_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.shipping_time);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			JSONObject obj = (JSONObject) getItem(position);

			String time = obj.getString("time");
			String content = obj.getString("context");
			holder.time.setText(time);
			holder.context.setText(content);

			// Position 0 gets the bright circle and theme_light text; every other row gets the
			// gray circle and thin text.
			if (position == 0) {
				holder.circle
						.setBackgroundResource(R.drawable.invite_code_circle);
				holder.context.setTextColor(getResources().getColor(
						R.color.theme_light));
				holder.time.setTextColor(getResources().getColor(
						R.color.theme_light));
			} else {
				holder.circle
						.setBackgroundResource(R.drawable.invite_code_circle_gray);
				holder.context.setTextColor(getResources().getColor(
						R.color.theme_font_thin1));
				holder.time.setTextColor(getResources().getColor(
						R.color.theme_font_thin1));
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views; context holds the text of the entry's context field.
	 */
	private class Holder {

		private View circle;
		private TextView context;
		private TextView time;

	}

}
