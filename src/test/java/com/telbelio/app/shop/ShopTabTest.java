/*
 * Follows a purchase from the home screen's shop tab: HomeAct opens at index 1, the first of three
 * categories leads to a list of two goods, and the second brand narrows it to one. That item's
 * detail page puts it in the cart and then starts the order form. Each screen is built from the
 * Intent its predecessor started, and the cart row and the started Intent's data are checked.
 */
package com.telbelio.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.shop.activity.GoodsDetailAct;
import com.telbelio.app.module.shop.activity.ShopAct;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;

import org.junit.Test;

public class ShopTabTest extends ShopCase {

	@Test
	public void categoriesToBrandFilteredGoodsToCartAndBuy() {
		login("13800000001", "123456");
		Bundle tab = new Bundle();
		tab.putInt("index", 1);
		HomeAct home = start(HomeAct.class, tab);
		GridView cats = (GridView) home.findViewById(R.id.shop_category_rightlist_gridview);
		waitFor(() -> cats.getAdapter().getCount() == 3);
		itemClick(cats, 0);

		ShopAct shop = next(home, ShopAct.class);
		ListView goods = (ListView) shop.findViewById(R.id.shop_act_list);
		ListView brands = (ListView) shop.findViewById(R.id.brandlist);
		waitFor(() -> goods.getAdapter().getCount() == 2 && brands.getAdapter().getCount() == 3);
		// The brand row's own view is clicked, not the list item, and that alone filters the
		// goods.
		brands.getAdapter().getView(1, null, brands).performClick();
		waitFor(() -> goods.getAdapter().getCount() == 1);
		itemClick(goods, 0);

		GoodsDetailAct detail = next(shop, GoodsDetailAct.class);
		waitFor(() -> "全合成机油 4L".equals(text(detail, R.id.goods_detail_name)));
		assertEquals("￥199.00", text(detail, R.id.goods_detail_price));
		detail.findViewById(R.id.goods_detail_cart).performClick();
		// Adding to the cart is checked both by toast and by a cart row for uid 1001.
		waitToast("已加入购物车");
		assertNotNull(row("cart", "uid", "1001"));

		detail.findViewById(R.id.goods_detail_buy).performClick();
		String data = started(detail, ShopOrderFormAct.class).getStringExtra("data");
		// The order form is started with data whose orderId is already positive.
		assertTrue(Long.parseLong(JSONObject.parseObject(data).getString("orderId")) > 0);
	}
}
