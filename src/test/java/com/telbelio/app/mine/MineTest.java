package com.telbelio.app.mine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.module.mine.activity.MineOrderAct;
import com.telbelio.app.module.mine.view.OrderTypeListView;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Helpers of the mine tests. */
abstract class MineTest extends AppTest {

    /** The next screen the app started, or null. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks a view of the dialog shown last. */
    protected static void clickInDialog(int id) {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pw.getContentView().findViewById(id).performClick();
    }

    /** Clicks the action bar's right-hand view (createRightView). */
    protected static void clickBarRight(SherlockFragmentActivity act) {
        ((View) act.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right_img).getParent()).performClick();
    }

    /** A row of the backend's table, or null. */
    protected static Map<String, Object> row(String table, String key, Object value) {
        synchronized (server.store) {
            for (Map<String, Object> r : server.store.table(table)) {
                if (String.valueOf(value).equals(String.valueOf(r.get(key)))) return r;
            }
        }
        return null;
    }

    /** The order list's row view of the order, or null while it is not listed. */
    protected static View orderRow(MineOrderAct act, int orderId) {
        ExpandableListView lv = ((OrderTypeListView) act.findViewById(R.id.mine_order_list)).getRefreshableView();
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((JSONObject) a.getChild(g, c)).getIntValue("ORDER_ID") == orderId) {
                    return a.getChildView(g, c, false, null, lv);
                }
            }
        }
        return null;
    }
}
