/*
 * Tests picking a self-help station for the shop flow, from the list and from the map. Both paths
 * end in select, which builds the station detail from the captured for-result intent, presses its
 * select button and returns the detail's result intent. The test then hands that result back with
 * receiveResult to the screen that asked. Each level is expected to finish with result code 12 and
 * pass the station JSON up. The map path first narrows the list by city, so that the map shows a
 * single marker.
 */
package com.telbelio.app.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.activity.GisAct;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationAct;
import com.telbelio.app.module.shop.activity.ShopSelfHelpStationDetailAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class StationPickTest extends AppTest {

    /** Selects the station in the detail screen the request opened; its result. */
    private Intent select(IntentForResult req) {
        // The list and the map both open the detail with request code 12, so one helper serves
        // both paths.
        assertEquals(ShopSelfHelpStationDetailAct.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(12, req.requestCode);
        ShopSelfHelpStationDetailAct detail = Robolectric.buildActivity(ShopSelfHelpStationDetailAct.class, req.intent).setup().get();
        View bar = detail.findViewById(R.id.shop_selfhelp_station_bbar);
        // The select button is only clicked once the bottom bar is visible, which ties the click
        // to the loaded station.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.shop_selfhelp_station_select).performClick();
        // Selecting must both finish the detail and set result code 12, the same number used as
        // the request code.
        assertTrue(detail.isFinishing());
        assertEquals(12, shadowOf(detail).getResultCode());
        return shadowOf(detail).getResultIntent();
    }

    /**
     * The station extra is a JSON string; its SERVICE_ID is compared with the list row's CUID or a
     * fixed id.
     */
    private static String stationId(Intent result) {
        return JSONObject.parseObject(result.getStringExtra("station")).getString("SERVICE_ID");
    }

    @Test
    public void selfHelpPickReturnsTheChosenStation() {
        ShopSelfHelpStationAct pick = Robolectric.buildActivity(ShopSelfHelpStationAct.class).setup().get();
        // In this picker the btn_layout bar starts hidden.
        assertEquals(View.GONE, pick.findViewById(R.id.btn_layout).getVisibility());
        List<JSONObject> rows = StationTabTest.rows(pick.getWindow().getDecorView(), R.id.station_home_list_view);
        waitFor(() -> rows.size() == 10);
        ((MyPullToRefreshListView) pick.findViewById(R.id.station_list_view)).getRefreshableView().performItemClick(null, 1, 1);
        // The item click at position 1 must have started the detail for result; its data extra
        // carries the row as JSON, whose labelCn must equal row 1's LABEL_CN.
        IntentForResult req = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(rows.get(1).getString("LABEL_CN"), JSONObject.parseObject(req.intent.getStringExtra("data")).getString("labelCn"));

        Intent result = select(req);
        assertEquals(rows.get(1).getString("CUID"), stationId(result));
        // Delivers the detail's result as if the detail returned with code 12; the picker must
        // then finish and forward the same station string.
        shadowOf(pick).receiveResult(req.intent, 12, result);
        assertTrue(pick.isFinishing());
        assertEquals(12, shadowOf(pick).getResultCode());
        assertEquals(result.getStringExtra("station"), shadowOf(pick).getResultIntent().getStringExtra("station"));
    }

    @Test
    public void mapPickInTheChosenCityReturnsItsStation() {
        ShopSelfHelpStationAct pick = Robolectric.buildActivity(ShopSelfHelpStationAct.class).setup().get();
        List<JSONObject> rows = StationTabTest.rows(pick.getWindow().getDecorView(), R.id.station_home_list_view);
        waitFor(() -> rows.size() == 10);
        pick.findViewById(R.id.station_actionbar_left_city).performClick();
        // The city picker is a popup whose content view is the city list; row 1 is the city that
        // leaves one station.
        ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> cities.getAdapter() != null && cities.getCount() == 2);
        cities.performItemClick(null, 1, 1);
        waitFor(() -> rows.size() == 1);

        pick.findViewById(R.id.station_actionbar_map).performClick();
        IntentForResult open = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(GisAct.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(12, open.requestCode);
        GisAct gis = Robolectric.buildActivity(GisAct.class, open.intent).setup().get();
        ViewGroup map = (ViewGroup) gis.findViewById(R.id.station_map);
        // The map fills in asynchronously; with the list narrowed to one city, exactly one marker
        // child is expected.
        waitFor(() -> map.getChildCount() == 1);
        TextView marker = (TextView) map.getChildAt(0);
        assertEquals("江汉汽修", marker.getText().toString());
        // Clicking the marker fills the address panel, and the detail button then opens the
        // station detail for result.
        marker.performClick();
        assertEquals("武汉市江汉路21号", ((TextView) gis.findViewById(R.id.station_map_address)).getText().toString());
        gis.findViewById(R.id.station_map_detail).performClick();

        IntentForResult detail = shadowOf(gis).getNextStartedActivityForResult();
        Intent result = select(detail);
        assertEquals("21", stationId(result));
        shadowOf(gis).receiveResult(detail.intent, 12, result);
        assertTrue(gis.isFinishing());
        // Two hops: the GIS screen takes the detail's result and finishes, then its own result
        // intent goes to the picker as the reply to the map request.
        shadowOf(pick).receiveResult(open.intent, 12, shadowOf(gis).getResultIntent());
        assertEquals("21", stationId(shadowOf(pick).getResultIntent()));
    }
}
