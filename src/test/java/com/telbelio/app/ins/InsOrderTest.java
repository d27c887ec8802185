/*
 * Tests the order detail screen on seeded order 902, checking delivery choices, the note and both
 * payment routes. Before each test the server is reset, the second user logs in, and the screen
 * opens with the order ids. The test then waits until the two items of the order show. The backend
 * row is fetched once into order and asserted after the screen's requests, so these checks expect
 * the backend to update that same map. Payment success is set through the PayTask.setPaid and
 * WXAPIFactory.nextErrCode switches.
 */
package com.telbelio.app.ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.alipay.sdk.app.PayTask;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.R;
import com.telbelio.app.module.insurance.oder.InsOrderDetailAct;
import com.telbelio.app.module.insurance.recommentshop.RecommentShopListAct;
import com.telbelio.app.module.insurance.view.InsOrderItemList;
import com.telbelio.app.module.mine.activity.MineAddressAct;
import com.telbelio.app.module.station.view.StationListView;
import com.telbelio.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The second user's seeded enquiry 902 (compulsory and third-party cover, 2250.00 due). */
public class InsOrderTest extends InsCase {
    /**
     * Built anew for each test by openOrder.
     */
    private InsOrderDetailAct act;
    /**
     * The stored row of order 902, read back after each submit.
     */
    private Map<String, Object> order;

    @Before
    public void openOrder() {
        server.reset(); // each test pays the same seeded order
        login("13800000002", "654321");
        // The screen gets both the order id and the insurance order number as extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InsOrderDetailAct.class)
                .putExtra("orderId", "902").putExtra("insOrderId", "2024050100902");
        act = Robolectric.buildActivity(InsOrderDetailAct.class, i).setup().get();
        order = row("orders", "ORDER_ID", 902);
        ExpandableListAdapter items = ((InsOrderItemList) act.findViewById(R.id.ins_order_detail_insOrderItemList)).getExpandableListAdapter();
        // The items load asynchronously. One group with two rows is expected, with row 1 being the
        // third-party cover at 50万元.
        waitFor(() -> items.getGroupCount() == 1 && items.getChildrenCount(0) == 2);
        assertEquals("第三者责任险50万元", text(items.getChildView(0, 1, true, null, null), R.id.ins_inquire_item_child_title));
    }

    @Test
    public void ownAddressAndNoteAreSavedThenAlipayPaysOnlyWhenSet() {
        // The express row opens the address book for result with request code 1 and formShop 2,
        // the pick mode that AddressTest covers.
        act.findViewById(R.id.ins_express_rly).performClick();
        IntentForResult pick = startedForResult(act, MineAddressAct.class, 1);
        assertEquals(2, pick.intent.getExtras().getInt("formShop"));
        String address = "{\"CONSIGNEE\":\"李女士\",\"MOBILE\":\"13800000002\",\"PROVINCE\":\"42\",\"CITY\":\"180\",\"DISTRICT\":\"1801\",\"ADDRESS\":\"解放大道 1 号\"}";
        // An address the server refuses (no street) is not paid for.
        shadowOf(act).receiveResult(pick.intent, 1, new Intent().putExtra("data", address.replace("解放大道 1 号", "")));
        // The refused address leaves the order without a receiver, so submit only shows the
        // receiver toast.
        act.findViewById(R.id.ins_order_form_submit).performClick();
        waitFor(() -> "请填写收件人信息".equals(ShadowToast.getTextOfLatestToast()));
        // Sending the full address shows the personal delivery card with the street filled in.
        shadowOf(act).receiveResult(pick.intent, 1, new Intent().putExtra("data", address));
        View card = act.findViewById(R.id.ins_order_personal_delivery_express);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("解放大道 1 号", text(card, R.id.shop_order_form_delivery_express_address_name));
        type(act, R.id.ins_order_form_note_text, "工作日送达");

        // With PayTask unpaid, Alipay returns the cancel toast. The address, the note and the
        // Alipay pay name must still be saved, while ISPAY is not true and USER_ORDER_STATUS stays
        // 0.
        act.findViewById(R.id.ins_order_form_submit).performClick();
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解放大道 1 号", order.get("ADDRESS"));
        assertEquals("工作日送达", order.get("POSTSCRIPT"));
        assertEquals("支付宝", order.get("PAY_NAME"));
        assertFalse(Boolean.TRUE.equals(order.get("ISPAY")));
        assertEquals(0, ((Number) order.get("USER_ORDER_STATUS")).intValue());

        // The paid switch is static, so it is reset in finally, and a failed wait cannot leave it
        // set.
        PayTask.setPaid(true);
        try {
            act.findViewById(R.id.ins_order_form_submit).performClick();
            waitFor(() -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setPaid(false);
        }
        assertPaid();
    }

    /** Paid as 我的订单 shows it: no longer to pay. */
    private void assertPaid() {
        // ISPAY is compared as Boolean.TRUE, so a missing value counts as unpaid.
        assertTrue(Boolean.TRUE.equals(order.get("ISPAY")));
        assertEquals(1, ((Number) order.get("USER_ORDER_STATUS")).intValue());
    }

    @Test
    public void recommendedShopReceivesItThenWechatPaysOnlyWhenSet() {
        // The title row opens RecommentShopListAct for result with request code 2.
        act.findViewById(R.id.common_forward_title_layout).performClick();
        IntentForResult pick = startedForResult(act, RecommentShopListAct.class, 2);
        // The shop list is built from the pick intent, so it gets the same extras the order screen
        // sent.
        RecommentShopListAct shops = Robolectric.buildActivity(RecommentShopListAct.class, pick.intent).setup().get();
        StationListView list = (StationListView) shops.findViewById(R.id.ins_recomment_shop_list);
        waitFor(() -> list.getDatas().size() > 0);
        String name = list.getDatas().get(0).getString("LABEL_CN");
        ((MyPullToRefreshListView) list.findViewById(R.id.station_list_view)).getRefreshableView().performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(shops).getResultCode());
        shadowOf(act).receiveResult(pick.intent, 2, shadowOf(shops).getResultIntent());
        View card = act.findViewById(R.id.ins_order_deputy_delivery_express_info);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(name, text(card, R.id.shop_order_form_delivery_express_receiver_name));

        // The express option is toggled and WeChat is selected before submitting.
        act.findViewById(R.id.ins_express_cb).performClick();
        act.findViewById(R.id.ins_checkview_weixin).performClick();
        act.findViewById(R.id.ins_order_form_submit).performClick();
        // Submitting starts WXPayEntryActivity, and building it with that intent delivers the pay
        // response. Without ERR_OK set, the order keeps the shop as consignee with the WeChat pay
        // name and stays unpaid.
        Intent answer = started(act, WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals(name, order.get("CONSIGNEE"));
        assertEquals(list.getDatas().get(0).getString("CUID"), String.valueOf(order.get("S3STORE_ID")));
        assertEquals("微信支付", order.get("PAY_NAME"));
        assertFalse(Boolean.TRUE.equals(order.get("ISPAY")));

        // With ERR_OK set, the next submit must leave the row paid. This time the started launch
        // is only checked.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_OK;
        act.findViewById(R.id.ins_order_form_submit).performClick();
        started(act, WXPayEntryActivity.class);
        assertPaid();
    }
}
