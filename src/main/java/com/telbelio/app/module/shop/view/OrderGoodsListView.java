/*
 * Order-confirmation strip that shows thumbnails for the first goods, a total count and an amount.
 * setDatas clears and rebuilds the thumbnails on each call. Count and amount come from the caller
 * as given and are not worked out from the list.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.module.shop.pojo.GoodsInfo;
import com.telbelio.app.util.UrlUtils;

import java.util.List;

/**
 * 确认订单里的商品条：前几件商品的图片、总件数和商品金额
 */
public class OrderGoodsListView extends FrameLayout {
	/**
	 * Caps the thumbnails. With 6 goods only the first 4 images show, while the count text still
	 * reads the caller's count, for example 共6件.
	 */
	private static final int MAX_IMG = 4;
	private LinearLayout imgsLayout;
	private TextView countView, amountView;

	public OrderGoodsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.order_goods_list_view, this);
		imgsLayout = (LinearLayout) findViewById(R.id.order_goods_list_imgs);
		countView = (TextView) findViewById(R.id.order_goods_list_count);
		amountView = (TextView) findViewById(R.id.order_goods_list_amount);
	}

	public void setDatas(List<GoodsInfo> goods, String amount, int count) {
		// Clearing first stops thumbnails from piling up when setDatas is called again.
		imgsLayout.removeAllViews();
		// Each thumbnail is a square of the shop_goods_img dimension.
		int size = getResources().getDimensionPixelSize(R.dimen.shop_goods_img);
		for (int i = 0; i < goods.size() && i < MAX_IMG; i++) {
			ImageView img = new ImageView(getContext());
			imgsLayout.addView(img, new LinearLayout.LayoutParams(size, size));
			ImageReq req = new ImageReq(img, UrlUtils.getImgUrl(goods.get(i).getImage()));
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
		}
		countView.setText("共" + count + "件");
		// The amount string is shown verbatim, so the caller formats it.
		amountView.setText(amount);
	}
}
