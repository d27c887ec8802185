/*
 * Exercises the car screens against the in-process backend store. Each test seeds rows into the
 * "cars" table for user 1002, drives MineCarAct or CarSelectAct through Robolectric, and polls the
 * store and the views with waitFor until the asynchronous requests settle. State is shared through
 * the static server store, locked by synchronizing on it, and through MainApp's car manager, which
 * holds the current car. brandListWithOneBrandShowsItsLetter trims the model table, so it resets
 * the server in finally for the tests that follow.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.widget.list.PinySimpleData;
import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.mine.activity.MineCarAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import backend.Store;

public class CarTest extends MineTest {
    /**
     * The same map objects sit in the store's table, so a test can read server-side changes such
     * as IS_DEFAULT straight from these fields.
     */
    private Map<String, Object> first, second;

    /** A car of the second seeded user (uid 1002), as a fixture. */
    private static Map<String, Object> car(long carId, String name, int km) {
        // Takes the same lock that row() and the other seeding code take, so the table is not read
        // while a row is added.
        synchronized (server.store) {
            // CUID comes from nextId, so every fixture gets a distinct id. CAR_ID is the model id
            // that CarInfo.getCuid later reports, and IS_DEFAULT starts false so a test can watch
            // it flip.
            Map<String, Object> c = Store.row("CUID", String.valueOf(server.store.nextId()), "uid", "1002", "CAR_ID", carId,
                    "BRAND_NAME", "本田", "TYPE_NAME", name, "CAR_NAME", name, "IMG", "", "CURR_KM", km, "DAY_KM", 30,
                    "PURCHASE_DATE", "20150101", "IS_DEFAULT", false);
            // Inserting at index 0 puts the newest row first in the table.
            server.store.table("cars").add(0, c);
            return c;
        }
    }

    @Before
    public void fixtures() {
        // The insertion order matters: second goes in first, so first ends up ahead of it in the
        // table.
        second = car(202, "思域", 12000);
        first = car(201, "雅阁", 30000);
    }

    /**
     * Signs in as user 1002, who owns the fixtures. It waits for at least two rows because the
     * list may also hold cars that were seeded elsewhere.
     */
    private ListView openCars() {
        login("13800000002", "654321");
        MineCarAct act = Robolectric.buildActivity(MineCarAct.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.mine_car_list);
        waitFor(() -> list.getAdapter().getCount() >= 2);
        return list;
    }

    /**
     * Matches rows by CUID rather than by index, because the order comes from the server. It
     * returns -1 when the car is absent, which deleteACar uses to detect the removal.
     */
    private static int position(ListView list, Map<String, Object> car) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (car.get("CUID").equals(((JSONObject) list.getAdapter().getItem(i)).getString("CUID"))) return i;
        }
        return -1;
    }

    @Test
    public void setDefaultKeepsIdAndMileage() {
        CarInfo current = new CarInfo();
        current.setId((String) first.get("CUID"));
        // getCuid holds the model id (addACarByBrandThenModel expects "202"), so "201" is first's
        // CAR_ID.
        current.setCuid("201");
        MainApp.getCarMgr().setCarInfo(current);
        ListView list = openCars();
        int i = position(list, second);
        // performItemClick needs a row view, so one is built from the adapter, with i used as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The item click opens a popup, and clickInDialog taps the view inside the latest one.
        clickInDialog(R.id.default_car_view);
        waitFor(() -> Boolean.TRUE.equals(second.get("IS_DEFAULT")));
        waitFor(() -> second.get("CUID").equals(MainApp.getCarMgr().getCarInfo().getId()));
        assertEquals(12000, MainApp.getCarMgr().getCarInfo().getAllKm());
        assertEquals(false, first.get("IS_DEFAULT"));
    }

    @Test
    public void deleteACar() {
        ListView list = openCars();
        int i = position(list, first);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        clickInDialog(R.id.delete_car_view);
        // Waits first for the row to leave the store, then for the list to refresh without first
        // while still showing second.
        waitFor(() -> row("cars", "CUID", first.get("CUID")) == null);
        waitFor(() -> position(list, first) < 0 && position(list, second) >= 0);
    }

    /** Picks 本田 and its second model (思域, CAR_ID 202) in the car picker. */
    private static void pickHondaCivic(CarSelectAct act) {
        // The seeded carModels table is expected to yield exactly three brands.
        ListView brands = (ListView) act.findViewById(R.id.car_select_brand_list);
        waitFor(() -> brands.getAdapter().getCount() == 3);
        int honda = -1;
        // Searches for the brand by text because the list is sorted by sort letter, not by
        // insertion.
        for (int i = 0; i < 3; i++) if ("本田".equals(((PinySimpleData) brands.getAdapter().getItem(i)).getText())) honda = i;
        assertEquals("B", ((PinySimpleData) brands.getAdapter().getItem(honda)).getSortLetters());
        brands.performItemClick(brands.getAdapter().getView(honda, null, brands), honda, honda);
        ListView models = (ListView) act.findViewById(R.id.car_select_model_list);
        // The model adapter can still be null until a brand is chosen. Index 1 is the second
        // model, 思域.
        waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() == 2);
        models.performItemClick(models.getAdapter().getView(1, null, models), 1, 1);
        waitFor(act::isFinishing);
        // The picker finishes itself and sets this result code, which the car list later receives.
        assertEquals(20000, shadowOf(act).getResultCode());
    }

    @Test
    public void addACarByBrandThenModel() {
        CarSelectAct act = Robolectric.buildActivity(CarSelectAct.class).setup().get();
        pickHondaCivic(act);
        CarInfo car = MainApp.getCarMgr().getCarInfo();
        assertEquals("202", car.getCuid());
        Map<String, Object> saved = row("cars", "CUID", car.getId());
        assertEquals(true, saved.get("IS_DEFAULT"));
        assertEquals("思域", saved.get("TYPE_NAME"));
    }

    @Test
    public void changeTheOnlyCarOfAGuest() {
        Map<String, Object> only = car(301, "帕萨特", 5000);
        // The uid is changed after insertion. This works because the table holds this same map.
        only.put("uid", "client:" + EnvMgr.getClientId());
        MineCarAct cars = Robolectric.buildActivity(MineCarAct.class).setup().get();
        ListView list = (ListView) cars.findViewById(R.id.mine_car_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        clickInDialog(R.id.default_car_view);
        ShadowActivity.IntentForResult change = shadowOf(cars).getNextStartedActivityForResult();
        assertEquals(22, change.requestCode);
        // The picker is built from the captured intent so that any extras the car list set are
        // kept.
        CarSelectAct act = Robolectric.buildActivity(CarSelectAct.class, change.intent).setup().get();
        pickHondaCivic(act);
        // Robolectric does not deliver results by itself, so the picker's result intent is passed
        // back to the car list by hand.
        shadowOf(cars).receiveResult(change.intent, 20000, shadowOf(act).getResultIntent());
        waitFor(() -> row("cars", "CUID", only.get("CUID")) == null);
        waitFor(() -> list.getAdapter().getCount() == 1 && "202".equals(((JSONObject) list.getAdapter().getItem(0)).getString("CAR_ID")));
    }

    @Test
    public void brandListWithOneBrandShowsItsLetter() {
        synchronized (server.store) {
            // Removes every model except 本田, so only one brand remains.
            server.store.table("carModels").removeIf(m -> !"本田".equals(m.get("BRAND_NAME")));
        }
        try {
            CarSelectAct act = Robolectric.buildActivity(CarSelectAct.class).setup().get();
            ListView brands = (ListView) act.findViewById(R.id.car_select_brand_list);
            // Waits for both the adapter count and a laid-out child, because the top bar's letter
            // depends on a row being on screen.
            waitFor(() -> brands.getCount() == 1 && brands.getChildCount() == 1);
            assertEquals("B", ((TextView) act.findViewById(R.id.com_widget_pinylist_topbar_text)).getText().toString());
        } finally {
            // Restores the removed models for the other tests.
            server.reset();
        }
    }
}
