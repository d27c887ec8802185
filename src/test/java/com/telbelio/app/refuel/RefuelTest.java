package com.telbelio.app.refuel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.torefuel.activity.ToRefuelAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Helpers of the refuel and fuel-card tests: a user in Zhengzhou, near the Jinshui Road station (CUID 40001). */
abstract class RefuelTest extends AppTest {
    static final String JINSHUI = "中石化金水路加油站";
    static final String SHELL = "壳牌农业路加油站";
    ToRefuelAct act;
    ActivityController<ToRefuelAct> controller;

    /** Opens the refuelling screen as the home menu does, with an empty Bundle, and waits for the stations. */
    ToRefuelAct openRefuel() {
        LocationInfo here = new LocationInfo();
        here.setCityName("郑州市");
        here.setLatitude(34.75);
        here.setLongitude(113.68);
        MainApp.getLocationMgr().setLocationInfo(here);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToRefuelAct.class).putExtras(new Bundle());
        controller = Robolectric.buildActivity(ToRefuelAct.class, intent).setup();
        act = controller.get();
        waitFor(() -> stations().getCount() > 0);
        return act;
    }

    ListView list() {
        return ((MyPullToRefreshListView) act.findViewById(R.id.station_list_view)).getRefreshableView();
    }

    ListAdapter stations() {
        return list().getAdapter();
    }

    int indexOf(String name) {
        for (int i = 0; i < stations().getCount(); i++) {
            if (name.equals(((JSONObject) stations().getItem(i)).getString("LABEL_CN"))) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps the station's "立即加油" button. */
    void refuelAt(String name) {
        int i = indexOf(name);
        stations().getView(i, null, list()).findViewById(R.id.go_to_refuel_btn).performClick();
        waitFor(() -> true);
    }

    /** Logs in, opens the screen and the order form of the Jinshui Road station. */
    void openForm() {
        login("13800000003", "123456");
        openRefuel();
        refuelAt(JINSHUI);
    }

    /** Fills 100 yuan of 90 petrol (90.00 to pay once the prices are in), orders and waits for the confirm page. */
    Map<String, Object> toConfirm() {
        openForm();
        click(page(1), R.id.to_rufuel_price_onehundred_rb);
        waitFor(() -> text(page(1), R.id.gas_discount_price_tv).equals("￥90.00"));
        click(page(1), R.id.orderbuy_buy_btn);
        waitFor(() -> text(page(2), R.id.to_refuel_order_amount).length() > 0);
        return order(act.getParams("orderId"));
    }

    /** Page n of the refuelling screen: 0 home, 1 form, 2 confirm, 3 and 4 the brand tabs. */
    View page(int n) {
        return ((ViewGroup) act.findViewById(R.id.container)).getChildAt(n);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitFor(() -> true);
    }

    static Map<String, Object> order(String id) {
        synchronized (server.store) {
            for (Map<String, Object> o : server.store.table("orders")) if (String.valueOf(o.get("ORDER_ID")).equals(id)) return o;
        }
        throw new AssertionError("no order " + id);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for the dialog shown last to show this text. */
    static void waitForDialog(String text) {
        waitFor(() -> popup() != null && find(popup().getContentView(), text) != null);
    }

    /** Clicks the view showing this text in the dialog shown last. */
    static void clickInDialog(String text) {
        waitForDialog(text);
        find(popup().getContentView(), text).performClick();
        waitFor(() -> true);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Runs the main looper for this long, so that replies of requests still under way arrive. */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
