/*
 * Robolectric tests of the "mine" screens: the settings menu, account info, feedback and the FAQ
 * list. Each test builds its activity directly and drives it through real view clicks. It then
 * checks the intents, toasts or stored data that follow. item() finds a settings row by its
 * visible label, so the tests follow the menu's text rather than view positions. Tests that need a
 * user call login() first; the feedback and FAQ screens are opened without one.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.mine.activity.MineAboutUsAct;
import com.telbelio.app.module.mine.activity.MineAddressAct;
import com.telbelio.app.module.mine.activity.MineCommHelpAct;
import com.telbelio.app.module.mine.activity.MineFeedBackAct;
import com.telbelio.app.module.mine.activity.MineUserInfoAct;
import com.telbelio.app.module.mine.activity.MineUserSettingAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends MineTest {

    /** The settings row of the given name. */
    private static LinearLayout item(MineUserSettingAct act, String name) {
        // Walks the direct children of the settings menu, treating each as a LinearLayout row, and
        // compares the row's name label with the given text. It returns null when no label
        // matches, so a renamed row makes the caller's performClick throw NullPointerException.
        LinearLayout menu = (LinearLayout) act.findViewById(R.id.mine_setting_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) menu.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.mine_menu_item_name)).getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void settingsOpenTheirScreensAndActions() throws Exception {
        login("13800000001", "123456");
        MineUserSettingAct act = Robolectric.buildActivity(MineUserSettingAct.class).setup().get();
        // Clicks and checks alternate on the same settings activity, pairing each row with the one
        // activity class it must open.
        item(act, "账户信息").performClick();
        assertEquals(MineUserInfoAct.class.getName(), started().getComponent().getClassName());
        item(act, "收货地址管理").performClick();
        assertEquals(MineAddressAct.class.getName(), started().getComponent().getClassName());
        item(act, "常见问题").performClick();
        assertEquals(MineCommHelpAct.class.getName(), started().getComponent().getClassName());
        item(act, "关于").performClick();
        assertEquals(MineAboutUsAct.class.getName(), started().getComponent().getClassName());
        // Robolectric only records a started activity, so the about screen is built on its own to
        // check that its version label reads the site name plus 1.0.
        MineAboutUsAct about = Robolectric.buildActivity(MineAboutUsAct.class).setup().get();
        assertEquals("示例网 1.0", ((TextView) about.findViewById(R.id.versionView)).getText().toString());
        // The support-line row must open the dialler with ACTION_DIAL and the fixed tel: URI, not
        // place a call.
        item(act, "客服电话").performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000-000", dial.getDataString());

        // A 2048-byte file in the cache directory gives clearing a known size: 2048 / 1024 = 2,
        // which the toast must report as 2KB, and the file must be gone afterwards.
        File cached = new File(act.getCacheDir(), "img.tmp");
        // Try-with-resources closes the stream before the click, so the whole 2048 bytes are on
        // disk when the size is measured.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        item(act, "清除缓存").performClick();
        assertFalse(cached.exists());
        assertEquals("已清除缓存 2KB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userInfoShowsTheUserAndLogsOut() {
        login("13800000001", "123456");
        MineUserInfoAct act = Robolectric.buildActivity(MineUserInfoAct.class).setup().get();
        // The account screen shows the phone number used to log in.
        assertEquals("13800000001", ((TextView) act.findViewById(R.id.mine_user_info_login)).getText().toString());
        act.findViewById(R.id.mine_user_info_logout).performClick();
        // After logout the user manager must hold no user info at all.
        assertNull(MainApp.getUserMgr().getUserInfo());
    }

    @Test
    public void feedbackRefusesEmptyTextAndIsStored() {
        MineFeedBackAct act = Robolectric.buildActivity(MineFeedBackAct.class).setup().get();
        // Submitting with no text only shows a toast; the screen stays open.
        act.findViewById(R.id.mine_feedback_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.mine_feedback_content)).setText("希望增加夜间模式");
        act.findViewById(R.id.mine_feedback_submit).performClick();
        // Submission completes asynchronously, so the test waits until the activity is finishing
        // before it looks for the text in the feedback table.
        waitFor(act::isFinishing);
        assertNotNull(row("feedback", "content", "希望增加夜间模式"));
    }

    @Test
    public void faqExpandsToTheAnswer() {
        MineCommHelpAct act = Robolectric.buildActivity(MineCommHelpAct.class).setup().get();
        ExpandableListView list = (ExpandableListView) act.findViewById(R.id.mine_help_list);
        // The help list is expected to hold exactly 8 question groups.
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // The child view is built straight from the adapter with no view to reuse, which is enough
        // to prove the first answer has text.
        TextView answer = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertFalse(answer.getText().toString().isEmpty());
    }
}
