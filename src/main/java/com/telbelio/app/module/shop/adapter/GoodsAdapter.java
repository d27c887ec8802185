/*
 * Binds a JSON array of goods rows to shop_goods_item views. Each row shows an image loaded from
 * IMG, GOODS_NAME, a subtitle taken from the key chosen by the caller, and GOODS_PRICE formatted
 * as ￥0.00. setDatas replaces the array and refreshes. getDatas returns that same array instance,
 * so a caller that edits it must call notifyDataSetChanged to see the change.
 */
package com.telbelio.app.module.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.util.UrlUtils;

import java.text.DecimalFormat;

/**
 * 商品行：图片、名称、副标题（subKey 指定的字段）、价格
 */
public class GoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * JSON key whose value fills the subtitle line; a row without that key gets null text.
	 */
	private String subKey;
	private JSONArray datas = new JSONArray();

	public GoodsAdapter(Context context, String subKey) {
		this.context = context;
		this.subKey = subKey;
	}

	public void setDatas(JSONArray datas) {
		// A null array becomes empty, so getCount and getItem never hit null.
		this.datas = datas == null ? new JSONArray() : datas;
		notifyDataSetChanged();
	}

	public JSONArray getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return datas.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.shop_goods_item, null);
		}
		JSONObject obj = getItem(position);
		// An image request is made on every bind, including recycled views, so each view shows its
		// current row's picture; a failed load shows ico_err_picture.
		ImageReq req = new ImageReq((ImageView) view.findViewById(R.id.shop_goods_item_img), UrlUtils.getImgUrl(obj.getString("IMG")));
		req.setFailedBitmap(R.drawable.ico_err_picture);
		ImageUtils.get(context, req);
		((TextView) view.findViewById(R.id.shop_goods_item_name)).setText(obj.getString("GOODS_NAME"));
		((TextView) view.findViewById(R.id.shop_goods_item_sub)).setText(obj.getString(subKey));
		((TextView) view.findViewById(R.id.shop_goods_item_price)).setText(new DecimalFormat("￥0.00").format(obj.getDoubleValue("GOODS_PRICE")));
		return view;
	}
}
