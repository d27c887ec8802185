/*
 * Feeds push-service broadcasts to the app's manifest-registered receiver and checks what each
 * kind of push changes. A config-update push fetches the config table's rows for the current car
 * and writes them into JumpDB, the string manager and the stored update version. An error page in
 * reply to that push leaves the stored version unset. A bind result is kept and a notification
 * click opens HomeAct with the pushed route. An update push with the installed version forced to 0
 * offers a download. Each push is delivered synchronously through deliver, and the tests then poll
 * for effects that happen in the background.
 */
package com.telbelio.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.DownLoadAct;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.db.JumpDB;
import com.telbelio.app.manager.BaiduMgr;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.common.activity.LoginAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Server;
import backend.Store;

public class PushTest extends CoreTest {

    /** Hands a push service broadcast to the receivers the manifest registers for it. */
    private static void deliver(Intent push) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is looked up through the package manager rather than named, so the test
        // fails if the manifest registers none or several for the intent. It is then built by
        // reflection and called directly on the test thread.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, push);
    }

    @Test
    public void pushedConfigLandsInTheStoresJumpDBAndStringMgrRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CarInfo car = new CarInfo();
        car.setCuid("config-test-car");
        // Gives the current car the cuid that the config rows below carry in CAR_ID.
        MainApp.getCarMgr().setCarInfo(car);
        String jumpKey = "com.telbelio.app.module.common.activity.ImageWallAct";
        // Both rows are added under the store's monitor and share VERSION 7. One is a JumpDB entry
        // keyed by an activity class name with a JSON value, the other a STRING entry.
        synchronized (server.store) {
            server.store.table("config").add(Store.row("VERSION", 7L, "CAR_ID", "config-test-car", "PATH", "JumpDB",
                    "KEY", jumpKey, "VALUE", "{\"OLDNAME\":\"StationDetailAct\",\"PATH\":\"http://127.0.0.1/imgs\",\"PARAMS\":\"a=1\"}"));
            server.store.table("config").add(Store.row("VERSION", 7L, "CAR_ID", "config-test-car", "PATH", "STRING",
                    "KEY", "RegisterAct_sendVoice", "VALUE", "请留意来电"));
        }

        Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "CLW_UPDATECONFIG");
        deliver(push);
        // deliver returns before the config has been fetched, so the test polls JumpDB for the
        // key.
        waitFor(() -> JumpDB.getInstance().getData(app, jumpKey) != null);

        assertEquals("http://127.0.0.1/imgs", JumpDB.getInstance().getData(app, jumpKey).getString("PATH"));
        // The second argument is only a fallback, so a match proves the pushed value replaced it.
        assertEquals("请留意来电", MainApp.getStringMgr().get("RegisterAct_sendVoice", "验证码已发送，请注意接听"));
        // VERSION 7L from the rows ends up stored as the string "7".
        assertEquals("7", SpUtils.getString(app, "UPDATEVERSIONCODE"));
    }

    @Test
    public void configPushAnsweredByAnErrorPageChangesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean served = new AtomicBoolean();
        // Overrides the config endpoint with an HTML error page instead of the usual reply, and
        // records that it was hit.
        server.on("SysAction/checkUpdateConfig.do", req -> {
            served.set(true);
            return new Server.Raw("text/html", "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8"));
        });
        try {
            deliver(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                    .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "CLW_UPDATECONFIG"));
            waitFor(served::get);
            // After the request has been served, the test waits one more second so that a late
            // write would still be seen. The waitFor on a deadline serves only as a delay here.
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end);
            // With the default "0", an unchanged value means no version was stored from the error
            // page.
            assertEquals("0", SpUtils.getString(app, "UPDATEVERSIONCODE", "0"));
        } finally {
            // Resetting in finally keeps the override from leaking into other tests even when an
            // assertion fails.
            server.reset();
        }
    }

    @Test
    public void bindInfoIsKeptAndANotificationClickOpensHomeWithItsRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bind result carrying app, user, channel and request ids.
        deliver(new Intent(PushConstants.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_APP_ID, "app-1").putExtra(PushConstants.EXTRA_USER_ID, "push-user-1")
                .putExtra(PushConstants.EXTRA_CHANNEL_ID, "channel-1").putExtra(PushConstants.EXTRA_REQUEST_ID, "req-1"));
        assertTrue(new BaiduMgr(app).hasBind(app));
        // The bind info is kept as JSON under BAIDU_BIND_INFO, with the channel id under
        // channelId.
        assertEquals("channel-1", ((JSONObject) SpUtils.getJson(app, "BAIDU_BIND_INFO")).getString("channelId"));

        // The click extra holds the route in PATH and an index given as the string "!!4". The
        // assertions below require HomeAct to receive that index as the int 4.
        deliver(new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_EXTRA, "{\"PATH\":\"com.telbelio.app.module.common.activity.ImageWallAct\",\"index\":\"!!4\"}"));
        // The home screen is started from the application itself, so its intent is read from the
        // application's shadow.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.telbelio.app.module.home.activity.HomeAct", home.getComponent().getClassName());
        assertEquals("com.telbelio.app.module.common.activity.ImageWallAct", home.getStringExtra("PATH"));
        assertEquals(4, home.getIntExtra("index", 0));
    }

    @Test
    public void updatePushOffersANewerVersionWhoseDownloadOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the installed versionCode at 0, any version the backend reports counts as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // An activity in the foreground for the update dialog. The download screen is expected to
        // be started from it, as the check on its shadow below shows.
        LoginAct onTop = Robolectric.buildActivity(LoginAct.class).setup().get();

        deliver(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "CLW_UPDATE"));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        // The dialog's right button accepts the update.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.my_dialog_right).performClick();

        Intent download = shadowOf(onTop).getNextStartedActivity();
        assertEquals(DownLoadAct.class.getName(), download.getComponent().getClassName());
        // The download URL is the image server context plus the backend's apk path, and the target
        // file lies under the app's CLW path.
        assertEquals(EnvMgr.getImageServerCtx() + "apk/app-1.apk", download.getStringExtra("url"));
        assertEquals(MainApp.getCLWPath() + "update_1.apk", download.getStringExtra("fileName"));
    }
}
