/*
 * Tests the order list and detail screens as user 1001 against the backend's order rows (ids such
 * as 801 to 808). orders() opens MineOrderAct on a tab chosen by its type and curIndex extras.
 * assertTabShows waits until the first row carries the expected status, then checks every row. The
 * other tests find an order's row with orderRow, tap an action, confirm its popup, and poll the
 * store's USER_ORDER_STATUS or the next started activity. The last test seeds twelve orders for
 * user 1002 under one car name and pulls up to load more.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.mine.activity.MineOrderAct;
import com.telbelio.app.module.mine.activity.MineOrderDetailAct;
import com.telbelio.app.module.mine.activity.MineOrderShippingAct;
import com.telbelio.app.module.mine.view.OrderTypeListView;
import com.telbelio.app.module.shop.activity.PayAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

import java.util.List;
import java.util.Map;

public class OrderTest extends MineTest {

    @Before
    public void signIn() {
        login("13800000001", "123456");
    }

    /**
     * The tests pair "to_pay" with 1, "to_recever" with 3, and "" with 0, which lists every order.
     */
    private MineOrderAct orders(String type, int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MineOrderAct.class)
                .putExtra("type", type).putExtra("curIndex", index);
        return Robolectric.buildActivity(MineOrderAct.class, i).setup().get();
    }

    private static void assertTabShows(MineOrderAct act, String status) {
        ExpandableListAdapter a = ((OrderTypeListView) act.findViewById(R.id.mine_order_list)).getRefreshableView().getExpandableListAdapter();
        // Waiting on the first row's status keeps the loop from checking rows left over from the
        // previous tab.
        waitFor(() -> a.getGroupCount() > 0 && status.equals(((JSONObject) a.getChild(0, 0)).getString("orderStutas")));
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                assertEquals(status, ((JSONObject) a.getChild(g, c)).getString("orderStutas"));
            }
        }
    }

    @Test
    public void tabsFilterByStatus() {
        MineOrderAct act = orders("to_pay", 1);
        assertTabShows(act, "待付款");
        ((LinearLayout) act.findViewById(R.id.mine_order_type)).getChildAt(3).performClick();
        // Tapping the fourth child of the type strip reloads the list with 待收货 orders.
        assertTabShows(act, "待收货");
    }

    @Test
    public void cancelAfterConfirm() {
        MineOrderAct act = orders("to_pay", 1);
        waitFor(() -> orderRow(act, 804) != null);
        orderRow(act, 804).findViewById(R.id.mine_order_list_item_cancel).performClick();
        // Cancel is confirmed with the popup's left-hand button.
        clickInDialog(R.id.my_dialog_left);
        waitFor(() -> ((Number) row("orders", "ORDER_ID", 804).get("USER_ORDER_STATUS")).intValue() == 5);
        // Once the store has the new status, the order must also leave the to-pay list.
        waitFor(() -> orderRow(act, 804) == null);
    }

    @Test
    public void payOpensThePayScreen() {
        MineOrderAct act = orders("to_pay", 1);
        waitFor(() -> orderRow(act, 805) != null);
        View pay = orderRow(act, 805).findViewById(R.id.mine_order_list_item_pay);
        // The pay button must be visible on an unpaid order before it is tapped.
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(PayAct.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("805", next.intent.getStringExtra("orderId"));
        assertEquals(10601, next.requestCode);
    }

    @Test
    public void trackTheShipmentFromTheWaybill() {
        MineOrderAct act = orders("to_recever", 3);
        waitFor(() -> orderRow(act, 802) != null);
        orderRow(act, 802).findViewById(R.id.mine_order_list_item_shipping).performClick();
        // Tracking opens for result, and the screen is built from that intent so it carries the
        // order.
        Intent track = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MineOrderShippingAct.class.getName(), track.getComponent().getClassName());
        MineOrderShippingAct shipping = Robolectric.buildActivity(MineOrderShippingAct.class, track).setup().get();
        ListView list = (ListView) shipping.findViewById(R.id.shipping_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The first tracking entry is expected to mention the pickup by the carrier.
        assertTrue(((JSONObject) list.getAdapter().getItem(0)).getString("context").contains("圆通速递 已揽收"));
        assertEquals("YT2000000802", ((TextView) shipping.findViewById(R.id.mine_order_shipping_number)).getText().toString());
    }

    @Test
    public void confirmReceiptFromTheList() {
        MineOrderAct act = orders("to_recever", 3);
        waitFor(() -> orderRow(act, 806) != null);
        orderRow(act, 806).findViewById(R.id.mine_order_list_item_receipt).performClick();
        // Receipt is confirmed with the right-hand button, and the store status must become 3.
        clickInDialog(R.id.my_dialog_right);
        waitFor(() -> ((Number) row("orders", "ORDER_ID", 806).get("USER_ORDER_STATUS")).intValue() == 3);
    }

    @Test
    public void shareSendsTheTappedOrder() {
        MineOrderAct act = orders("", 0);
        waitFor(() -> orderRow(act, 801) != null && orderRow(act, 808) != null);
        orderRow(act, 808).findViewById(R.id.mine_order_list_item_share).performClick();
        // Each share goes through the selection popup. Requiring a share row for both 808 and 801
        // shows that each share uses the order that was tapped.
        clickInDialog(R.id.pay_share_select_wechat);
        orderRow(act, 801).findViewById(R.id.mine_order_list_item_share).performClick();
        clickInDialog(R.id.pay_share_select_wechat);
        waitFor(() -> row("shares", "ORDER_ID", 808) != null && row("shares", "ORDER_ID", 801) != null);
    }

    @Test
    public void detailConfirmsReceipt() {
        String img = "https://127.0.0.1:1/goods/19.png";
        ((Map<String, Object>) ((List<?>) row("orders", "ORDER_ID", 807).get("GOODSLIST")).get(0)).put("IMG", img);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MineOrderDetailAct.class).putExtra("orderId", 807);
        MineOrderDetailAct act = Robolectric.buildActivity(MineOrderDetailAct.class, i).setup().get();
        TextView status = (TextView) act.findViewById(R.id.mine_order_detail_status);
        // Waits until the detail has loaded before reading the goods list.
        waitFor(() -> "待收货".equals(status.getText().toString()));
        // an absolute https goods image is loaded as it is
        ListView goods = (ListView) act.findViewById(R.id.mine_order_detail_goods_list);
        assertEquals(img, goods.getAdapter().getView(0, null, goods).findViewById(R.id.mine_order_detail_goods_item_img).getTag(R.id.lib_image_url));
        assertEquals("ZT4000000807", ((TextView) act.findViewById(R.id.mine_order_detail_shipping_number)).getText().toString());
        // Confirming receipt here finishes the screen, and the status is then asserted without
        // waiting.
        act.findViewById(R.id.order_detail_recevier).performClick();
        clickInDialog(R.id.my_dialog_right);
        waitFor(act::isFinishing);
        assertEquals(3, ((Number) row("orders", "ORDER_ID", 807).get("USER_ORDER_STATUS")).intValue());
    }

    @Test
    public void pullUpAddsTheNextPageToTheSameCarGroup() {
        synchronized (server.store) {
            // Twelve orders share one car name, and the final check needs all twelve in a single
            // group after the pull-up.
            for (int n = 0; n < 12; n++) {
                server.store.table("orders").add(Store.row("ORDER_ID", server.store.nextId(), "ORDER_SN", "P" + n, "uid", "1002",
                        "BUSS_TYPE", "shop", "USER_ORDER_STATUS", 5, "CAR_NAME", "分页车", "ADD_TIME", 1700000000L));
            }
        }
        // Switches to user 1002, replacing the sign-in done before each test.
        login("13800000002", "654321");
        MineOrderAct act = orders("", 0);
        OrderTypeListView list = (OrderTypeListView) act.findViewById(R.id.mine_order_list);
        ExpandableListAdapter a = list.getRefreshableView().getExpandableListAdapter();
        waitFor(() -> a.getGroupCount() > 0);
        ExpandableListView lv = list.getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        // Scrolls to the last row and waits until the list cannot move further down, so the drag
        // counts as a pull from the bottom.
        waitFor(() -> !lv.canScrollVertically(1));
        // Down at y=1000 and up at y=0 make a 1000-pixel upward drag.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> {
            int groups = 0, rows = 0;
            for (int g = 0; g < a.getGroupCount(); g++) {
                if ("分页车".equals(((JSONObject) a.getGroup(g)).getString("carName"))) {
                    groups++;
                    rows += a.getChildrenCount(g);
                }
            }
            // Exactly one group with twelve rows means the next page merged into the existing car
            // group instead of adding a second one.
            return groups == 1 && rows == 12;
        });
    }
}
