/*
 * Tests the third bottom-bar tab of the home screen: it shows the shared MyWebView loading the car
 * friend page with the app id and client id as query parameters, and its client does not override
 * loading another page from the same server.
 */
package com.telbelio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.view.MyWebView;

import org.junit.Test;

public class DiscoverTest extends WebTest {

    @Test
    public void discoverTabLoadsTheCarFriendPage() {
        HomeAct act = startHome();
        ((LinearLayout) act.findViewById(R.id.home_bottombar_nav)).getChildAt(2).performClick();
        // Idling the main looper lets the tab switch and the page load run before the url is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        MyWebView web = (MyWebView) act.findViewById(R.id.MyWebView);
        assertSame(web, MainApp.getMyWebView());
        assertEquals(base() + "/carfriend/index.html?appId=" + MainApp.appId + "&clientId=" + MainApp.getSecretMgr().getClientId(),
                shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "/web/notice.html"));
    }
}
