/*
 * Tests that a logged-in user's order detail screen leads to the station side of the same order.
 * It opens MineOrderDetailAct for order 803, waits for the station info row to appear, clicks it,
 * and checks that the started intent targets StationOrderDetailAct. It then builds that activity
 * from the captured intent and checks the station name, code, cost and first service price once
 * the name has loaded.
 */
package com.telbelio.app.station;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.module.mine.activity.MineOrderDetailAct;
import com.telbelio.app.module.station.activity.StationOrderDetailAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StationOrderTest extends AppTest {

    /**
     * Reads the text of a view in act as a String; the cast requires the id to belong to a
     * TextView.
     */
    private static String text(StationOrderDetailAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void orderDetailOpensItsStationSide() {
        Application app = RuntimeEnvironment.getApplication();
        login("13800000001", "123456");
        Intent i = new Intent(app, MineOrderDetailAct.class).putExtra("orderId", 803);
        MineOrderDetailAct detail = Robolectric.buildActivity(MineOrderDetailAct.class, i).setup().get();
        View station = detail.findViewById(R.id.mine_order_detail_service_info);
        waitFor(() -> station.getVisibility() == View.VISIBLE);
        // Clears earlier started intents so that getNextStartedActivity below returns the one this
        // click causes, not one queued while the detail screen loaded.
        shadowOf(app).clearNextStartedActivities();
        station.performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StationOrderDetailAct.class.getName(), next.getComponent().getClassName());
        StationOrderDetailAct act = Robolectric.buildActivity(StationOrderDetailAct.class, next).setup().get();
        // Only the name is waited for, so the code, cost and list below must already be filled by
        // the same load that set the name.
        waitFor(() -> "金水汽修".equals(text(act, R.id.station_order_name)));
        assertEquals("358201", text(act, R.id.station_order_code));
        assertEquals("￥30.00", text(act, R.id.station_order_cost));
        ListView items = (ListView) act.findViewById(R.id.station_order_items);
        // Builds row 0 directly from the adapter, without layout, to read the price it binds.
        View service = items.getAdapter().getView(0, null, items);
        assertEquals("￥30.00", ((TextView) service.findViewById(R.id.station_service_item_price)).getText().toString());
    }
}
