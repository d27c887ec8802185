/*
 * Drives the login screen against the backend replacement and checks both outcomes. A correct
 * password finishes the screen with RESULT_OK and stores the user. It also stores a token equal to
 * the backend's users row, and a later client-info report carries that token into the logs table.
 * A wrong password leaves no user stored and the screen open, with the server's message shown as a
 * toast.
 */
package com.telbelio.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.common.activity.LoginAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends CoreTest {

    @Test
    public void loginStoresUserAndTokenAndLaterRequestsCarryIt() {
        LoginAct act = loginOnScreen("13800000001", "123456");

        // The login reply arrives asynchronously, so the test polls until the screen finishes
        // before reading the stored user.
        waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("1001", MainApp.getUserMgr().getUserInfo().getUserId());
        assertEquals("13800000001", MainApp.getUserMgr().getUserInfo().getTelephone());
        String token = MainApp.getSecretMgr().getSecretInfo().getToken();
        // The stored token must be exactly the one the backend keeps in the users row for this
        // phone.
        assertEquals(row("users", "phone", "13800000001").get("token"), token);

        LogMgr.getInstance(RuntimeEnvironment.getApplication()).logClientInfo("RegisterAct");
        // The report is sent in the background, so the test polls for a logs row carrying the
        // stored token, which shows that later requests attach it.
        waitFor(() -> row("logs", "token", token) != null);
        Map<String, Object> sent = row("logs", "token", token);
        assertEquals(LogMgr.getInstance(RuntimeEnvironment.getApplication()).getModelPath("RegisterAct"), sent.get("emm"));
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        LoginAct act = loginOnScreen("13800000002", "wrong");

        // Polls for the toast text the server returned, since the reply is asynchronous.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave no user behind and keep the screen open for another try.
        assertNull(MainApp.getUserMgr().getUserInfo());
        assertFalse(act.isFinishing());
    }
}
