/*
 * Tests BaiduPushReceiver by calling onReceive directly with push intents. A notification click
 * first starts HomeAct; delivering that intent to the home screen then opens the class named by
 * PATH, with the other fields as extras. A bind message must end with its channel and the client
 * id stored on the server.
 */
package com.telbelio.app.web;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.mine.activity.MineAboutUsAct;
import com.telbelio.app.receiver.BaiduPushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends WebTest {

    private static void push(Intent intent) {
        new BaiduPushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void notificationClickOpensItsPathOnTheHomeScreenOnTop() {
        startHome();
        push(new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK)
                .putExtra(PushConstants.EXTRA_EXTRA, "{\"PATH\":\"" + MineAboutUsAct.class.getName() + "\",\"from\":\"push\"}"));
        // The click starts HomeAct rather than the target; handing that intent to the running home
        // screen is what opens MineAboutUsAct.
        Intent click = started();
        assertEquals(HomeAct.class.getName(), click.getComponent().getClassName());
        home.newIntent(click);
        Intent opened = started();
        assertEquals(MineAboutUsAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("from"));
    }

    @Test
    public void bindIsReportedToTheServer() {
        push(new Intent(PushConstants.ACTION_RECEIVE).putExtra(PushConstants.EXTRA_APP_ID, "app")
                .putExtra(PushConstants.EXTRA_USER_ID, "u1").putExtra(PushConstants.EXTRA_CHANNEL_ID, "ch-7")
                .putExtra(PushConstants.EXTRA_REQUEST_ID, "r1"));
        String client = MainApp.getSecretMgr().getClientId();
        // The report is sent asynchronously, so the store is polled under its lock until a bind
        // with this channel and client id is found.
        waitFor(() -> {
            synchronized (server.store) {
                return server.store.table("pushBinds").stream()
                        .anyMatch(b -> "ch-7".equals(b.get("baiduChannelId")) && client.equals(b.get("clientId")));
            }
        });
    }
}
