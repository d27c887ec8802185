/*
 * Tests the "mine" tab of HomeAct, logged out and logged in. open() taps a menu row by its label,
 * and started() pops the next activity the app started. Logged out, the order entry goes to
 * LoginAct with the target in toActName, while car, settings and feedback open directly. Logged
 * in, each entry opens its screen. The status strip's fourth child passes type and curIndex, and
 * scan starts CaptureActivity for result.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.app.R;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.mine.activity.MineBonusAct;
import com.telbelio.app.module.mine.activity.MineBonusActiveAct;
import com.telbelio.app.module.mine.activity.MineCarAct;
import com.telbelio.app.module.mine.activity.MineCartAct;
import com.telbelio.app.module.mine.activity.MineFeedBackAct;
import com.telbelio.app.module.mine.activity.MineOrderAct;
import com.telbelio.app.module.mine.activity.MineUserSettingAct;
import com.telbelio.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MineHomeTest extends MineTest {

    private static HomeAct mineTab() {
        // Index 4 is the extra these tests use to land on this tab.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeAct.class).putExtra("index", 4);
        return Robolectric.buildActivity(HomeAct.class, i).setup().get();
    }

    /** Taps the menu row of the given name and returns the screen it started. */
    private static Intent open(HomeAct act, String name) {
        // Clicks every row whose label matches. If none match, nothing is clicked and started()
        // returns whatever is already queued, or null.
        LinearLayout menu = (LinearLayout) act.findViewById(R.id.mine_home_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.mine_menu_item_name)).getText().toString())) row.performClick();
        }
        return started();
    }

    @Test
    public void loggedOutEntriesAskForLoginFirst() {
        HomeAct act = mineTab();
        assertEquals(View.VISIBLE, act.findViewById(R.id.mine_home_login_layout).getVisibility());
        act.findViewById(R.id.mine_home_login).performClick();
        // Pops the login intent so that the next open() reads its own intent.
        assertEquals(LoginAct.class.getName(), started().getComponent().getClassName());
        Intent login = open(act, "我的订单");
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        // The login screen is told which screen to open after signing in.
        assertEquals(MineOrderAct.class.getName(), login.getStringExtra("toActName"));
        assertEquals(MineCarAct.class.getName(), open(act, "我的车型").getComponent().getClassName());
        assertEquals(MineUserSettingAct.class.getName(), open(act, "用户设置").getComponent().getClassName());
        assertEquals(MineFeedBackAct.class.getName(), open(act, "意见反馈").getComponent().getClassName());
    }

    @Test
    public void loggedInTabOpensEachEntry() {
        login("13800000001", "123456");
        HomeAct act = mineTab();
        assertEquals("张三", ((TextView) act.findViewById(R.id.mine_home_user_name)).getText().toString());
        Intent orders = open(act, "我的订单");
        assertEquals(MineOrderAct.class.getName(), orders.getComponent().getClassName());
        // curIndex arrives here as the string "0", while the status strip passes an int, so each
        // extra is read with its own type.
        assertEquals("0", orders.getStringExtra("curIndex"));
        assertEquals(MineBonusAct.class.getName(), open(act, "我的券包").getComponent().getClassName());
        assertEquals(MineBonusActiveAct.class.getName(), open(act, "激活卡券").getComponent().getClassName());

        ((LinearLayout) act.findViewById(R.id.mine_home_orders)).getChildAt(3).performClick();
        Intent toReceive = started();
        assertEquals("to_recever", toReceive.getStringExtra("type"));
        // The fourth child of the strip opens the to-receive tab at index 3.
        assertEquals(3, toReceive.getIntExtra("curIndex", 0));
        act.findViewById(R.id.mine_home_cart).performClick();
        assertEquals(MineCartAct.class.getName(), started().getComponent().getClassName());

        act.findViewById(R.id.mine_home_scan).performClick();
        // Scan starts for result, so it is read from the activity's shadow and not from the
        // application queue.
        ShadowActivity.IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(WebviewAct.REQUESTCODE, scan.requestCode);
    }
}
