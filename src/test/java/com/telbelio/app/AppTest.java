/*
 * Base class for Robolectric tests. Before each test it closes all activities, starts the test
 * backend on a free port if it is not yet running, resets it when a new test class begins, and
 * rewrites the app's stored server addresses to point at it. login and waitFor drive the app while
 * pumping the main looper.
 */
package com.telbelio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.activity.LoginAct;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import backend.Server;

/** Base of the app's tests: the backend replacement on a free port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every subclass and reused across tests, since Server.start(0) picks a free port
     * only once.
     */
    protected static Server server;
    private static Class<?> lastTestClass;

    @Before
    public void pointAppAtBackend() throws Exception {
        ActivityMgr.getInstance().AppExit();
        synchronized (AppTest.class) {
            // The backend is reset only when the test class changes, so tests within one class
            // share backend data; the lock keeps two threads from starting two servers.
            if (server == null) server = Server.start(0);
            else if (lastTestClass != getClass()) server.reset();
            lastTestClass = getClass();
        }
        Context ctx = RuntimeEnvironment.getApplication();
        Properties dev = new Properties();
        try (InputStream in = ctx.getAssets().open("env/dev.properties")) {
            dev.load(in);
        }
        String port = ":" + server.port();
        SpUtils.putString(ctx, "ENV_APPCTX", dev.getProperty("server.app").replace(":8090", port));
        SpUtils.putString(ctx, "ENV_IMAGESERVERCTX", dev.getProperty("server.image").replace(":8090", port));
        SpUtils.putString(ctx, "ENV_CARFRIENDSERVERCTX", dev.getProperty("car.friend", "").replace(":8090", port));
    }

    /** Logs a user the backend holds in through the app's login screen. */
    protected static void login(String phone, String password) {
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((android.widget.EditText) act.findViewById(R.id.login_phone)).setText(phone);
        ((android.widget.EditText) act.findViewById(R.id.login_password)).setText(password);
        act.findViewById(R.id.login_button).performClick();
        // Login finishes asynchronously; it counts as done once the user manager holds a user with
        // this phone number.
        waitFor(() -> MainApp.getUserMgr().getUserInfo() != null
                && phone.equals(MainApp.getUserMgr().getUserInfo().getTelephone()));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs the queued main-looper tasks, so replies that background requests
            // post to handlers are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
