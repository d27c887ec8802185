/*
 * Checks that JSMgr routing calls made from a home screen start the expected screens, reading each
 * started Intent with WebTest's started(). A PATH opens WebviewAct, a class name opens that class
 * with its query as extras, and "QRCODE_ACT" opens CaptureActivity for a result, or LoginAct first
 * when LOGIN=true. A DIALOG parameter holds the first jump behind a popup, and the repeated call
 * goes straight through.
 */
package com.telbelio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.mine.activity.MineAboutUsAct;
import com.telbelio.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class RouteTest extends WebTest {

    @Test
    public void routeStringsOpenTheirScreens() {
        HomeAct act = startHome();
        JSMgr js = new JSMgr(act);
        js.toAct(JSONObject.parseObject("{\"PATH\":\"" + base() + "/web/notice.html\"}"));
        Intent web = started();
        assertEquals(WebviewAct.class.getName(), web.getComponent().getClassName());
        // The URL handed to WebviewAct gets a "?" even though the PATH has no query.
        assertEquals(base() + "/web/notice.html?", web.getStringExtra("url"));

        js.gotoAct(MineAboutUsAct.class.getName(), "from=home&n=!!3");
        Intent about = started();
        assertEquals(MineAboutUsAct.class.getName(), about.getComponent().getClassName());
        // The "!!3" value arrives as an int extra, so it is read with getIntExtra rather than as a
        // string.
        assertEquals(3, about.getIntExtra("n", 0));

        js.gotoAct("QRCODE_ACT", null);
        // The scanner is started for a result, so it is read from the for-result queue rather than
        // with started().
        ShadowActivity.IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(WebviewAct.REQUESTCODE, scan.requestCode);
    }

    @Test
    public void scannerBehindLoginIsNamedByClass() {
        new JSMgr(startHome()).gotoAct("QRCODE_ACT", "LOGIN=true");
        Intent login = started();
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        // toActName names the screen to open after login, which here is the scanner class.
        assertEquals(CaptureActivity.class.getName(), login.getStringExtra("toActName"));
    }

    @Test
    public void serverDialogComesBeforeTheJumpOnce() {
        JSMgr js = new JSMgr(startHome());
        String params = "DIALOG={\"KEY\":\"insurance\"}";
        js.gotoAct(MineAboutUsAct.class.getName(), params);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Nothing starts while the dialog is open, and only its right button releases the jump.
        assertNull(started());
        clickInDialog(R.id.my_dialog_right);
        assertEquals(MineAboutUsAct.class.getName(), started().getComponent().getClassName());

        js.gotoAct(MineAboutUsAct.class.getName(), params);
        // The same DIALOG key again starts the screen without a click, so the test waits for the
        // start instead of a popup.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MineAboutUsAct.class.getName(), started().getComponent().getClassName());
    }
}
