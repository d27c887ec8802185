/*
 * Tests DistrictSelectAct both as an address picker and as a city picker. pick waits until a
 * labelled row appears in location_list and clicks it; indexOf scans the adapter's JSON rows by
 * LABEL_CN. result checks result code 10301 and parses the district extra. Without extras the
 * picker goes through province, city and district; with SELECTCITY it stops at the city, and its
 * hot city list returns a city directly.
 */
package com.telbelio.app.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.activity.DistrictSelectAct;
import com.telbelio.app.module.common.view.LocationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class DistrictSelectTest extends AppTest {

    private DistrictSelectAct open(Intent intent) {
        return Robolectric.buildActivity(DistrictSelectAct.class, intent).setup().get();
    }

    /** Taps the row labelled `label` once the list holds it. */
    private static void pick(DistrictSelectAct act, String label) {
        ListView list = (ListView) act.findViewById(R.id.location_list);
        // Each click reloads the list with the next level, so the position is looked up again
        // after the wait instead of being reused.
        waitFor(() -> indexOf(list, label) >= 0);
        int pos = indexOf(list, label);
        list.performItemClick(null, pos, pos);
    }

    private static int indexOf(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every item must be a JSONObject; a row without LABEL_CN never matches, because
            // equals is called on the given label.
            if (label.equals(((JSONObject) list.getItemAtPosition(i)).getString("LABEL_CN"))) return i;
        }
        // -1 when no row carries the label, which keeps pick waiting.
        return -1;
    }

    private static JSONObject result(DistrictSelectAct act) {
        ShadowActivity sa = shadowOf(act);
        assertEquals(10301, sa.getResultCode());
        return JSONObject.parseObject(sa.getResultIntent().getStringExtra("district"));
    }

    @Test
    public void addressPickerReturnsProvinceCityAndDistrict() {
        DistrictSelectAct act = open(new Intent());
        pick(act, "河南");
        pick(act, "郑州");
        // A refresh asks again for the districts of 郑州.
        ListView list = (ListView) act.findViewById(R.id.location_list);
        waitFor(() -> indexOf(list, "金水区") >= 0);
        // Keeps the first item's reference: after the refresh a different object with equal
        // content must take its place, which shows the list was reloaded with the same districts.
        Object first = list.getItemAtPosition(0);
        ((LocationView) list.getParent().getParent()).refreshData(EnvMgr.getAppCtx() + "/SysAction/getDistrictList.do");
        waitFor(() -> list.getItemAtPosition(0) != first);
        assertEquals(first, list.getItemAtPosition(0));
        pick(act, "金水区");
        // The result carries code and name for both province and city, plus the district code and
        // its label.
        JSONObject d = result(act);
        assertEquals("河南", d.getString("PROVINCE_NAME"));
        assertEquals("41", d.getString("PROVINCE"));
        assertEquals("郑州", d.getString("CITY_NAME"));
        assertEquals("149", d.getString("CITY"));
        assertEquals("1491", d.getString("DISTRICT"));
        assertEquals("金水区", d.getString("LABEL_CN"));
    }

    @Test
    public void citySelectionStopsAtCityAndMapsHotCities() {
        Intent intent = new Intent().putExtra("SELECTCITY", true);
        DistrictSelectAct act = open(intent);
        pick(act, "湖北");
        pick(act, "武汉");
        // With SELECTCITY, the city click already finishes the picker with that city's code.
        assertEquals("180", result(act).getString("CITY"));

        // A fresh activity with the same intent is used to test the hot city list instead.
        act = open(intent);
        AdapterView<?> hot = (AdapterView<?>) act.findViewById(R.id.city_list);
        waitFor(() -> indexOf(hot, "烟台") >= 0);
        int pos = indexOf(hot, "烟台");
        hot.performItemClick(null, pos, pos);
        JSONObject city = result(act);
        assertEquals("297", city.getString("CITY"));
        assertEquals("烟台", city.getString("CITY_NAME"));
    }
}
