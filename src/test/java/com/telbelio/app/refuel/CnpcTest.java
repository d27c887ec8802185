/*
 * Robolectric tests of the fuel-card screen, CNPCAct, which covers card applications and
 * application progress. openCnpc() always reaches it through the refuelling screen's brand tab:
 * the tab's button finishes that screen, and the intent it started is used to build CNPCAct. The
 * application tests fill the form and supply gallery photos through photo(), which answers the
 * pick and crop intents by hand. They then choose a station via StationListAct and read the stored
 * application from the shared server store. row(), status() and apply() look rows up by APPLY_ID
 * or ID-card number. Every read of server.store is made while holding its lock.
 */
package com.telbelio.app.refuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.torefuel.activity.CNPCAct;
import com.telbelio.app.module.torefuel.activity.StationListAct;
import com.telbelio.app.util.SystemUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public class CnpcTest extends RefuelTest {

    /** Logs in and taps a button of the 中石油 tab, which opens the card screen in place of the refuelling one. */
    private CNPCAct openCnpc(int button) {
        // A fixed test user is logged in, so the card screen can fill in the user's phone number.
        login("13800000003", "123456");
        openRefuel();
        click(act, R.id.tab_torefuel_sy_rl);
        click(page(3), button);
        // The refuelling screen finishes itself when it hands over to the card screen.
        assertTrue(act.isFinishing());
        // The intent the refuelling activity started is replayed here, so CNPCAct gets the extras
        // that button set (btn1 opens the application, btn2 the progress list).
        return Robolectric.buildActivity(CNPCAct.class, started(act)).setup().get();
    }

    private static View cnpcPage(Activity c, int n) {
        // The card screen keeps its steps as children of the container; index 1 is the step after
        // the first form.
        return ((ViewGroup) c.findViewById(R.id.container)).getChildAt(n);
    }

    private static void type(Activity c, int id, String text) {
        ((EditText) c.findViewById(id)).setText(text);
    }

    @Test
    public void applicationRefusesAnEmptyNameAndABadIdNumber() throws Exception {
        CNPCAct c = openCnpc(R.id.blank_view_btn1);
        assertEquals("开卡", text(c, R.id.title_tv));
        // The volume key must not be consumed by the screen's key handling, so onKeyDown returns
        // false.
        assertFalse(c.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("13800000003", text(c, R.id.cnpc_apply_new_card_telephone_et));
        click(c, R.id.apply_newcard_next_btn);
        assertEquals("请填写您的真实姓名", ShadowToast.getTextOfLatestToast());
        type(c, R.id.cnpc_apply_new_card_name_et, "王五");
        type(c, R.id.cnpc_apply_new_card_userid_et, "110105194912310021");
        click(c, R.id.apply_newcard_next_btn);
        // The first ID number differs from the accepted one only in its last character; the toast
        // must be exactly the message SystemUtils.IDCardValidate gives for it.
        assertEquals(SystemUtils.IDCardValidate("110105194912310021"), ShadowToast.getTextOfLatestToast());
        type(c, R.id.cnpc_apply_new_card_userid_et, "11010519491231002X");
        click(c, R.id.apply_newcard_next_btn);
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        // A valid name and ID without photos still stops at the photo check, so the next step
        // stays GONE.
        assertEquals(View.GONE, cnpcPage(c, 1).getVisibility());
    }

    /** Takes an ID-card photo from the gallery and crops it, both answered as Robolectric records the intents. */
    private static void photo(CNPCAct c, int view) throws Exception {
        click(c, view);
        // Item 1 of the source dialog is the gallery choice, which leads to the ACTION_PICK intent
        // checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A result carrying a media URI is fed back as if the gallery returned it; the screen must
        // answer with a crop request.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(c).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A 360×240 PNG made with ImageIO stands in for the cropped picture.
        BufferedImage img = new BufferedImage(360, 240, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(out != null);
        // The PNG bytes are registered at the crop's EXTRA_OUTPUT URI, so reading that URI after
        // the crop result yields an image and the ImageView gets a drawable.
        shadowOf(c.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(c).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(((ImageView) c.findViewById(view)).getDrawable() != null);
    }

    @Test
    public void applicationWithPhotosAndAStationIsSubmitted() throws Exception {
        CNPCAct c = openCnpc(R.id.blank_view_btn1);
        type(c, R.id.cnpc_apply_new_card_name_et, "王五");
        type(c, R.id.cnpc_apply_new_card_userid_et, "11010519491231002X");
        photo(c, R.id.new_card_front_iv);
        photo(c, R.id.new_card_back_iv);
        click(c, R.id.apply_newcard_next_btn);
        waitFor(() -> cnpcPage(c, 1).getVisibility() == View.VISIBLE);
        // The stored front-photo path must end with the ID number and _front.jpg, and the same
        // value must later appear in the stored application.
        String front = (String) c.getParam("frontPicPath");
        assertTrue(front, front.endsWith("_11010519491231002X_front.jpg"));

        click(cnpcPage(c, 1), R.id.send_card2station_fl);
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        // StationListAct is built from the intent CNPCAct started for a result, so it sees the
        // same extras.
        StationListAct stations = Robolectric.buildActivity(StationListAct.class, pick.intent).setup().get();
        ListView list = (ListView) ((com.telbelio.android.common.widget.list.MyPullToRefreshListView)
                stations.findViewById(R.id.station_list_view)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        JSONObject station = (JSONObject) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        assertTrue(stations.isFinishing());
        // Tapping a station finishes the list with result code 111, and that code and intent are
        // handed back to CNPCAct unchanged.
        assertEquals(111, shadowOf(stations).getResultCode());
        shadowOf(c).receiveResult(pick.intent, 111, shadowOf(stations).getResultIntent());
        assertEquals(station.getString("LABEL_CN"), text(c, R.id.shop_order_form_delivery_station_receiver_name));

        click(c, R.id.send_card2station_cb);
        // Ticking send-to-station fills the address line from the chosen station's ADDRESS.
        assertEquals(station.getString("ADDRESS"), text(c, R.id.shop_order_form_delivery_express_address_name));
        click(c, R.id.apply_newcard_confirm_btn);
        // The application reaches the store asynchronously; it is looked up by ID number because
        // its APPLY_ID is not known yet.
        waitFor(() -> apply("11010519491231002X") != null);
        Map<String, Object> a = apply("11010519491231002X");
        assertEquals("王五", a.get("USER_NAME"));
        assertEquals("Y", a.get("SEND_TO_STATION"));
        assertEquals(front, a.get("FRONT_PIC"));
        assertEquals(station.getString("CUID"), String.valueOf(a.get("STATION_ID")));
        // A new application is stored with status 0, the station's CUID as STATION_ID and
        // SEND_TO_STATION set to Y.
        assertEquals(0, a.get("APPLY_STATUS"));
        waitForDialog("开卡申请已提交成功，我们将尽快为您办理！");
        clickInDialog("确定");
        assertTrue(c.isFinishing());
    }

    @Test
    public void progressCancelsAndConfirmsAndKeepsConfirmOnRecycledRows() {
        CNPCAct c = openCnpc(R.id.blank_view_btn2);
        assertEquals("开卡进度", text(c, R.id.title_tv));
        ListView list = (ListView) c.findViewById(R.id.common_list);
        waitFor(() -> list.getAdapter().getCount() >= 3);
        // a row of a lower status shows none of the timeline of the row whose view it gets
        View sent = list.getAdapter().getView(row(list, 502), null, list);
        // The 501 row is bound into the view that already showed 502, so a blank day-1 field shows
        // the recycled timeline was cleared.
        View accepted = list.getAdapter().getView(row(list, 501), sent, list);
        assertEquals("", text(accepted, R.id.apply_progress_item_child_day1));
        // the page's view made again lists each application once
        int n = list.getAdapter().getCount();
        Fragment page = c.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and re-attaching the fragment rebuilds its view; an unchanged count proves the
        // reload does not append the same applications again.
        c.getSupportFragmentManager().beginTransaction().detach(page).attach(page).commit();
        idleFor(1000);
        assertEquals(n, ((ListView) c.findViewById(R.id.common_list)).getAdapter().getCount());
        assertEquals("服务门店自取", text(accepted, R.id.apply_progress_item_send_type_val));
        // The click goes to a row view built before the fragment was rebuilt, then 是 confirms the
        // cancellation.
        click(accepted, R.id.apply_progress_item_cancel_btn);
        clickInDialog("是");
        // Cancelling moves the stored status of 501 to 6, and closing the result dialog finishes
        // the screen.
        waitFor(() -> Long.valueOf(6).equals(status(501)));
        clickInDialog("我知道了");
        assertTrue(c.isFinishing());

        // Passing type 1 opens the progress list directly, without the refuelling screen.
        CNPCAct again = Robolectric.buildActivity(CNPCAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CNPCAct.class).putExtra("type", 1)).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.common_list);
        waitFor(() -> list2.getAdapter().getCount() >= 3);
        View row = list2.getAdapter().getView(row(list2, 503), null, list2);
        // The 503 row shows no confirm button; the 502 row then reuses that view, so its button
        // must be made VISIBLE again.
        assertEquals(View.GONE, row.findViewById(R.id.apply_progress_item_confirm_btn).getVisibility());
        row = list2.getAdapter().getView(row(list2, 502), row, list2);
        assertEquals("卡号:9030000012345678", text(row, R.id.apply_progress_item_child_cardno));
        assertEquals(View.GONE, row.findViewById(R.id.apply_progress_item_cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.apply_progress_item_confirm_btn).getVisibility());
        click(row, R.id.apply_progress_item_confirm_btn);
        clickInDialog("是");
        // Confirming receipt moves 502 to status 4 and shows the confirmation dialog.
        waitFor(() -> Long.valueOf(4).equals(status(502)));
        waitForDialog("已确认。");
    }

    @Test
    public void progressLeftBeforeItsFailedReplyIsQuiet() {
        login("13800000003", "123456");
        // The session is ended and the activity created and destroyed while the store's lock is
        // held. Any reply that needs the store is therefore still pending after destroy.
        synchronized (server.store) {
            for (Map<String, Object> u : server.store.table("users")) u.remove("token"); // the session ends
            Robolectric.buildActivity(CNPCAct.class, new Intent(RuntimeEnvironment.getApplication(), CNPCAct.class)
                    .putExtra("type", 1)).setup().pause().stop().destroy();
        }
        // Idling lets the failed reply arrive at the destroyed screen; the test has no assertion
        // and passes only if nothing throws.
        idleFor(1000);
    }

    private static int row(ListView list, int applyId) {
        // Returns the adapter index of the row whose APPLY_ID matches, and fails the test with
        // AssertionError when no row has it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((JSONObject) list.getAdapter().getItem(i)).getIntValue("APPLY_ID") == applyId) return i;
        }
        throw new AssertionError("no application " + applyId);
    }

    private static Long status(int applyId) {
        Map<String, Object> a = apply(String.valueOf(applyId));
        // Reads the status as a Number, so any numeric type compares as a long, and returns null
        // when there is no such application.
        return a == null ? null : ((Number) a.get("APPLY_STATUS")).longValue();
    }

    /** The application with this id or ID-card number. */
    private static Map<String, Object> apply(String key) {
        // One key matches either the stringified APPLY_ID or the IDCARD field. For example, "501"
        // finds application 501, and an 18-character ID finds the card application.
        synchronized (server.store) {
            for (Map<String, Object> a : server.store.table("cardApplies")) {
                if (key.equals(String.valueOf(a.get("APPLY_ID"))) || key.equals(a.get("IDCARD"))) return a;
            }
        }
        return null;
    }
}
