/*
 * Exercises the home screen and the screens it leads to against the backend replacement. It covers
 * launching through IndexAct, with an update dialog online and a network toast offline, and
 * switching tabs and the back key. It also covers recreating, banner, advert and recommend tiles,
 * picking a city, and switching cars with the mileage dialog. Most steps start a screen, click a
 * view and read the next started intent, so the order of started() calls must match the order of
 * starts. The car field holds the very row object placed in the backend store, so the last test
 * can poll it for values the backend writes.
 */
package com.telbelio.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.common.activity.DistrictSelectAct;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.home.activity.IndexAct;
import com.telbelio.app.module.home.fragment.HomeFrag;
import com.telbelio.app.module.home.view.HomeRecommendView;
import com.telbelio.app.module.infomation.fragment.InfomationFrag;
import com.telbelio.app.module.mine.activity.MineCarAct;
import com.telbelio.app.module.mine.fragment.MineHomeFrag;
import com.telbelio.app.module.shop.fragment.ShopFrag;
import com.telbelio.app.module.station.fragment.StationFrag;
import com.telbelio.app.module.torefuel.activity.ToRefuelAct;
import com.telbelio.app.module.trafficviolation.activity.QueryTraAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import backend.Store;

public class HomeTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by homeWithCars; it is the live store row, not a copy made from it.
     */
    private Map<String, Object> car;

    private static void idleFor(int ms) {
        // Advances the main looper's clock by the given time, running the tasks that come due,
        // without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent started() {
        // Each call takes the next intent off the application's started queue, so repeated calls
        // return successive starts, or null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static HomeAct home(Intent intent) {
        return Robolectric.buildActivity(HomeAct.class, intent).setup().get();
    }

    private static Fragment shown(HomeAct act) {
        // Reads the activity's private tab map by reflection and returns the first fragment that
        // is not hidden, or null if all are hidden.
        Map<Integer, Fragment> tabs = ReflectionHelpers.getField(act, "fragmentMap");
        for (Fragment f : tabs.values()) if (!f.isHidden()) return f;
        return null;
    }

    /** The banner wall once the backend's banners are in it. */
    private static ViewPager banners(HomeAct act, int count) {
        ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(R.id.adverwall)).getChildAt(0);
        // Polls until the adapter holds the expected number of banners. The short idle then runs
        // posted main-thread work before the caller reads the pager's pages.
        waitFor(() -> pager.getAdapter().getCount() == count);
        idleFor(100);
        return pager;
    }

    private void launch(boolean reachable) {
        // When unreachable, the app context is pointed at port 1 on the loopback address.
        if (!reachable) SpUtils.putString(app, "ENV_APPCTX", "http://127.0.0.1:1/app");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher must be IndexAct.
        assertEquals(IndexAct.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(IndexAct.class, intent).setup();
        idleFor(10);
        // After a short idle, IndexAct must have started HomeAct, whether or not the backend is
        // reachable.
        assertEquals(HomeAct.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void startOffersNewerVersionAndOpensHomeEvenOffline() {
        // With versionCode 0, the backend's version counts as newer and the dialog is offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        launch(true);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        TextView title = (TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.my_dialog_title);
        assertEquals("发现新版本 1.0", title.getText().toString());

        // A second launch, now offline, must still open home and show the network toast.
        launch(false);
        waitFor(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tabsSwitchAndBackReturnsHomeThenExits() {
        // The index extra 3 selects the fourth tab, StationFrag.
        HomeAct act = home(new Intent().putExtra("index", 3));
        ViewGroup nav = (ViewGroup) act.findViewById(R.id.home_bottombar_nav);
        Class<?>[] tabs = {HomeFrag.class, ShopFrag.class, InfomationFrag.class, StationFrag.class, MineHomeFrag.class};
        waitFor(() -> shown(act) instanceof StationFrag && nav.getChildAt(3).isSelected());
        // The tabs array maps nav position to fragment class. After each click only the clicked
        // nav child may be selected and its fragment shown.
        for (int i : new int[] {1, 2, 4}) {
            nav.getChildAt(i).performClick();
            waitFor(() -> tabs[i].isInstance(shown(act)));
            for (int j = 0; j < 5; j++) assertEquals(i == j, nav.getChildAt(j).isSelected());
        }
        // A key the screen does not handle must not be consumed.
        assertFalse(act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // From tab 4, the first back returns to the home tab. The second only shows a toast and
        // keeps the screen, and the third finishes it.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor(() -> shown(act) instanceof HomeFrag && nav.getChildAt(0).isSelected());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出键退出系统", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(act.isFinishing());
    }

    @Test
    public void recreatedHomeShowsOneTab() {
        ActivityController<HomeAct> home = Robolectric.buildActivity(HomeAct.class, new Intent()).setup();
        ((ViewGroup) home.get().findViewById(R.id.home_bottombar_nav)).getChildAt(3).performClick();
        // The fourth tab is chosen before recreating. The restored container must then show
        // exactly one fragment view, not the old and new ones stacked.
        ViewGroup tabs = (ViewGroup) home.recreate().get().findViewById(R.id.common_fragment_context);
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        assertEquals(1, shown);
    }

    @Test
    public void bannerAndMenuTileOpenTheirScreens() {
        HomeAct act = home(new Intent());
        // Four banners are expected before a city is picked.
        ViewPager pager = banners(act, 4);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        Intent route = started();
        assertEquals(ToRefuelAct.class.getName(), route.getComponent().getClassName());
        // The routed screen is built from the intent alone, so its extras must suffice.
        Robolectric.buildActivity(ToRefuelAct.class, route).setup();
        act.findViewById(R.id.to_refuel_menu_rl).performClick();
        assertEquals(ToRefuelAct.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void advertRowsShowAndOpenTheirRoutes() {
        HomeAct act = home(new Intent());
        ViewGroup rows = (ViewGroup) act.findViewById(R.id.home_advert_list);
        // Needs at least two advert rows: the first's title is checked and the second's right tile
        // opens traffic-violation search.
        waitFor(() -> rows.getChildCount() > 1);
        assertEquals("停驶退费", ((TextView) rows.getChildAt(0).findViewById(R.id.home_adver_one_title)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.home_adver_two_r).performClick();
        assertEquals(QueryTraAct.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void pickedCityShowsAndReloadsItsBanners() {
        HomeAct act = home(new Intent());
        banners(act, 4);
        act.findViewById(R.id.home_actionbar_left_city).performClick();
        Intent pick = started();
        assertTrue(pick.getBooleanExtra("SELECTCITY", false));
        DistrictSelectAct district = Robolectric.buildActivity(DistrictSelectAct.class, pick).setup().get();
        AdapterView<?> hot = (AdapterView<?>) district.findViewById(R.id.city_list);
        // Waits for the hot-city list to load with the city at position 1.
        waitFor(() -> hot.getCount() > 1 && "武汉".equals(((JSONObject) hot.getItemAtPosition(1)).getString("LABEL_CN")));
        hot.performItemClick(null, 1, 1);
        // Hands the district screen's own result intent back to home with result code 10301.
        shadowOf(act).receiveResult(pick, 10301, shadowOf(district).getResultIntent());

        assertEquals("武汉", ((TextView) act.findViewById(R.id.home_actionbar_left_city)).getText().toString());
        assertEquals("武汉", MainApp.getLocationMgr().getLastLocationInfo().getCityName());
        // The picked city's banner set is expected to hold three entries.
        ViewPager pager = banners(act, 3);
        // Moving to page 2 and idling lets that page be built. The pager's children are searched
        // by image URL tag because their order need not follow page order.
        pager.setCurrentItem(2);
        idleFor(1000);
        View notice = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View img = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (String.valueOf(img.getTag(R.id.lib_image_url)).endsWith("wh-notice.png")) notice = img;
        }
        notice.performClick();
        // The notice banner opens a web page whose URL carries the title parameter followed by a
        // trailing ampersand.
        assertEquals("http://127.0.0.1:" + server.port() + "/web/notice.html?title=门店公告&", started().getStringExtra("url"));
    }

    @Test
    public void recommendTileKeepsAnAbsoluteImageUrl() {
        // Tiles are set directly with an absolute image URL, which must reach the image tag
        // unchanged.
        HomeRecommendView tiles = new HomeRecommendView(home(new Intent()));
        String img = "https://127.0.0.1:1/l.png";
        JSONObject tile = JSONObject.parseObject("{\"TITLE\":\"保养\",\"IMG\":\"" + img + "\"}"), data = new JSONObject();
        for (String k : new String[] {"L", "RTT", "RBB", "INS"}) data.put(k, tile);
        tiles.setData(data);
        assertEquals(img, tiles.findViewById(R.id.home_l_img).getTag(R.id.lib_image_url));
    }

    private static View carButton(HomeAct act) {
        // The clickable car button is the parent of the action bar image.
        return (View) act.findViewById(R.id.action_bar_img).getParent();
    }

    /** Logs in a user with a second car (listed after the default one) and lets the car list store them. */
    private HomeAct homeWithCars() {
        // Adds a non-default car row at the head of the cars table for this phone, with a fresh
        // CUID from the store.
        synchronized (server.store) {
            car = Store.row("CUID", String.valueOf(server.store.nextId()), "phone", "13800000001", "CAR_ID", 102, "BRAND_NAME", "奥迪",
                    "TYPE_NAME", "Q5", "CAR_NAME", "2016款 2.0T 技术型", "IMG", "car/102.png", "CURR_KM", 8000, "DAY_KM", 20,
                    "PURCHASE_DATE", "20160301", "IS_DEFAULT", false);
            server.store.table("cars").add(0, car);
        }
        login("13800000001", "123456");
        HomeAct act = home(new Intent());
        // Before any car list has been loaded, the car button opens car selection.
        carButton(act).performClick();
        assertEquals(CarSelectAct.class.getName(), started().getComponent().getClassName());
        // Building MineCarAct loads the car list into the car manager; once it holds two cars, the
        // same button opens MineCarAct.
        Robolectric.buildActivity(MineCarAct.class).setup();
        waitFor(() -> MainApp.getCarMgr().getCarInfos().size() >= 2);
        carButton(act).performClick();
        assertEquals(MineCarAct.class.getName(), started().getComponent().getClassName());
        return act;
    }

    @Test
    public void nextCarKeepsItsIdAndMileage() {
        HomeAct act = homeWithCars();
        // Going to the next car must switch to the added row, keeping its CUID and its 8000 km.
        // The self-help mileage figure is filled in later, so it is polled for.
        act.findViewById(R.id.indexGoNextCarImageLayout).performClick();
        CarInfo cur = MainApp.getCarMgr().getCarInfo();
        assertEquals(car.get("CUID"), cur.getId());
        assertEquals(8000, cur.getAllKm());
        assertEquals("8000", ((TextView) act.findViewById(R.id.indexMileCenterMileNum)).getText().toString());
        waitFor(() -> "2000".equals(((TextView) act.findViewById(R.id.indexNextSelfHelpMileNum)).getText().toString()));
    }

    @Test
    public void nextCarWithoutACurrentCarOpensTheCarList() {
        HomeAct act = homeWithCars();
        // With no current car, the next-car control falls back to opening the car list.
        MainApp.getCarMgr().setCarInfo(null);
        act.findViewById(R.id.indexGoNextCarImageLayout).performClick();
        assertEquals(MineCarAct.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void mileageDialogSavesDateTotalAndDailyKm() {
        HomeAct act = homeWithCars();
        act.findViewById(R.id.indexGoNextCarImageLayout).performClick();
        act.findViewById(R.id.indexMileCurCaMileOpLiLayout).performClick();
        PopupWindow pw = shadowOf(app).getLatestPopupWindow();
        View dlg = pw.getContentView(), ok = dlg.findViewById(R.id.selfhelp_inkm_btn);
        // An empty date keeps the button off, also after a move to another field.
        dlg.findViewById(R.id.selfhelp_inkm_edit_day).requestFocus();
        assertFalse(ok.isEnabled());
        ((TextView) dlg.findViewById(R.id.selfhelp_index_car_data)).setText("20150801");
        ((TextView) dlg.findViewById(R.id.selfhelp_inkm_edit_all)).setText("9500");
        dlg.findViewById(R.id.selfhelp_index_car_data).requestFocus();
        assertTrue(ok.isEnabled());
        ((TextView) dlg.findViewById(R.id.selfhelp_inkm_edit_day)).setText("25");
        ok.performClick();
        // Confirming closes the dialog and updates the shown total and the stored purchase date at
        // once.
        assertFalse(pw.isShowing());
        assertEquals("9500", ((TextView) act.findViewById(R.id.indexMileCenterMileNum)).getText().toString());
        assertEquals("20150801", MainApp.getCarMgr().getCarInfo().getPurchaseDate());
        // The backend updates the shared row asynchronously, so the total is polled for before the
        // daily km and date are checked.
        waitFor(() -> "9500".equals(String.valueOf(car.get("CURR_KM"))));
        assertEquals("25", String.valueOf(car.get("DAY_KM")));
        assertEquals("20150801", car.get("PURCHASE_DATE"));
    }
}
