/*
 * Tests the stop-driving refund feature. The home screen shows the days and income of granted
 * refunds and opens each menu's screen. The instruction screen leads on to the refund list. The
 * refund list loads after a login round trip and reloads on a pull. The request form refuses an
 * incomplete or repeated date range. The fake backend store is used directly: a paid order is
 * added for the refresh, and refund rows are read back.
 */
package com.telbelio.app.ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.telbelio.app.R;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.insurance.InsInquireIndexAct;
import com.telbelio.app.module.insurance.surrender.InsSurrenderIndexAct;
import com.telbelio.app.module.insurance.surrender.InsSurrenderInstructionAct;
import com.telbelio.app.module.insurance.surrender.InsSurrenderReqAct;
import com.telbelio.app.module.insurance.surrender.view.InsSurrenderListView;
import com.telbelio.app.module.trafficviolation.activity.QueryTraAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Store;

public class SurrenderTest extends InsCase {

    @Test
    public void homeShowsIncomeOfGrantedRefundsAndItsMenuOpensTheScreens() {
        login("13800000001", "123456");
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        // Both figures come from the seeded refunds once the home request returns, so the test
        // waits for the day count before checking the income.
        waitFor(() -> "15".equals(text(home.getWindow().getDecorView(), R.id.surrender_day_tv)));
        assertEquals("150", text(home.getWindow().getDecorView(), R.id.surrender_income_tv));
        int[] menus = {R.id.to_buyins_menu_rl, R.id.to_surrender_menu_rl, R.id.query_travio_menu_rl};
        waitFor(() -> home.findViewById(R.id.to_buyins_menu_rl) != null);
        Class<?>[] screens = {InsInquireIndexAct.class, InsSurrenderIndexAct.class, QueryTraAct.class};
        // menus[i] must start screens[i]. Each launch is taken off the application's queue, so the
        // next click is checked on its own.
        for (int i = 0; i < menus.length; i++) {
            home.findViewById(menus[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void instructionLeadsToTheRefundList() {
        InsSurrenderInstructionAct act = Robolectric.buildActivity(InsSurrenderInstructionAct.class).setup().get();
        act.findViewById(R.id.ins_surrender_instruction_img).performClick();
        started(act, InsSurrenderIndexAct.class);
        // The instruction screen finishes itself after starting the list.
        assertTrue(act.isFinishing());
    }

    @Test
    public void listLoadsAfterLoginAndRefreshesOnPull() {
        InsSurrenderIndexAct act = Robolectric.buildActivity(InsSurrenderIndexAct.class).setup().get();
        // Without a session, the list screen asks for login with RESULT_INS_SURRENDER_LOGIN.
        // RESULT_OK after login makes it load.
        IntentForResult toLogin = startedForResult(act, LoginAct.class, InsSurrenderIndexAct.RESULT_INS_SURRENDER_LOGIN);
        login("13800000001", "123456");
        shadowOf(act).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        InsSurrenderListView list = (InsSurrenderListView) act.findViewById(R.id.ins_surrender_list);
        ListView rows = list.getRefreshableView();
        // Only the first user's seeded paid order is listed at first.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("粤S12345", text(rows.getAdapter().getView(0, null, rows), R.id.ins_surrender_list_item_carNo));

        // A second paid car insurance order of the same user is added under the store's lock. It
        // shows only after a refresh.
        Map<String, Object> paid = Store.row("ORDER_ID", server.store.nextId(), "uid", "1001", "BUSS_TYPE", "car_insurance",
                "ORDER_TYPE", "1", "ISPAY", true, "CAR_NO", "粤S54321", "MONEY_PAID", 3000.0);
        synchronized (server.store) {
            server.store.table("orders").add(paid);
        }
        // Moving from y 800 up to 0 is a push, not a pull, so no refresh starts.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(list.isRefreshing());
        // Moving from y 0 down to 800 pulls the list, and the reload must then list the added
        // order as well.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 800, 0));
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // The added order is removed again, so the store is back to its seeded orders.
        synchronized (server.store) {
            server.store.table("orders").remove(paid);
        }
        rows.getAdapter().getView(0, null, rows).performClick();
        // Row 0 is still seeded order 901, and tapping it passes its id to the request screen.
        assertEquals("901", started(act, InsSurrenderReqAct.class).getStringExtra("orderId"));
    }

    @Test
    public void requestForADateRangeOnceOnly() {
        login("13800000001", "123456");
        InsSurrenderReqAct act = Robolectric.buildActivity(InsSurrenderReqAct.class,
                new Intent().putExtra("orderId", "901")).setup().get();
        // Neither date is set yet, so the request is refused.
        act.findViewById(R.id.surrender_jumpBtn).performClick();
        assertEquals("请完善当前页面所有信息!", ShadowToast.getTextOfLatestToast());
        // Each date picker is confirmed unchanged, so both the start and the end are today.
        for (int id : new int[]{R.id.surrender_startdate_value, R.id.surrender_enddate_value}) {
            act.findViewById(id).performClick();
            popup().findViewById(R.id.ins_date_ok).performClick();
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        act.findViewById(R.id.surrender_jumpBtn).performClick();
        // The request creates an insRefunds row for today's start date with status pending.
        waitFor(() -> row("insRefunds", "START_DATE", today) != null);
        assertEquals("pending", row("insRefunds", "START_DATE", today).get("STATUS"));
        waitFor(() -> popup().findViewById(R.id.my_dialog_centre) != null);
        assertEquals("申请退保成功，申核成功后会打入你的个人账户！", text(popup(), R.id.my_dialog_body));

        popup().findViewById(R.id.my_dialog_centre).performClick();
        started(act, HomeAct.class);
        // Asking again for the same range is refused in a dialog instead of creating a second row.
        act.findViewById(R.id.surrender_jumpBtn).performClick();
        waitFor(() -> "该时段已申请过停驾退保".equals(text(popup(), R.id.my_dialog_body)));
    }
}
