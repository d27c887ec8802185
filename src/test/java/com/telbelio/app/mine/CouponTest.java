/*
 * Tests the coupon screens as user 1001, who signs in before each test. One test checks the first
 * current coupon, then switches to the history tab and reads the status of its first row. The
 * other activates codes: an expired code puts a message in the text view, while a valid one
 * assigns the coupon row to user 1001 and shows an AlertDialog whose positive button closes the
 * screen.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.module.mine.activity.MineBonusAct;
import com.telbelio.app.module.mine.activity.MineBonusActiveAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CouponTest extends MineTest {

    @Before
    public void signIn() {
        login("13800000001", "123456");
    }

    @Test
    public void currentAndHistoryLists() {
        MineBonusAct act = Robolectric.buildActivity(MineBonusAct.class).setup().get();
        ListView current = (ListView) act.findViewById(R.id.bonus_list);
        waitFor(() -> current.getAdapter().getCount() > 0);
        // The current list is expected to start with coupon 8800001 for this user.
        assertEquals("8800001", ((JSONObject) current.getAdapter().getItem(0)).getString("BONUS_SN"));
        // The second tab loads the history list, which must then be visible with at least two
        // entries.
        act.findViewById(R.id.mine_bonus_tab2_btn).performClick();
        ListView history = (ListView) act.findViewById(R.id.bonus_his_list);
        waitFor(() -> history.getAdapter().getCount() >= 2);
        assertEquals(View.VISIBLE, history.getVisibility());
        TextView status = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.mine_bonus_item_status);
        assertEquals("已使用", status.getText().toString());
    }

    @Test
    public void activateACode() {
        MineBonusActiveAct act = Robolectric.buildActivity(MineBonusActiveAct.class).setup().get();
        EditText sn = (EditText) act.findViewById(R.id.mine_bonus_active_sn);
        TextView msg = (TextView) act.findViewById(R.id.mine_bonus_active_msg);
        sn.setText("9900003");
        act.findViewById(R.id.mine_bonus_active_btn).performClick();
        // Every activation goes through a confirm popup, accepted with its right-hand button.
        clickInDialog(R.id.my_dialog_right);
        waitFor(() -> "该优惠券已过期".equals(msg.getText().toString()));

        sn.setText("9900001");
        act.findViewById(R.id.mine_bonus_active_btn).performClick();
        clickInDialog(R.id.my_dialog_right);
        // Success is signalled by an AlertDialog rather than by the message view.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("1001", row("coupons", "BONUS_SN", "9900001").get("uid"));
        // closing the success dialog returns to the coupon list that opened this screen
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(act::isFinishing);
        // null shows the screen finished without starting another one.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
