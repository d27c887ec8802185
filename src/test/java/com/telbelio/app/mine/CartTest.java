/*
 * Tests the cart screen. Setup seeds three lines for user 1002 (two for car 201 and one for car
 * 301), logs in, opens MineCartAct and waits until the grouped adapter has entries. Each adapter
 * item is a CartItem grouped by its car's cuid. Tests locate a group's view by that cuid, click
 * inside it, and then check store rows or the next started activity.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.mine.activity.MineCartAct;
import com.telbelio.app.module.mine.pojo.CartItem;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

import java.util.List;
import java.util.Map;

public class CartTest extends MineTest {
    private MineCartAct act;
    /**
     * Captured once in setup. Its data changes as requests complete, so group() rebuilds views
     * from it.
     */
    private ListAdapter groups;
    /**
     * REC_ID of the line for car 301, kept so its SERVICE_ID can be looked up afterwards.
     */
    private long station301;

    /** A cart line of the second seeded user (uid 1002). */
    private static long line(long carId, long goodsId, double price) {
        // Uses the same store lock as row().
        synchronized (server.store) {
            long id = server.store.nextId();
            // SERVICE_ID starts at 0, so choosing station 7 shows up as a change in the store.
            server.store.table("cart").add(Store.row("REC_ID", id, "uid", "1002", "CAR_ID", carId, "GOODS_ID", goodsId,
                    "GOODS_NAME", "商品" + goodsId, "GOODS_PRICE", price, "GOODS_NUMBER", 1L, "IMG", "", "SERVICE_ID", 0L));
            return id;
        }
    }

    @Before
    public void openCart() {
        line(201, 11, 199.0);
        line(201, 16, 45.0);
        station301 = line(301, 14, 260.0);
        login("13800000002", "654321");
        act = Robolectric.buildActivity(MineCartAct.class).setup().get();
        groups = ((ListView) act.findViewById(R.id.mine_cart_list)).getAdapter();
        waitFor(() -> groups.getCount() > 0);
    }

    /** The view of the cart group of the car model. */
    private View group(String carId) {
        // Builds a fresh view on each call, so it reflects the current data. It returns null when
        // no group has that cuid, and callers dereference the result directly.
        for (int i = 0; i < groups.getCount(); i++) {
            if (carId.equals(((CartItem) groups.getItem(i)).getCar().getCuid())) return groups.getView(i, null, null);
        }
        return null;
    }

    @Test
    public void deleteALine() {
        LinearLayout goods = (LinearLayout) group("201").findViewById(R.id.mine_cart_item_goods);
        // The line count is taken before deleting, and the last line's delete button is the one
        // clicked.
        int lines = goods.getChildCount();
        goods.getChildAt(lines - 1).findViewById(R.id.mine_cart_goods_delete).performClick();
        // Calls group() again because the earlier view is a detached snapshot that does not
        // refresh.
        waitFor(() -> ((LinearLayout) group("201").findViewById(R.id.mine_cart_item_goods)).getChildCount() == lines - 1);
    }

    @Test
    public void stationChosenPerGroupIsSaved() {
        // The station selector of group 301 opens ShopSelfHelpStationAct for result.
        group("301").findViewById(R.id.station_selector_station).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ShopSelfHelpStationAct.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(HomeAct.CODE_CART_CHANGE_STATION, pick.requestCode);
        JSONObject station = new JSONObject();
        station.put("SERVICE_ID", 7);
        station.put("SERVICE_NAME", "测试服务站");
        // The station is returned as a JSON string extra, and the test waits until the store line
        // for car 301 holds SERVICE_ID 7.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("station", station.toJSONString()));
        waitFor(() -> ((Number) row("cart", "REC_ID", station301).get("SERVICE_ID")).intValue() == 7);
    }

    @Test
    public void checkoutMakesAnOrderFormOfTheCheckedGroup() {
        // Only group 201 is checked, so the draft order's CART_IDS must all belong to car 201 and
        // leave out the 301 line.
        group("201").findViewById(R.id.mine_cart_item_check).performClick();
        act.findViewById(R.id.mine_cart_submit).performClick();
        // Peeks first because the form is started only after the submit request completes, and
        // peeking leaves the entry in place for the next read.
        waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult form = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ShopOrderFormAct.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(ShopOrderFormAct.REQUEST_CODE, form.requestCode);
        String orderId = JSONObject.parseObject(form.intent.getStringExtra("data")).getString("orderId");
        Map<String, Object> draft = row("orders", "ORDER_ID", orderId);
        List<?> cartIds = (List<?>) draft.get("CART_IDS");
        assertTrue(cartIds.size() > 0);
        for (Object id : cartIds) assertEquals(201L, ((Number) row("cart", "REC_ID", id).get("CAR_ID")).longValue());
    }

    @Test
    public void onlyBackClosesTheCart() {
        // A volume key must leave the screen open, while back must finish it.
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(act.isFinishing());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
    }
}
