/*
 * Lists the goods of the categories passed in the "cat_name" extra and lets the user filter them
 * by brand. The action-bar button toggles the brand panel. Picking or unpicking a brand sets
 * brandId, hides the panel and reloads the list. Tapping a goods opens GoodsDetailAct.
 */
package com.telbelio.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.adapter.GoodsAdapter;
import com.telbelio.app.module.shop.view.ShopFilterBrandView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分类商品列表，可按品牌筛选
 */
public class ShopAct extends BaseActionBarReturnAct implements AdapterView.OnItemClickListener {

	private ArrayList<String> catList;
	private ShopFilterBrandView brandView;
	private GoodsAdapter adapter;
	/**
	 * brandId is sent as text on every load, and 0 means no brand filter.
	 */
	private int brandId = 0; // 0:全部

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The category list is under "cat_name" and the title under "Cat_Name". These keys differ
		// only in case and are separate extras.
		catList = bundle.getStringArrayList("cat_name");
		setTitle(bundle.getString("Cat_Name"));
		setContentView(R.layout.shop_act);
		createRightView("筛选");

		brandView = (ShopFilterBrandView) findViewById(R.id.shop_act_brand);
		brandView.setTitle("品牌");
		brandView.setOnItemCheckChangeListener(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// The arguments are the brand id and its checked flag. Unchecking resets the
				// filter, so (7, false) gives brandId 0.
				brandId = (Boolean) objects[1] ? (Integer) objects[0] : 0;
				brandView.setVisibility(View.GONE);
				refreshData();
			}
		});
		// The brand panel loads its brands for the same categories as the goods list.
		brandView.refreshData(catList);

		ListView listView = (ListView) findViewById(R.id.shop_act_list);
		adapter = new GoodsAdapter(this, "BRAND_NAME");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		TextView empty = (TextView) findViewById(R.id.shop_act_empty);
		empty.setText(MainApp.getStringMgr().get("ShopListView.zwspsp", "暂无适配商品在售！"));
		// The ListView shows this text whenever the adapter has no rows.
		listView.setEmptyView(empty);
		refreshData();
	}

	@Override
	protected void onConfirmClick(View v) {
		// The button shows the panel when it is hidden and hides it when it is shown.
		brandView.setVisibility(brandView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void refreshData() {
		Map<String, String> params = new HashMap<String, String>();
		// The category list is sent as a JSON array string.
		params.put("catIds", JSON.toJSONString(catList));
		params.put("brandId", brandId + "");
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/GoodsAction/goodsList.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				adapter.setDatas(jo.getJSONArray("result"));
			} else {
				Toast.makeText(ShopAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is cloned so adding "cuid" does not change the adapter's data. GoodsDetailAct
		// reads the goods id from "cuid".
		JSONObject goods = (JSONObject) adapter.getItem(position).clone();
		goods.put("cuid", goods.getString("GOODS_ID"));
		Bundle bundle = new Bundle();
		bundle.putString("data", goods.toJSONString());
		ActivityHelper.toAct(this, GoodsDetailAct.class, bundle);
	}
}
