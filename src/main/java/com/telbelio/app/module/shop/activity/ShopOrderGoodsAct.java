/*
 * Lists the goods of an order that arrive as a JSON array string in the intent's "data" extra.
 * onCreate attaches an empty adapter first, then initData converts each array element to GoodsInfo
 * and hands the list to the adapter, which refreshes the ListView. Each row shows the goods image,
 * name, quantity and price, reusing row views through a Holder stored as the view tag.
 */
package com.telbelio.app.module.shop.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.shop.pojo.GoodsInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ShopOrderGoodsAct extends BaseActionBarReturnAct{
	
	private ListView listView; //商品列表
	private MyAdapter adapter; //适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("商品列表");
		setContentView(R.layout.shop_order_goods_act);
		listView = (ListView) this.findViewById(R.id.goods_list);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		String data = this.getIntent().getExtras().getString("data");
		// A blank data string shows a toast and closes the screen before initData runs.
		if (StringUtils.isBlank(data)) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		initData(data);
	}
	
	private void initData(String data){
		// Each element is mapped to GoodsInfo in array order, so rows appear in the order sent.
		JSONArray datas = JSONArray.parseArray(data);
		List<GoodsInfo> dealData = new ArrayList<GoodsInfo>();
		for (int i = 0; i < datas.size(); i++) {
			JSONObject object = datas.getJSONObject(i);
			GoodsInfo info = JSONObject.toJavaObject(object, GoodsInfo.class);
			dealData.add(info);
		}
		// setDatas replaces the adapter's list and notifies the ListView to redraw.
		adapter.setDatas(dealData);
	}
	
	
	
	/**
	 * Holds the goods list for the ListView; the list is null until setDatas runs.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private Context myContext;
		private List<GoodsInfo> datas;
		
		public void setDatas(List<GoodsInfo> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		public MyAdapter(Context myContext) {
			this.myContext = myContext;
		}

		@Override
		public int getCount() {
			// Reports 0 rows while no list is set, which lets the list be attached before data
			// arrives.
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
			Holder holder = null;
			// Row views are inflated once and their child views cached in a Holder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(myContext).inflate(R.layout.shop_order_good_item, null);
				holder.goodImg = (ImageView) convertView.findViewById(R.id.good_img);
				holder.goodName = (TextView) convertView.findViewById(R.id.good_name);
				holder.goodNum = (TextView) convertView.findViewById(R.id.good_number);
				holder.goodPri = (TextView) convertView.findViewById(R.id.good_pri);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			GoodsInfo info = (GoodsInfo) getItem(position);
			
			//商品图片
			
			String imgSrc = info.getImage();
			
			// Relative image paths get the image server prefix, e.g. "/a.jpg" becomes that base
			// plus "/a.jpg"; values starting with http and blank values pass through unchanged.
			if (StringUtils.isNotBlank(imgSrc)) {
				
				if (!imgSrc.startsWith("http")) {
					
					imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
				}
			}
			
			// Formats the price with two decimals after a yuan sign, e.g. 12.5 shows as ￥12.50.
			DecimalFormat df = new DecimalFormat("￥0.00");

			ImageReq req = new ImageReq(holder.goodImg, imgSrc);
			// If the image cannot be loaded, the error picture is shown instead.
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(myContext, req);
			
			holder.goodName.setText(info.getName());
			holder.goodNum.setText("数量:" + info.getSaleNum());
			
			double price = info.getPrice();	
			holder.goodPri.setText(df.format(price));
			
			return convertView;
		}
		
		
	}
	
	private class Holder{
		ImageView goodImg;
		TextView goodName;
		TextView goodNum;
		TextView goodPri;
	}
	
}
