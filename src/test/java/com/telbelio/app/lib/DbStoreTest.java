/*
 * Tests that HomeAdvertDB and StringMgr read values written as plain strings into
 * SharedPreferences, as the server's config rows are written. network() fakes the connection type,
 * which decides how old the stored advert may be before it is marked for refresh.
 */
package com.telbelio.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.db.HomeAdvertDB;
import com.telbelio.app.manager.StringMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The db/ stores read what the server's config rows write (UpdateConfigMgr: string values). */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DbStoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Writes one config row {PATH, KEY, VALUE} the way UpdateConfigMgr.update does. */
    private void configRow(String path, String key, String value) {
        // commit() writes at once, so the read that follows sees the value.
        ctx.getSharedPreferences(path, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network reported by the shadow ConnectivityManager with a connected
        // one of the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void advertCacheAgeIsCheckedAgainstStoredTimes() {
        configRow("HomeAdvertDB", "advertDatas", "{\"banner\":[{\"IMG\":\"b1.png\"}]}");
        // The time is stored as a millisecond string, two hours before now.
        configRow("HomeAdvertDB", "advertTime", String.valueOf(System.currentTimeMillis() - 2 * 3600000L));
        // A singleton: each getAdvert call below re-reads the stored values, so later writes
        // change its answer.
        HomeAdvertDB db = HomeAdvertDB.getInstance();

        network(ConnectivityManager.TYPE_MOBILE);
        JSONObject advert = db.getAdvert(ctx);
        assertEquals("b1.png", advert.getJSONArray("banner").getJSONObject(0).getString("IMG"));
        assertFalse("2 h is within the 24 h window", advert.getBooleanValue("isRefresh"));

        network(ConnectivityManager.TYPE_WIFI);
        assertTrue("2 h is past the 1 h Wi-Fi window", db.getAdvert(ctx).getBooleanValue("isRefresh"));

        // Raising the Wi-Fi window to 3 h in milliseconds makes the same 2 h age fresh again.
        configRow("HomeAdvertDB", "wifiOutTimeKey", String.valueOf(3 * 3600000L));
        assertFalse(db.getAdvert(ctx).getBooleanValue("isRefresh"));
    }

    @Test
    public void serverStringReplacesDefault() {
        StringMgr strings = new StringMgr(ctx);
        // With no STRING entry yet, the given default is returned.
        assertEquals("其他", strings.get("ORDERTYPELISTVIEW_CARNAME", "其他"));
        configRow("STRING", "ORDERTYPELISTVIEW_CARNAME", "未登记车辆");
        assertEquals("未登记车辆", strings.get("ORDERTYPELISTVIEW_CARNAME", "其他"));
    }
}
