/*
 * Walks the registration screen through its three steps against the backend replacement: phone,
 * SMS code and password. The code is read straight from the backend store with UserApi.sentCode,
 * since no real SMS is sent. The first test starts from the login screen, checks the stored user
 * and the login screen's result, and logs in again with the new password. The second checks that
 * empty fields disable the step buttons and that a wrong code is refused without reaching the
 * password step.
 */
package com.telbelio.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.common.activity.RegisterAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.UserApi;

public class RegisterTest extends CoreTest {

    private static String newPhone() {
        // "139" plus the last eight digits of nanoTime, zero-padded; a nanoTime of 123456789012
        // gives 56789012 and so "13956789012".
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static boolean shown(Activity act, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE views read as not shown.
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Step one: the phone is sent for a code. */
    private static RegisterAct sendPhone(Intent intent, String phone) {
        // The code-entry view becoming visible is taken as the sign that the phone was accepted
        // and a code sent.
        RegisterAct reg = Robolectric.buildActivity(RegisterAct.class, intent).setup().get();
        type(reg, R.id.register_phone, phone);
        reg.findViewById(R.id.number_entered_button).performClick();
        waitFor(() -> shown(reg, R.id.smscode_vailed_view));
        return reg;
    }

    @Test
    public void newPhoneRegistersFromLoginAndThenLogsIn() {
        String phone = newPhone(), held;
        // a user holding the id that the backend hands out next
        synchronized (server.store) {
            held = String.valueOf(server.store.nextId() + 1);
            server.store.table("users").add(Store.row("uid", held, "phone", newPhone(), "password", "x"));
        }
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // Registration is started for a result, so the intent is taken from the for-result queue.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterAct.class.getName(), toRegister.getComponent().getClassName());

        RegisterAct reg = sendPhone(toRegister, phone);
        type(reg, R.id.edit_smscode, UserApi.sentCode(server.store, phone));
        reg.findViewById(R.id.smscode_vailed_button).performClick();
        // The password view appears only once the backend has accepted the code.
        waitFor(() -> shown(reg, R.id.register_password_view));
        type(reg, R.id.edit_password, "pw2468");
        type(reg, R.id.edit_password_again, "pw2468");
        reg.findViewById(R.id.register_password_sumbit).performClick();
        waitFor(reg::isFinishing);
        assertEquals(phone, MainApp.getUserMgr().getUserInfo().getTelephone());
        // The new user must not be given the uid already held by the row added above.
        assertNotEquals(held, MainApp.getUserMgr().getUserInfo().getUserId());
        // Registration is handed back as cancelled on purpose, yet the login screen must still
        // finish with RESULT_OK, so it cannot rely on that result code.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        MainApp.getUserMgr().logOut();
        // After logging out, the new phone and password must log in, and the stored uid must equal
        // the backend's row for that phone.
        loginOnScreen(phone, "pw2468");
        waitFor(() -> MainApp.getUserMgr().getUserInfo() != null);
        assertEquals(row("users", "phone", phone).get("uid"), MainApp.getUserMgr().getUserInfo().getUserId());
    }

    @Test
    public void wrongCodeAndEmptyFieldsAreRefused() {
        RegisterAct blank = Robolectric.buildActivity(RegisterAct.class).setup().get();
        type(blank, R.id.register_phone, "");
        // An empty phone leaves the send button unclickable.
        assertFalse(blank.findViewById(R.id.number_entered_button).isClickable());

        String phone = newPhone();
        RegisterAct reg = sendPhone(new Intent(), phone);
        // Picks a code that surely differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        String wrong = "000000".equals(UserApi.sentCode(server.store, phone)) ? "111111" : "000000";
        type(reg, R.id.edit_smscode, wrong);
        reg.findViewById(R.id.smscode_vailed_button).performClick();
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the password step hidden.
        assertFalse(shown(reg, R.id.register_password_view));
        type(reg, R.id.edit_smscode, "");
        // Clearing the code field makes its button unclickable again.
        assertFalse(reg.findViewById(R.id.smscode_vailed_button).isClickable());
    }
}
