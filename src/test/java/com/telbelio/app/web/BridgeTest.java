/*
 * Tests the JavaScript bridge of WebviewAct. The activity loads the given url and title, registers
 * its MyWebView with MainApp, and exposes a JSMgr under the name JSMgr. Calling that object as a
 * page would, the test checks that setTitle renames the screen, that scanQRCode opens
 * CaptureActivity for result and passes its text to the named callback, and that finish closes the
 * activity.
 */
package com.telbelio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telbelio.app.R;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.view.MyWebView;
import com.telbelio.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class BridgeTest extends WebTest {

    @Test
    public void pageScansThroughTheBridgeAndGetsTheCode() {
        String url = base() + "/web/notice.html?title=x&";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebviewAct.class)
                .putExtra("url", url).putExtra("title", "公告");
        WebviewAct act = Robolectric.buildActivity(WebviewAct.class, start).setup().get();
        MyWebView web = (MyWebView) act.findViewById(R.id.MyWebView);
        assertSame(web, MainApp.getMyWebView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("公告", act.getMineTitle().toString());

        // Fetches the object the web view registered as JSMgr, so the calls reach the same
        // instance a page would.
        JSMgr page = (JSMgr) shadowOf(web).getJavascriptInterface("JSMgr");
        page.setTitle("门店公告");
        assertEquals("门店公告", act.getMineTitle().toString());
        page.scanQRCode("onScan");
        ShadowActivity.IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(act).receiveResult(scan.intent, CaptureActivity.RESULT_CODE, new Intent().putExtra("result", "A'1"));
        // The scanned text A'1 comes back with its quote escaped inside the single-quoted
        // argument, so the callback call stays valid JavaScript.
        assertEquals("javascript:onScan('A\\'1')", shadowOf(web).getLastLoadedUrl());

        page.finish();
        assertEquals(true, act.isFinishing());
    }
}
