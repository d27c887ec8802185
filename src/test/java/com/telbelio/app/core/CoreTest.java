package com.telbelio.app.core;

import android.app.Activity;
import android.widget.EditText;

import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.module.common.activity.LoginAct;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** Helpers of the start, login and registration tests. */
public abstract class CoreTest extends AppTest {

    @Before
    public void closeScreensOfEarlierTests() {
        ActivityMgr.getInstance().AppExit();
    }

    static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Fills in and sends the login screen. */
    static LoginAct loginOnScreen(String phone, String password) {
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(act, R.id.login_phone, phone);
        type(act, R.id.login_password, password);
        act.findViewById(R.id.login_button).performClick();
        return act;
    }

    /** The backend's row of a table whose field has the value, the last one if several. */
    static Map<String, Object> row(String table, String field, Object value) {
        synchronized (server.store) {
            List<Map<String, Object>> rows = server.store.table(table);
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (String.valueOf(value).equals(String.valueOf(rows.get(i).get(field)))) return rows.get(i);
            }
            return null;
        }
    }
}
