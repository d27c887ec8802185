/*
 * Runs the update flow end to end. A "CLW_UPDATE" push to BaiduPushReceiver, with the installed
 * versionCode forced to 0, brings up a dialog whose right button starts DownLoadAct for the
 * server's apk. That activity runs until it finishes itself, and a second dialog's right button
 * then starts an ACTION_VIEW install Intent for the downloaded file.
 */
package com.telbelio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.telbelio.app.R;
import com.telbelio.app.activity.DownLoadAct;
import com.telbelio.app.receiver.BaiduPushReceiver;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpdateTest extends WebTest {

    @Test
    public void pushedUpdateIsOfferedDownloadedAndInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        startHome();
        // the installed app is older than the server's newest version
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        new BaiduPushReceiver().onReceive(app, new Intent(PushConstants.ACTION_MESSAGE)
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "CLW_UPDATE"));
        // The test does not assume the dialog exists when onReceive returns, so it polls until the
        // dialog is showing.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        clickInDialog(R.id.my_dialog_right);

        Intent download = started();
        assertEquals(DownLoadAct.class.getName(), download.getComponent().getClassName());
        assertEquals(base() + "/image/apk/app-1.apk", download.getStringExtra("url"));
        // setup() only takes the activity through create, start and resume, so the test then waits
        // for it to finish on its own.
        DownLoadAct act = Robolectric.buildActivity(DownLoadAct.class, download).setup().get();
        waitFor(act::isFinishing);
        assertTrue(((TextView) act.findViewById(R.id.down_load_text)).getText().toString().endsWith("100%"));
        File apk = new File(download.getStringExtra("fileName"));
        // The file must exceed 200 * 1024 = 204800 bytes, so an empty file fails.
        assertTrue(apk.length() > 200 * 1024);

        // The latest popup is now the install prompt raised after the download.
        clickInDialog(R.id.my_dialog_right);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }
}
