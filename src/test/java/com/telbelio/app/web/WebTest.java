package com.telbelio.app.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.telbelio.app.AppTest;
import com.telbelio.app.module.home.activity.HomeAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the web, routing and scanning tests. */
abstract class WebTest extends AppTest {
    protected ActivityController<HomeAct> home;

    protected HomeAct startHome() {
        home = Robolectric.buildActivity(HomeAct.class).setup();
        return home.get();
    }

    protected String base() {
        return "http://127.0.0.1:" + server.port();
    }

    /** The next screen the app started, or null. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks a button of the dialog shown last. */
    protected static void clickInDialog(int id) {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View button = pw.getContentView().findViewById(id);
        button.performClick();
    }
}
