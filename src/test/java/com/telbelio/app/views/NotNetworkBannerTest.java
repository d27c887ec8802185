/*
 * Tests that ImageWallAct's network banner follows connectivity when its window gains focus. The
 * shadow ConnectivityManager switches the active network between null and the original info, and
 * windowFocusChanged(true) makes the screen check again. The second activity is built while the
 * device is still offline, so the first case also sets up the second.
 */
package com.telbelio.app.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.module.common.activity.ImageWallAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

public class NotNetworkBannerTest extends AppTest {

    @Test
    public void bannerFollowsTheNetworkOnFocus() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // An empty JSON array of images is enough to start the wall.
        Intent intent = new Intent().putExtra("datas", "[]");

        // started online, then the network goes away
        ActivityController<ImageWallAct> c = Robolectric.buildActivity(ImageWallAct.class, intent).setup();
        View banner = c.get().findViewById(R.id.network_view);
        assertEquals(View.GONE, banner.getVisibility());
        // The banner is checked only after focus is regained, since that is when the screen looks
        // at the network again.
        cm.setActiveNetworkInfo(null);
        c.windowFocusChanged(true);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // started offline, then back online
        c = Robolectric.buildActivity(ImageWallAct.class, intent).setup();
        banner = c.get().findViewById(R.id.network_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // online is the info captured at the start, restored before the focus change.
        cm.setActiveNetworkInfo(online);
        c.windowFocusChanged(true);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
