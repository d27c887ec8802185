/*
 * Tests the traffic violation query form. Before each test, openForm builds QueryTraAct and waits
 * for its default city, province, vehicle type and plate prefix to load. screen keeps the
 * controller so that tests can drive the lifecycle, and act holds the activity. The tests cover
 * the engine-number check and the result page, a reply that arrives after the screen is destroyed,
 * recreation without duplicated pages, and a city that asks for the carcode field instead.
 */
package com.telbelio.app.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.module.trafficviolation.activity.QueryTraAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TrafficTest extends AppTest {
    /**
     * Controller of the form under test, used for pause, stop, destroy and recreate.
     */
    private ActivityController<QueryTraAct> screen;
    private QueryTraAct act;

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private void type(int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /** The form, with Dongguan (粤S, engine number's last 6) chosen by default for 广东. */
    @Before
    public void openForm() {
        // ButterKnife's click debounce is re-enabled through the looper, which a former test may have left.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // screen keeps the controller and act holds the activity it built.
        act = (screen = Robolectric.buildActivity(QueryTraAct.class).setup()).get();
        // The city label fills asynchronously, so waiting for it gates the default checks below;
        // for this default city the carcode row is hidden.
        waitFor(() -> "东莞".equals(text(R.id.query_tra_select_city_tv)));
        assertEquals("广东", text(R.id.query_tra_select_pro_tv));
        assertEquals("小型车", text(R.id.query_tra_select_cartype_tv));
        assertEquals("粤S", text(R.id.query_tra_carnum1_tv));
        assertEquals(View.GONE, act.findViewById(R.id.query_tra_carcode_ll).getVisibility());
    }

    @Test
    public void aMissingEngineNumberIsRefusedThenTheViolationsAreListed() {
        // onKeyDown returns false for volume up, so the form leaves that key to the system.
        assertFalse(act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        type(R.id.query_tra_carnum_et, "12345");
        act.findViewById(R.id.query_tra_query_btn).performClick();
        // Only the plate is filled, so the query is refused with a toast about the engine number's
        // last 6 characters.
        assertEquals("请填写发动机号后6位", ShadowToast.getTextOfLatestToast());
        // Draining the main looper lets the click debounce re-enable, as the openForm comment
        // describes, so the second click is not swallowed.
        shadowOf(Looper.getMainLooper()).idle();

        type(R.id.query_tra_carengine_et, "234567");
        act.findViewById(R.id.query_tra_query_btn).performClick();
        ListView list = (ListView) act.findViewById(R.id.common_list);
        // The adapter is expected to hold 3 entries, while the summary fields total, degree and
        // count must read 2, 9 and 350.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("2", text(R.id.query_tra_result_total_tv));
        assertEquals("9", text(R.id.query_tra_result_degree_tv));
        assertEquals("350", text(R.id.query_tra_result_count_tv));
        // Row 1 is built from the adapter to check its month, fine and remark text.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("三月", ((TextView) row.findViewById(R.id.query_tra_item_month)).getText().toString());
        assertEquals("罚款:￥200", ((TextView) row.findViewById(R.id.query_tra_item_count_tv)).getText().toString());
        assertEquals("备注:电子警察;可在线处理", ((TextView) row.findViewById(R.id.query_tra_item_remark)).getText().toString());

        // Back returns from the results to the form, where the query button is visible again.
        act.findViewById(R.id.back_iv).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.query_tra_query_btn).getVisibility());
    }

    @Test
    public void aReplyAfterTheScreenClosedIsDropped() {
        type(R.id.query_tra_carnum_et, "12345");
        type(R.id.query_tra_carengine_et, "234567");
        synchronized (server.store) { // holds the reply back until the screen is gone
            act.findViewById(R.id.query_tra_query_btn).performClick();
            // Destroying inside the lock means the activity is gone before the server can send its
            // reply.
            screen.pause().stop().destroy();
        }
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        // The test treats the last child of the content frame as the loading mask; it must end up
        // hidden even though the reply arrived after destroy.
        View mask = content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> mask.getVisibility() == View.GONE);
    }

    @Test
    public void aRecreatedFormHasItsTwoPagesOnce() {
        // Recreating must not add the form's pages again, so the container holds exactly 2
        // children.
        ViewGroup pages = (ViewGroup) screen.recreate().get().findViewById(R.id.container);
        assertEquals(2, pages.getChildCount());
    }

    @Test
    public void anotherCityAsksForTheFrameNumberAndACleanPlateHasNoRecords() {
        act.findViewById(R.id.query_tra_select_city_ll).performClick();
        ListView cities = (ListView) act.getWindow().getDecorView().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        // Clicks row 1 of the dialog's city list with its built view; the looper idle lets the
        // selection's updates run.
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州", text(R.id.query_tra_select_city_tv));
        assertEquals("粤A", text(R.id.query_tra_carnum1_tv));
        // For this city the carcode row is shown, and the query below fills it instead of the
        // engine number.
        assertEquals(View.VISIBLE, act.findViewById(R.id.query_tra_carcode_ll).getVisibility());

        type(R.id.query_tra_carnum_et, "99999");
        type(R.id.query_tra_carcode_et, "123456");
        act.findViewById(R.id.query_tra_query_btn).performClick();
        // Plate 99999 has no records, so the outcome is a toast rather than a list.
        waitFor(() -> "未查询到违章记录。".equals(ShadowToast.getTextOfLatestToast()));
    }
}
