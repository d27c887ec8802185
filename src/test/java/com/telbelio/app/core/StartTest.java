/*
 * Checks what the start screen IndexAct does with the backend. After a login, it must store the
 * user's default car with every field taken from the backend's cars row. With the app context
 * pointed at an unreachable address, it must still end by showing the network-failure toast.
 */
package com.telbelio.app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.home.activity.IndexAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class StartTest extends CoreTest {

    @Test
    public void startKeepsTheUsersDefaultCarFromInitNew() {
        loginOnScreen("13800000001", "123456");
        // Waits for the login to be stored before starting IndexAct, so the start runs as this
        // user.
        waitFor(() -> MainApp.getUserMgr().getUserInfo() != null);

        Robolectric.buildActivity(IndexAct.class).setup();
        waitFor(() -> MainApp.getCarMgr().getCarInfo() != null);

        Map<String, Object> car = null;
        synchronized (server.store) {
            // Looks for the default car of the logged-in phone under the store's monitor; if
            // several match, the last one wins.
            for (Map<String, Object> c : server.store.table("cars")) {
                if ("13800000001".equals(c.get("phone")) && Boolean.TRUE.equals(c.get("IS_DEFAULT"))) car = c;
            }
        }
        CarInfo kept = MainApp.getCarMgr().getCarInfo();
        // getCuid carries the row's CAR_ID as a string and getId its CUID; the mileage fields are
        // compared as ints.
        assertEquals(String.valueOf(car.get("CAR_ID")), kept.getCuid());
        assertEquals(car.get("CUID"), kept.getId());
        assertEquals(car.get("CAR_NAME"), kept.getCarName());
        assertEquals(((Number) car.get("CURR_KM")).intValue(), kept.getAllKm());
        assertEquals(((Number) car.get("DAY_KM")).intValue(), kept.getKmPerDay());
        assertEquals(car.get("PURCHASE_DATE"), kept.getPurchaseDate());
    }

    @Test
    public void failedRequestStillDeliversSuccessFalse() {
        // Port 1 on the loopback address gives a failing request, and the toast is the visible
        // sign that failure still reached the screen.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "ENV_APPCTX", "http://127.0.0.1:1/app");
        Robolectric.buildActivity(IndexAct.class).setup();
        waitFor(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
