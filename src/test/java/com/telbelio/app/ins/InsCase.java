/*
 * Shared helpers for the insurance tests, built on AppTest's login, waitFor and backend server.
 * They read and type text into views, reach the latest popup, check the next launched screen, and
 * look up backend rows. started and startedForResult take the launch they check off Robolectric's
 * queues, so each later check sees the launch after it.
 */
package com.telbelio.app.ins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbelio.app.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.Map;

/** Helpers of the insurance tests. */
abstract class InsCase extends AppTest {

    /**
     * Fails with a ClassCastException if the view is not a TextView, and with a
     * NullPointerException if the id is not under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so the screen reads it as if the user had typed
     * it.
     */
    static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /** The content of the latest popup (dialogs, pickers). */
    static View popup() {
        // Asks the application shadow, so a popup opened by any activity counts, and the latest
        // one wins.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The screen the activity started last, checked to be cls. */
    static Intent started(Activity from, Class<?> cls) {
        // The launch may come from a background callback, so the helper waits for it.
        // getNextStartedActivity then removes it from the queue.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static IntentForResult startedForResult(Activity from, Class<?> cls, int requestCode) {
        // There is no wait here, so the launch must already have happened. If there is none, r is
        // null and r.intent throws.
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        Intent next = shadowOf(from).peekNextStartedActivity();
        // The same launch can also sit in the plain started queue. filterEquals, which compares
        // component, action, data and categories but not extras, finds it there, and it is dropped
        // so a later started() does not see it again.
        if (next != null && next.filterEquals(r.intent)) shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    /** The last backend row of the table with key = value, or null. */
    static Map<String, Object> row(String table, String key, Object value) {
        // The backend may write from its own thread, so the table is read under the store's lock.
        synchronized (server.store) {
            List<Map<String, Object>> rows = server.store.table(table);
            // Scanning from the end returns the newest match. Both sides are compared as strings,
            // so the Integer 902 matches a stored "902".
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (String.valueOf(value).equals(String.valueOf(rows.get(i).get(key)))) return rows.get(i);
            }
        }
        return null;
    }
}
