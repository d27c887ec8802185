/*
 * Tests the station tab of the home screen against the list it loads asynchronously. Two
 * package-level helpers, rows and ofType, read the data list behind a StationListView and check a
 * row's TYPES array; StationPickTest reuses them. The tests keep the list from rows and poll it
 * with waitFor while pages load, filters apply or a city is chosen. They cover filtering by type
 * and city and opening a detail, loading a further page with a pull-up gesture, and recovering
 * from a failed load through the retry panel.
 */
package com.telbelio.app.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.station.activity.StationDetailAct;
import com.telbelio.app.module.station.view.StationListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class StationTabTest extends AppTest {

    /**
     * Index 3 opens HomeAct on the station tab.
     */
    private HomeAct openTab() {
        return Robolectric.buildActivity(HomeAct.class, new Intent().putExtra("index", 3)).setup().get();
    }

    /**
     * Callers keep the returned list and poll it in waitFor, so the tests rely on it reflecting
     * loads that finish later.
     */
    static List<JSONObject> rows(View root, int listId) {
        return ((StationListView) root.findViewById(listId)).getDatas();
    }

    /**
     * contains compares with the boxed Integer, so TYPES must hold numbers, not strings, for a row
     * to match.
     */
    static boolean ofType(JSONObject row, int type) {
        return row.getJSONArray("TYPES").contains(type);
    }

    @Test
    public void listsByTypeAndCityAndOpensDetail() {
        HomeAct act = openTab();
        List<JSONObject> rows = rows(act.getWindow().getDecorView(), R.id.station_home_list_view);
        waitFor(() -> rows.size() == 10);
        // The first page holds only type 1 stations.
        for (JSONObject r : rows) assertTrue(ofType(r, 1));

        act.findViewById(R.id.clean_station_list_button).performClick();
        // The clean button switches to type 2 stations; checking both the first and the last row
        // keeps the old type 1 page from passing for the new one.
        waitFor(() -> rows.size() == 5 && ofType(rows.get(0), 2) && ofType(rows.get(4), 2));

        // the city picker lists the cities with wash stations; picking 武汉 reloads the list
        act.findViewById(R.id.station_actionbar_left_city).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView cities = (ListView) popup.getContentView();
        waitFor(() -> cities.getAdapter() != null && cities.getCount() == 2);
        // Picking row 1 of the two cities leaves a single station in the list.
        cities.performItemClick(null, 1, 1);
        waitFor(() -> rows.size() == 1);
        assertEquals("武昌洗车", rows.get(0).getString("LABEL_CN"));

        ListView list = ((MyPullToRefreshListView) act.findViewById(R.id.station_list_view)).getRefreshableView();
        // Position 0 is the single remaining row; its cuid must be passed on along with type 2,
        // the filter chosen above.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(StationDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("22", detail.getStringExtra("cuid"));
        assertEquals(2, detail.getIntExtra("type", 0));
    }

    @Test
    public void pullUpLoadsTheNextPage() {
        HomeAct act = openTab();
        List<JSONObject> rows = rows(act.getWindow().getDecorView(), R.id.station_home_list_view);
        waitFor(() -> rows.size() == 10);
        MyPullToRefreshListView pull = (MyPullToRefreshListView) act.findViewById(R.id.station_list_view);
        // Selects the tenth and last row and lets the main looper settle, so the list sits at its
        // end before the gesture.
        pull.getRefreshableView().setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 800 followed 100 ms later by an up at y 100 is an upward drag of 700 pixels;
        // the list growing from 10 to 13 rows shows that a further page of 3 was loaded.
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 800, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 100, 0));
        waitFor(() -> rows.size() == 13);
    }

    @Test
    public void retriesWhenTheNetworkIsBack() {
        // no network: the request fails and the retry panel stays
        String ctx = SpUtils.getString(RuntimeEnvironment.getApplication(), "ENV_APPCTX");
        // Points the server address at port 1 on localhost so that the load fails; the original in
        // ctx is put back before the retry.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "ENV_APPCTX", "http://127.0.0.1:1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline; online keeps the original info so
        // it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeAct act = openTab();
        View panel = act.findViewById(R.id.NotNetworkWifiRefreshView);
        List<JSONObject> rows = rows(act.getWindow().getDecorView(), R.id.station_home_list_view);
        // The failed load shows a toast; once one appears, the panel and the empty list are
        // checked.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(rows.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        SpUtils.putString(RuntimeEnvironment.getApplication(), "ENV_APPCTX", ctx);
        // With the network and the address restored first, the retry must load the first page of
        // 10 rows and hide the panel.
        act.findViewById(R.id.not_network_refresh_btn).performClick();
        waitFor(() -> rows.size() == 10);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
