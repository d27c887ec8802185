/*
 * Exercises the shop order form under Robolectric: each test builds the form from a goods draft
 * with the ShopCase form helper, waits for a loaded value or the visible body, then drives the
 * widgets and the screens they start, and checks shown text or the newest row of the backend
 * orders table. The form has to finish loading before it is clicked, or clicks act on an empty
 * form. The submit helper writes the appointment date straight into its field, so a submit that
 * goes through it passes the appointment check.
 */
package com.telbelio.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.R;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.shop.activity.PayAct;
import com.telbelio.app.module.shop.activity.ShopOrderBonusListAct;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;
import com.telbelio.app.module.shop.activity.ShopOrderGoodsAct;
import com.telbelio.app.module.shop.view.InvoiceTypeSelectView;
import com.telbelio.app.module.shop.view.InvoiceView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class OrderFormTest extends ShopCase {
	/**
	 * Draft of one item with GOODS_ID 16; the tests see it as 45.00 of goods, since 45.00 + 8.00
	 * freight = 53.00 and 45.00 + 15.00 freight = 60.00.
	 */
	private static final String FILTER = "[{\"GOODS_ID\":16,\"GOODS_NUMBER\":1}]";
	/**
	 * Draft of two of GOODS_ID 11, shown as 398.00 in total, which is 2 × the 199.00 unit price on
	 * the goods screen.
	 */
	private static final String OILS = "[{\"GOODS_ID\":11,\"GOODS_NUMBER\":2}]";

	@Before
	public void logIn() {
		// Every test starts after this login, and the submitting tests find their orders by uid
		// 1001.
		login("13800000001", "123456");
	}

	@Test
	public void orderWithoutIdIsRefused() {
		// Built with no extras at all, so the form has no draft to show.
		ShopOrderFormAct act = Robolectric.buildActivity(ShopOrderFormAct.class).setup().get();
		waitToast("缺少参数");
		// Refusing the missing draft also closes the screen.
		assertTrue(act.isFinishing());
	}

	@Test
	public void receiverCityChangesFreight() {
		ShopOrderFormAct form = form(FILTER);
		// the default address is in 郑州 (freight 8)
		waitFor(() -> "8.00".equals(text(form, R.id.shop_order_form_cost_freight)));
		assertEquals("53.00", text(form, R.id.shop_order_form_cost_total));
		form.findViewById(R.id.shop_order_form_delivery_express_owner).performClick();
		// The address picker is answered with result code 1 and a data extra holding the new
		// receiver as JSON, with CITY 180.
		answer(form, 1, new Intent().putExtra("data",
				"{\"CONSIGNEE\":\"李四\",\"MOBILE\":\"13900000000\",\"ADDRESS\":\"武昌路 1 号\",\"CITY\":180}"));
		waitFor(() -> "15.00".equals(text(form, R.id.shop_order_form_cost_freight)));
		assertEquals("李四", text(form, R.id.shop_order_form_delivery_express_receiver_name));
		// The displayed cost follows the new freight: 45.00 of goods + 15.00 = 60.00.
		assertEquals("￥60.00", text(form, R.id.shop_order_form_cost));
	}

	@Test
	public void couponLowersTotal() {
		ShopOrderFormAct form = form(OILS);
		waitFor(() -> "398.00".equals(text(form, R.id.shop_order_form_cost_total)));
		form.findViewById(R.id.shop_order_form_bonus_expand).performClick();
		ShopOrderBonusListAct bonus = next(form, ShopOrderBonusListAct.class);
		ListView list = (ListView) bonus.findViewById(R.id.shop_order_bonus_list);
		// Exactly one coupon is offered for this order; the test picks it and confirms it with the
		// action-bar right button.
		waitFor(() -> list.getAdapter().getCount() == 1);
		itemClick(list, 0);
		clickActionRight(bonus);
		waitFor(bonus::isFinishing);
		assertEquals(ShopOrderBonusListAct.RESULT_BONUS, shadowOf(bonus).getResultCode());
		// The answer carries no Intent, yet the total then falls by the 50.00 coupon, from 398.00
		// to 348.00.
		answer(form, ShopOrderBonusListAct.RESULT_BONUS, null);
		waitFor(() -> "348.00".equals(text(form, R.id.shop_order_form_cost_total)));
		assertEquals("￥50.00", text(form, R.id.shop_order_form_bonus_info));
	}

	@Test
	public void invoiceTitleAndContent() {
		ShopOrderFormAct form = form(FILTER);
		waitFor(() -> form.findViewById(R.id.shop_order_form_view).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.shop_order_form_invoice_title_layout).performClick();
		InvoiceView invoice = (InvoiceView) form.findViewById(R.id.shop_order_invoice_layout);
		invoice.findViewById(R.id.invoice_add).performClick();
		// The payee editor is the latest popup; its second radio button asks for a company name,
		// so OK with an empty name is refused with a toast.
		View payee = popup();
		RadioGroup group = (RadioGroup) payee.findViewById(R.id.shop_order_form_invoice_payee_group);
		group.check(group.getChildAt(1).getId());
		payee.findViewById(R.id.shop_order_form_invoice_payee_ok).performClick();
		waitToast("请输入公司名称");
		((TextView) payee.findViewById(R.id.shop_order_form_invoice_payee_edit)).setText("某某公司");
		payee.findViewById(R.id.shop_order_form_invoice_payee_ok).performClick();
		invoice.findViewById(R.id.invoice_save).performClick();
		// Saving the title stores the invoice list in shared preferences under SHARESTORE_INVOICE.
		assertTrue(SpUtils.getString(RuntimeEnvironment.getApplication(), InvoiceView.SHARESTORE_INVOICE).contains("某某公司"));

		ListView titles = (ListView) invoice.findViewById(R.id.invoice_info_list);
		// The third title row is the company just saved, and the second content row is the one the
		// order later records as 汽车配件.
		itemClick(titles, 2);
		itemClick((ListView) invoice.findViewById(R.id.invoice_content_list), 1);
		invoice.findViewById(R.id.invoice_type).performClick();
		View type = popup();
		RadioGroup types = (RadioGroup) type.findViewById(R.id.shop_order_form_invoice_type_group);
		// The second type button is the one the order later records as 增值税发票.
		types.check(types.getChildAt(1).getId());
		type.findViewById(R.id.shop_order_form_invoice_type_ok).performClick();
		invoice.findViewById(R.id.invoice_save_btn).performClick();
		assertEquals("某某公司", text(form, R.id.shop_order_form_invoice_text));
		// a default type that is not offered: OK without a choice keeps the dialog open
		InvoiceTypeSelectView none = new InvoiceTypeSelectView(form);
		none.setDatas(JSONArray.parseArray("[\"普通发票\"]"), "增值税发票");
		// Fails the test if the confirm listener fires at all.
		none.setOnConfirmListener(o -> fail());
		none.findViewById(R.id.shop_order_form_invoice_type_ok).performClick();

		submit(form);
		started(form, PayAct.class);
		// row scans from the end of the table, so this is the order just submitted for uid 1001.
		Map<String, Object> order = row("orders", "uid", "1001");
		assertEquals("某某公司", order.get("INV_PAYEE"));
		assertEquals("汽车配件", order.get("INV_CONTENT"));
		assertEquals("增值税发票", order.get("INV_TYPE"));
	}

	@Test
	public void submitNeedsAppointmentThenGoesToPay() {
		ShopOrderFormAct form = form(FILTER);
		waitFor(() -> form.findViewById(R.id.shop_order_form_view).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.shop_order_form_submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting with an empty date field stops at a confirmation dialog and does not go on to
		// payment.
		assertEquals("请确认预约时间", shadowOf(dialog).getTitle().toString());

		form.findViewById(R.id.shop_order_form_date_ipnut).performClick();
		// Pressing OK on the date picker without changes fills in a date whose time is 09:00:00.
		popup().findViewById(R.id.ok).performClick();
		assertTrue(text(form, R.id.shop_order_form_date_ipnut).endsWith(" 09:00:00"));
		((TextView) form.findViewById(R.id.shop_order_form_note_text)).setText("上午到店");
		form.findViewById(R.id.shop_order_form_submit).performClick();
		Intent pay = started(form, PayAct.class);
		// The pay screen's orderId extra is the key of the new orders row.
		Map<String, Object> order = row("orders", "ORDER_ID", pay.getStringExtra("orderId"));
		// A new online order is stored with status 0, and the receiver comes from the default
		// address.
		assertEquals(0L, ((Number) order.get("USER_ORDER_STATUS")).longValue());
		assertEquals("上午到店", order.get("NOTE"));
		assertEquals("张三", order.get("CONSIGNEE"));
	}

	@Test
	public void payingAtStationGoesToMineTab() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods", FILTER);
		// serviceId 1 ties the draft to a station, which the form shows as 金水汽修.
		params.put("serviceId", "1");
		ShopOrderFormAct form = form(params);
		waitFor(() -> "金水汽修".equals(text(form, R.id.shop_order_form_station_name)));
		form.findViewById(R.id.shop_order_form_pay_in_station).performClick();
		RadioGroup delivery = (RadioGroup) form.findViewById(R.id.shop_order_form_delivery_method_group);
		// Paying at the station also switches delivery to the station.
		assertEquals(R.id.shop_order_form_delivery_method_station, delivery.getCheckedRadioButtonId());
		submit(form);
		Intent home = started(form, HomeAct.class);
		// Paying at the station skips the pay screen: home opens at tab index 4 and the order is
		// stored with status 6, not the 0 of an online order.
		assertEquals(4, home.getIntExtra("index", 0));
		assertEquals(6L, ((Number) row("orders", "uid", "1001").get("USER_ORDER_STATUS")).longValue());
	}

	@Test
	public void goodsOfTheOrder() {
		ShopOrderFormAct form = form(OILS);
		waitFor(() -> form.findViewById(R.id.shop_order_form_view).getVisibility() == View.VISIBLE);
		// 共2件 counts the quantity of the single oil line, not the number of lines.
		assertEquals("共2件", text(form, R.id.order_goods_list_count));
		form.findViewById(R.id.shop_good_view).performClick();
		ShopOrderGoodsAct goods = next(form, ShopOrderGoodsAct.class);
		ListView list = (ListView) goods.findViewById(R.id.goods_list);
		// The row is built straight from the adapter with no recycled view, so the test can read
		// it without a layout pass.
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("数量:2", ((TextView) item.findViewById(R.id.good_number)).getText().toString());
		assertEquals("￥199.00", ((TextView) item.findViewById(R.id.good_pri)).getText().toString());
	}

	/**
	 * Sets a fixed future appointment without using the picker, then submits; the caller must have
	 * waited for the form to load.
	 */
	private static void submit(ShopOrderFormAct form) {
		((TextView) form.findViewById(R.id.shop_order_form_date_ipnut)).setText("2030-01-01 09:00:00");
		form.findViewById(R.id.shop_order_form_submit).performClick();
	}
}
