/*
 * Tests the station detail screen and the screens it opens. open starts it for a station cuid with
 * type 1 and the ordered items 1 and 3, and returns once the station name is filled. follow builds
 * the screen started last and asserts its class, without waiting. The tests check the station's
 * shown fields, the dial and map Intents, the comment, intro, repair-list and more-photos views,
 * and how the screen handles an unknown station. The class extends AppTest rather than ShopCase,
 * so it keeps its own text helper.
 */
package com.telbelio.app.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.module.station.activity.StationCommentAct;
import com.telbelio.app.module.station.activity.StationDetailAct;
import com.telbelio.app.module.station.activity.StationIntruduceAct;
import com.telbelio.app.module.station.activity.StationRepairListAct;
import com.telbelio.app.module.station.view.StationDetailView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class StationDetailTest extends AppTest {

    /**
     * A non-empty station name marks the reply as shown, so callers can read the other fields at
     * once.
     */
    private StationDetailAct open(String cuid) {
        Intent in = new Intent().putExtra("cuid", cuid).putExtra("type", 1)
                .putIntegerArrayListExtra("items", new ArrayList<>(Arrays.asList(1, 3)));
        StationDetailAct act = Robolectric.buildActivity(StationDetailAct.class, in).setup().get();
        waitFor(() -> ((TextView) act.findViewById(R.id.station_name)).length() > 0);
        return act;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Takes the started Intent without waiting, so it suits only screens that a click starts at
     * once.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    @Test
    public void showsTheStationAndCallsAndNavigates() {
        StationDetailAct act = open("1");
        assertEquals("金水汽修", text(act, R.id.station_name));
        assertEquals("4人评论", text(act, R.id.station_comment_count));
        assertEquals("8:00-20:00", text(act, R.id.station_bussine_time));
        // Only 2 of the station's services and 3 of its 4 comments are shown on the detail screen.
        assertEquals(2, ((ListView) act.findViewById(R.id.service_item_list)).getCount());
        assertEquals(3, ((ListView) act.findViewById(R.id.comment_list)).getCount());

        act.findViewById(R.id.station_detail_call_view).performClick();
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL only opens the dialer with the number, unlike ACTION_CALL.
        assertEquals("tel:0371-60000001", call.getDataString());

        // a map app is installed: navigation opens it at the station
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:34.7,113.55?q=34.7,113.55"));
        ResolveInfo map = new ResolveInfo();
        map.activityInfo = new ActivityInfo();
        map.activityInfo.packageName = "maps";
        map.activityInfo.name = "maps.Main";
        // Registers an app for the geo Intent so it resolves, and the map button then starts an
        // Intent with the station's coordinates.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(geo, map);
        act.findViewById(R.id.station_detail_map_view).performClick();
        assertEquals(geo.getData(), shadowOf(act).getNextStartedActivity().getData());
    }

    @Test
    public void opensCommentsIntroServicesAndMorePhotos() {
        StationDetailAct act = open("1");
        act.findViewById(R.id.more_comment_view).performClick();
        StationCommentAct comments = follow(act, StationCommentAct.class);
        ListView list = (ListView) comments.findViewById(R.id.common_list);
        // The comment screen lists all 4 comments behind the count of 4人评论.
        waitFor(() -> list.getCount() == 4);

        act.findViewById(R.id.service_intruduce_view).performClick();
        StationIntruduceAct intro = follow(act, StationIntruduceAct.class);
        assertTrue(text(intro, R.id.station_intruduce_text).contains("更换刹车片"));

        // all four repair services, the two ordered ones marked
        act.findViewById(R.id.service_item_view).performClick();
        StationRepairListAct repairs = follow(act, StationRepairListAct.class);
        ListView items = (ListView) repairs.findViewById(R.id.common_list);
        // The repair list shows all 4 services; the first is ordered item 1 and has its mark
        // visible, and the second does not.
        assertEquals(4, items.getCount());
        View first = items.getAdapter().getView(0, null, items);
        View second = items.getAdapter().getView(1, null, items);
        assertEquals(View.VISIBLE, first.findViewById(R.id.station_service_item_mark).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.station_service_item_mark).getVisibility());

        act.findViewById(R.id.station_detail_more_btn).performClick();
        LinearLayout more = (LinearLayout) act.findViewById(R.id.station_detail_more_list);
        // The more button loads one extra photo view into the list.
        waitFor(() -> more.getChildCount() == 1);
    }

    @Test
    public void unknownStationIsReported() {
        // Station 99 is unknown, and no items extra is passed.
        Intent in = new Intent().putExtra("cuid", "99").putExtra("type", 1);
        StationDetailAct act = Robolectric.buildActivity(StationDetailAct.class, in).setup().get();
        waitFor(() -> "服务站不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.findViewById(R.id.station_name).isShown());
        // a reply without stationInfo: comments and intro have nothing to open
        StationDetailView view = new StationDetailView(act);
        // An empty reply with a null second argument leaves both links with nothing to start.
        view.setViewData(new JSONObject(), null);
        view.findViewById(R.id.more_comment_view).performClick();
        view.findViewById(R.id.service_intruduce_view).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
