/*
 * Walks the self-help maintenance flow with a logged-in user and the 38000 km car from setCar. The
 * maintenance screen lists items for a mileage, and the manual and single-item screens change
 * which items are checked through their results. The chosen items then lead to the order form,
 * either through the goods list or through a station pick. Screens started for a result are built
 * with nextForResult so they know their caller, and their result code and Intent are passed back
 * with answer. Each test builds the screen with windowFocusChanged(true) after setup, and the
 * first test reads the mileage dialog as the latest popup.
 */
package com.telbelio.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.app.R;
import com.telbelio.app.module.shop.activity.SelfHelpComparisonAct;
import com.telbelio.app.module.shop.activity.SelfHelpManualAct;
import com.telbelio.app.module.shop.activity.SelfHelpSingleAct;
import com.telbelio.app.module.shop.activity.ShopListAct;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;
import com.telbelio.app.module.shop.activity.ShopSelfHelpAct;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationAct;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationDetailAct;
import com.telbelio.app.module.shop.adapter.ItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SelfHelpTest extends ShopCase {

	@Before
	public void carAndUser() {
		login("13800000001", "123456");
		setCar();
	}

	@Test
	public void mileageGivesItemsAndManualPicksAnother() {
		ShopSelfHelpAct act = Robolectric.buildActivity(ShopSelfHelpAct.class).setup().windowFocusChanged(true).get();
		View dialog = popup();
		dialog.findViewById(R.id.selfhelp_inkm_btn).performClick();
		// Pressing the button with an empty mileage is refused with a toast.
		waitToast("请输入当前行驶里程");
		((TextView) dialog.findViewById(R.id.selfhelp_inkm_edit)).setText("38000");
		dialog.findViewById(R.id.selfhelp_inkm_btn).performClick();
		ListView items = (ListView) act.findViewById(R.id.shop_selfhelp_body_list);
		waitFor(() -> items.getAdapter().getCount() == 8);
		// At 38000 km, 8 items are listed and 6 of them start checked.
		assertEquals(6, ((ItemAdapter) items.getAdapter()).checkedIds().size());

		clickActionRight(act);
		SelfHelpManualAct manual = nextForResult(act, SelfHelpManualAct.class);
		ListView rows = (ListView) manual.findViewById(R.id.self_help_list);
		// The adapter stays null until the manual rows arrive, so the wait checks for null first.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 12);
		// The sixth row stands for 30000 km; after it is answered, 2 items are checked and the nav
		// shows 30000KM.
		itemClick(rows, 5);
		assertEquals(SelfHelpManualAct.RESULT_KM, shadowOf(manual).getResultCode());
		answer(act, SelfHelpManualAct.RESULT_KM, shadowOf(manual).getResultIntent());
		waitFor(() -> ((ItemAdapter) items.getAdapter()).checkedIds().size() == 2);
		assertEquals("30000KM", text(act, R.id.shop_selfhelp_nav_km));
	}

	@Test
	public void singleItemsThenPackageWithStationToOrderForm() {
		Bundle km = new Bundle();
		// The mileage comes in the extras here, and the test reads the items without touching the
		// mileage dialog.
		km.putString("km", "28000");
		ShopSelfHelpAct act = Robolectric.buildActivity(ShopSelfHelpAct.class, new Intent().putExtras(km))
				.setup().windowFocusChanged(true).get();
		ListView items = (ListView) act.findViewById(R.id.shop_selfhelp_body_list);
		waitFor(() -> items.getAdapter().getCount() == 8);
		act.findViewById(R.id.shop_selfhelp_body_add).performClick();
		SelfHelpSingleAct single = nextForResult(act, SelfHelpSingleAct.class);
		ListView all = (ListView) single.findViewById(R.id.self_help_list);
		waitFor(() -> all.getAdapter().getCount() == 8);
		// The fifth single item is added, so the answered result leaves ids 1 to 6 checked.
		itemClick(all, 4);
		clickActionRight(single);
		assertEquals(SelfHelpSingleAct.RESULT_ITEMS, shadowOf(single).getResultCode());
		answer(act, SelfHelpSingleAct.RESULT_ITEMS, shadowOf(single).getResultIntent());
		// Both sides go through JSON, so the checked ids are compared as a list, in order.
		assertEquals(JSONArray.parseArray("[1,2,3,4,5,6]"), JSONArray.parseArray(((ItemAdapter) items.getAdapter()).checkedIds().toString()));

		act.findViewById(R.id.shop_selfhelp_body_next).performClick();
		ShopListAct list = next(act, ShopListAct.class);
		ListView goods = (ListView) list.findViewById(R.id.shop_list_goods);
		waitFor(() -> goods.getAdapter().getCount() == 6);
		// goods 139+45+60+55+70+240 and the service at the nearest station 30+10+10+10+30+40
		assertEquals("￥739.00", text(list, R.id.shop_list_total));
		// The goods add up to 609 and the service to 130, so 739.00 − 130.00 = 609.00 once the
		// service check is toggled, and the order form then shows 609.00.
		list.findViewById(R.id.shop_list_view_service_check).performClick();
		assertEquals("￥609.00", text(list, R.id.shop_list_total));
		list.findViewById(R.id.shop_list_buy).performClick();
		ShopOrderFormAct form = next(list, ShopOrderFormAct.class);
		waitFor(() -> "609.00".equals(text(form, R.id.shop_order_form_cost_total)));
	}

	@Test
	public void comparisonPricesThenStationToOrderForm() {
		SelfHelpComparisonAct act = Robolectric.buildActivity(SelfHelpComparisonAct.class).setup().get();
		// The comparison shows 省￥903.00 saved over the six replacement items listed below.
		waitFor(() -> "省￥903.00".equals(text(act, R.id.saveCostText)));
		assertEquals("更换机油+更换机油滤清器+更换空气滤清器+更换空调滤清器+更换燃油滤清器+更换刹车油", text(act, R.id.telbelioSelfHelpInfors));
		// The dialog's right button starts the station list.
		popup().findViewById(R.id.my_dialog_right).performClick();
		started(act, ShopSelfHelpStationAct.class);

		Bundle pick = new Bundle();
		pick.putString("data", "{\"cuid\":\"1\",\"type\":\"1\"}");
		// The station detail is started directly with a data JSON for station 1, type 1, instead
		// of being followed from the list.
		ShopSelfHelpStationDetailAct detail = start(ShopSelfHelpStationDetailAct.class, pick);
		waitFor(() -> detail.findViewById(R.id.shop_selfhelp_station_bbar).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.shop_selfhelp_station_select).performClick();
		assertEquals(12, shadowOf(detail).getResultCode());
		// The pick comes back with result code 12 and is handed to the comparison screen as the
		// reply to its station list.
		shadowOf(act).receiveResult(new Intent(act, ShopSelfHelpStationAct.class), 12, shadowOf(detail).getResultIntent());

		ShopOrderFormAct form = next(act, ShopOrderFormAct.class);
		waitFor(() -> "金水汽修".equals(text(form, R.id.shop_order_form_station_name)));
		assertEquals("140.00", text(form, R.id.shop_order_form_cost_service));
		// Station 1 charges 140.00 of service for the 6 items.
		assertTrue(text(form, R.id.shop_order_form_station_item_num).equals("6"));
	}
}
