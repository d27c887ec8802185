/*
 * Tests the address book: adding an address through the form, with its district set by a
 * DistrictSelectAct result, making an address the default, deleting one, and the pick mode that
 * returns a tapped address. The second user logs in before each test. Fixtures are added straight
 * into the store's addresses table, and the test checks the rows and maps there after each save.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.common.activity.DistrictSelectAct;
import com.telbelio.app.module.mine.activity.MineAddressAct;
import com.telbelio.app.module.mine.activity.MineAddressFormAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;

public class AddressTest extends MineTest {

    @Before
    public void signIn() {
        login("13800000002", "654321");
    }

    /** An address of the second seeded user (uid 1002), as a fixture. */
    private static Map<String, Object> address(String consignee) {
        // The row is built and appended under the store's lock, with the next store id as a string
        // CUID and DEFAULT false.
        synchronized (server.store) {
            Map<String, Object> a = Store.row("CUID", String.valueOf(server.store.nextId()), "uid", "1002", "CONSIGNEE", consignee,
                    "MOBILE", "13800000002", "PROVINCE", "42", "PROVINCE_NAME", "湖北", "CITY", "180", "CITY_NAME", "武汉",
                    "DISTRICT", "1801", "DISTRICT_NAME", "江汉区", "ADDRESS", "解放大道 1 号", "ZIPCODE", "0", "DEFAULT", false);
            server.store.table("addresses").add(a);
            return a;
        }
    }

    private static MineAddressFormAct form(Map<String, Object> edited) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MineAddressFormAct.class);
        // With params, the form edits the given row as JSON. Without it, the form adds a new
        // address.
        if (edited != null) i.putExtra("params", JSONObject.toJSONString(edited));
        return Robolectric.buildActivity(MineAddressFormAct.class, i).setup().get();
    }

    private static void fill(MineAddressFormAct act, String name, String address) {
        ((EditText) act.findViewById(R.id.mine_address_form_name)).setText(name);
        ((EditText) act.findViewById(R.id.mine_address_form_mobile)).setText("13800000002");
        act.findViewById(R.id.mine_address_form_province_layout).performClick();
        // There is no wait, so the district picker must be started synchronously by the click.
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(DistrictSelectAct.class.getName(), pick.intent.getComponent().getClassName());
        String district = "{\"PROVINCE\":41,\"PROVINCE_NAME\":\"河南\",\"CITY\":149,\"CITY_NAME\":\"郑州\",\"DISTRICT\":1492,\"LABEL_CN\":\"中原区\"}";
        // Result code 10301 carries the district JSON. Its LABEL_CN becomes the row's
        // DISTRICT_NAME, as checked below.
        shadowOf(act).receiveResult(pick.intent, 10301, new Intent().putExtra("district", district));
        ((EditText) act.findViewById(R.id.mine_address_form_address)).setText(address);
    }

    @Test
    public void addAddressAndRefuseAnEmptyField() {
        MineAddressFormAct act = form(null);
        // An empty street address is refused, and no row is written.
        fill(act, "王五", "");
        act.findViewById(R.id.mine_address_save).performClick();
        assertEquals("请完善当前页面所有信息!", ShadowToast.getTextOfLatestToast());
        assertNull(row("addresses", "CONSIGNEE", "王五"));

        ((EditText) act.findViewById(R.id.mine_address_form_address)).setText("建设路 2 号");
        act.findViewById(R.id.mine_address_save).performClick();
        // A save finishes the form with result code 1 and the saved address as JSON under data.
        waitFor(act::isFinishing);
        assertEquals(1, shadowOf(act).getResultCode());
        assertEquals("王五", JSONObject.parseObject(shadowOf(act).getResultIntent().getStringExtra("data")).getString("CONSIGNEE"));
        assertEquals("中原区", row("addresses", "CONSIGNEE", "王五").get("DISTRICT_NAME"));
    }

    @Test
    public void editToDefaultThenDelete() {
        Map<String, Object> a = address("赵六"), b = address("钱七");
        MineAddressFormAct act = form(b);
        // Making b the default must clear a's flag. Both are checked on the fixture maps, which
        // the backend is expected to update.
        act.findViewById(R.id.mine_address_form_default_layout).performClick();
        act.findViewById(R.id.mine_address_save).performClick();
        waitFor(act::isFinishing);
        assertEquals(true, b.get("DEFAULT"));
        assertEquals(false, a.get("DEFAULT"));

        MineAddressFormAct del = form(b);
        // The bar's right button asks to delete, and the dialog's left button confirms it.
        clickBarRight(del);
        clickInDialog(R.id.my_dialog_left);
        waitFor(del::isFinishing);
        assertNull(row("addresses", "CUID", b.get("CUID")));
    }

    @Test
    public void pickModeReturnsTheTappedAddress() {
        address("孙八");
        // formShop 2 turns on pick mode. The fixture, added last, is expected in the last row.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MineAddressAct.class).putExtra("formShop", 2);
        MineAddressAct act = Robolectric.buildActivity(MineAddressAct.class, i).setup().get();
        ListView list = (ListView) act.findViewById(R.id.mine_address_list2);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        assertTrue(act.isFinishing());
        assertEquals(1, shadowOf(act).getResultCode());
        assertEquals("孙八", JSONObject.parseObject(shadowOf(act).getResultIntent().getStringExtra("data")).getString("CONSIGNEE"));
    }
}
