/*
 * Checks the pay screen of a new order: setup submits a one-filter order, builds the pay screen
 * from the Intent it started, keeps the order's backend row and waits for the 53.00 amount to
 * show. Each test then pays with Alipay or WeChat, or builds a share prompt, and checks the toast
 * and the ISPAY, USER_ORDER_STATUS and SHARED fields of the kept row. PayTask.setPaid(true) is the
 * only setting under which an Alipay payment succeeds here, and teardown sets it back to false so
 * that no test inherits it.
 */
package com.telbelio.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.shop.activity.PayAct;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;
import com.telbelio.app.module.shop.view.PayShareView;
import com.telbelio.app.wxapi.WXEntryActivity;
import com.telbelio.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class PayTest extends ShopCase {
	private PayAct pay;
	/**
	 * The backend row of the order made in setup, looked up by the pay screen's orderId extra.
	 */
	private Map<String, Object> order;

	/** A submitted order of one oil filter (53.00 with freight), on its pay screen. */
	@Before
	public void toPay() {
		login("13800000001", "123456");
		ShopOrderFormAct form = form("[{\"GOODS_ID\":16,\"GOODS_NUMBER\":1}]");
		waitFor(() -> form.findViewById(R.id.shop_order_form_view).getVisibility() == View.VISIBLE);
		((TextView) form.findViewById(R.id.shop_order_form_date_ipnut)).setText("2030-01-01 09:00:00");
		form.findViewById(R.id.shop_order_form_submit).performClick();
		pay = next(form, PayAct.class);
		order = row("orders", "ORDER_ID", pay.getIntent().getStringExtra("orderId"));
		waitFor(() -> "￥53.00".equals(text(pay, R.id.pay_amount)));
	}

	@After
	public void unpaid() {
		// Runs after every test, so the unpaid Alipay outcome is the starting point of each test.
		PayTask.setPaid(false);
	}

	@Test
	public void alipayLeftUnpaidShowsAlipaysMessage() {
		pay.findViewById(R.id.pay_method_alipay).performClick();
		pay.findViewById(R.id.pay_submit).performClick();
		waitToast("用户取消支付");
		// ISPAY may be missing from the row, so it is compared with Boolean.TRUE instead of being
		// cast.
		assertFalse(Boolean.TRUE.equals(order.get("ISPAY")));
		assertEquals(0L, ((Number) order.get("USER_ORDER_STATUS")).longValue());
	}

	@Test
	public void wechatLeftUnpaidSaysNotPaid() {
		// No method is clicked here, yet the pay screen starts the WeChat pay entry screen.
		pay.findViewById(R.id.pay_submit).performClick();
		Intent answer = started(pay, WXPayEntryActivity.class);
		// Building the entry screen from that Intent delivers WeChat's reply, which here reports
		// the order as unpaid.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		waitToast("未支付成功");
		assertFalse(Boolean.TRUE.equals(order.get("ISPAY")));
	}

	@Test
	public void paidOrderOffersShareThenCloses() {
		PayTask.setPaid(true);
		pay.findViewById(R.id.pay_method_alipay).performClick();
		pay.findViewById(R.id.pay_submit).performClick();
		waitFor(() -> pay.findViewById(R.id.pay_share_layout).getVisibility() == View.VISIBLE);
		assertTrue(Boolean.TRUE.equals(order.get("ISPAY")));
		// A paid order moves from status 0 to status 1.
		assertEquals(1L, ((Number) order.get("USER_ORDER_STATUS")).longValue());
		assertEquals("支付成功", text(pay, R.id.pay_share_dialog_title));

		pay.findViewById(R.id.pay_share_dialog_rbtn).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_share_select_view).getVisibility());
		// Makes the next WeChat reply report success, so the share ends as shared.
		WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_OK;
		pay.findViewById(R.id.pay_share_select_wechat).performClick();
		// The share screen is looked for among the activities the application started, not among
		// those of the pay screen.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		waitToast("分享成功");
		assertTrue(Boolean.TRUE.equals(order.get("SHARED")));
		// A finished share also closes the pay screen.
		assertTrue(pay.isFinishing());
	}

	@Test
	public void sharePromptWithoutTitleOrBodyStillNamesItsButtons() {
		PayShareView view = new PayShareView(pay);
		// The data has only the two button texts, with no title or body, and the second argument
		// is 1.
		view.setData(JSONObject.parseObject("{\"LTEXT\":\"完成\",\"RTEXT\":\"分享\"}"), "1");
		assertEquals("分享", ((TextView) view.findViewById(R.id.pay_share_dialog_rbtn)).getText().toString());
	}
}
