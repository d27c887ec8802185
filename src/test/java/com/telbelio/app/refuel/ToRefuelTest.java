/*
 * Robolectric tests of the refuelling flow, run against a fake server store. The flow covers the
 * nearby-station list and search, the order form's price arithmetic and order creation. It also
 * covers WeChat, Alipay and offline payment, receipt printing and leaving screens while replies
 * are still pending. The helpers from RefuelTest open the screen, tap stations and reach the
 * confirm page. payTypes() and log() read payment and printer logs under the store's lock. Several
 * tests hold that lock around the user's steps, so that server replies can arrive only once the
 * screen has moved on.
 */
package com.telbelio.app.refuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.telbelio.android.common.widget.list.MyPullToRefreshListView;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.torefuel.activity.ToRefuelAct;
import com.telbelio.app.wxapi.WXPayEntryActivity;
import com.zkc.helper.printer.PrinterClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ToRefuelTest extends RefuelTest {

    @Test
    public void stationsOfTheCityNearestFirstAndSearchByName() {
        openRefuel();
        // With the location set to the test city, the title shows the city, the list holds three
        // stations, and the nearest one comes first with its distance formatted as <860m.
        assertEquals("郑州市", text(act, R.id.title_right_tv));
        assertEquals(3, stations().getCount());
        assertEquals(0, indexOf(JINSHUI));
        View row = stations().getView(0, null, list());
        assertEquals("<860m", text(row, R.id.distance));
        assertEquals("地址:郑州市金水区金水路 100 号", text(row, R.id.address));
        assertEquals("在线支付加油每升最多省0.50元", text(act, R.id.station_bouns_txt));

        AutoCompleteTextView search = (AutoCompleteTextView) act.findViewById(R.id.search_actv);
        search.setText("壳牌");
        // Sending the search action replaces the list with name matches only, here the one station
        // containing the typed text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> stations().getCount() == 1);
        assertEquals(0, indexOf("壳牌农业路加油站"));
    }

    @Test
    public void pullingUpAtTheEndListsNoStationTwice() {
        openRefuel();
        MyPullToRefreshListView pull = (MyPullToRefreshListView) act.findViewById(R.id.station_list_view);
        // The list is scrolled to its last row, so the drag below counts as pulling up for more
        // rather than refreshing.
        list().setSelection(list().getCount() - 1);
        waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        // A drag from y 800 to y 100 within 100 ms is the pull-up gesture; the test waits until
        // the refresh ends.
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 800, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 100, 0));
        waitFor(() -> !pull.isRefreshing());
        AutoCompleteTextView search = (AutoCompleteTextView) act.findViewById(R.id.search_actv);
        // Typing and then clearing the search brings back the full list, which must still hold
        // three stations with none added twice.
        search.setText("壳");
        search.setText("");
        assertEquals(3, stations().getCount());
    }

    @Test
    public void ratingsShowInACommaLocale() {
        // The German locale writes decimals with a comma, so a rating such as 4.5 must still parse
        // to exactly 4.5.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            openRefuel();
            View row = stations().getView(indexOf(JINSHUI), null, list());
            assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.popular_ratingbar)).getRating(), 0f);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void orderingNeedsLoginAndKeepsTheWholeStationId() {
        openRefuel();
        refuelAt(JINSHUI);
        // Without a login, ordering starts LoginAct for a result with request code 8888 and leaves
        // the form hidden.
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(8888, login.requestCode);
        assertEquals(View.GONE, page(1).getVisibility());

        login("13800000003", "123456");
        refuelAt(JINSHUI);
        assertEquals(View.VISIBLE, page(1).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.layout_bottom).getVisibility());
        // The station's id must reach the screen's params unchanged, as 40001.
        assertEquals("40001", act.getParams("cuid"));
    }

    @Test
    public void formComputesMoneyAndLitresFromTheStationPrices() {
        openForm();
        View form = page(1);
        click(form, R.id.to_rufuel_price_onehundred_rb);
        // With 100 yuan of 90 petrol the pay price is 90.00 and the saving 10.00.
        waitFor(() -> text(form, R.id.gas_discount_price_tv).equals("￥90.00"));
        assertEquals("￥100.0", text(form, R.id.gas_norm_price_tv));
        assertEquals("已省￥10.00", text(form, R.id.gas_discount_describe_tv));

        click(form, R.id.to_rufuel_gas_type_93);
        // With 93 petrol, 100 yuan costs 96.00, a saving of 4.00.
        assertEquals("￥96.00", text(form, R.id.gas_discount_price_tv));
        assertEquals("已省￥4.00", text(form, R.id.gas_discount_describe_tv));

        click(form, R.id.to_rufuel_rise_ll);
        assertEquals(View.VISIBLE, form.findViewById(R.id.to_rufuel_rise_et_ll).getVisibility());
        ((EditText) form.findViewById(R.id.to_rufuel_rise_et)).setText("20");
        // By litres, 20 L of 93 costs 20 × 6.25 = 125.00 at the normal price and 20 × 6.00 =
        // 120.00 to pay, so 5.00 is saved.
        assertEquals("￥120.00", text(form, R.id.gas_discount_price_tv));
        assertEquals("￥125.00", text(form, R.id.gas_norm_price_tv));
        assertEquals("已省￥5.00", text(form, R.id.gas_discount_describe_tv));
    }

    @Test
    public void pricesStayWithTheStationTheyWereAskedFor() {
        openForm();
        View form = page(1);
        click(form, R.id.to_rufuel_price_onehundred_rb);
        waitFor(() -> text(form, R.id.gas_discount_price_tv).equals("￥90.00"));
        // back at Jinshui, whose prices are held, before the Shell station's prices arrive
        synchronized (server.store) {
            // While the lock is held, the SHELL station's price reply cannot be served, so it
            // arrives after the user is back at the first station.
            click(act, R.id.back_iv);
            refuelAt(SHELL);
            click(act, R.id.back_iv);
            refuelAt(JINSHUI);
        }
        idleFor(1000);
        // The late reply must not overwrite the held prices, so the form still shows 90.00.
        assertEquals("￥90.00", text(form, R.id.gas_discount_price_tv));
        click(act, R.id.back_iv);
        refuelAt(SHELL);
        // Opened normally, the SHELL station's own prices give 98.04 for 100 yuan.
        assertEquals("￥98.04", text(form, R.id.gas_discount_price_tv));
    }

    @Test
    public void leavingBeforeTheFixOrThePricesArriveIsQuiet() {
        login("13800000003", "123456");
        openRefuel();
        synchronized (server.store) {
            refuelAt(SHELL);
            // The screen is destroyed while its price request is held back by the lock; idling
            // afterwards delivers the reply, and the test passes only if nothing throws.
            controller.pause().stop().destroy();
        }
        idleFor(1000);

        // Clearing the stored location makes the next screen wait for a network fix, and that
        // screen is destroyed before the fix is simulated.
        MainApp.getLocationMgr().setLocationInfo(null);
        ShadowLocationManager lm = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildActivity(ToRefuelAct.class, new Intent(act, ToRefuelAct.class).putExtras(new Bundle()))
                .setup().pause().stop().destroy();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(34.75);
        here.setLongitude(113.68);
        lm.simulateLocation(here);
        idleFor(1000);
    }

    @Test
    public void createdOrderCarriesTheServersAmounts() {
        openForm();
        View form = page(1);
        click(form, R.id.orderbuy_buy_btn);
        // Ordering with no amount is refused with a toast.
        assertEquals("请填写加油金额", ShadowToast.getTextOfLatestToast());

        click(form, R.id.to_rufuel_gas_type_93);
        click(form, R.id.to_rufuel_rise_ll);
        ((EditText) form.findViewById(R.id.to_rufuel_rise_et)).setText("20");
        waitFor(() -> text(form, R.id.gas_discount_price_tv).equals("￥120.00"));
        click(form, R.id.orderbuy_buy_btn);
        waitFor(() -> text(page(2), R.id.to_refuel_order_amount).equals("￥120.00"));
        assertEquals("确认订单", text(act, R.id.title_tv));
        assertEquals("已省￥5.00", text(page(2), R.id.discount_dec_tv));
        assertEquals(JINSHUI, text(page(2), R.id.name));
        Map<String, Object> o = order(act.getParams("orderId"));
        assertEquals("93汽油", o.get("GAS_TYPE"));
        // The stored order carries the amounts computed for 20 L of 93 petrol (RISE 20, NORM_PRICE
        // 125, ORDER_AMOUNT 120) and the station id 40001.
        assertEquals(20.0, o.get("RISE"));
        assertEquals(125.0, o.get("NORM_PRICE"));
        assertEquals(120.0, o.get("ORDER_AMOUNT"));
        assertEquals(40001, ((Number) o.get("SERVICE_ID")).intValue());
    }

    @Test
    public void offlinePaymentCompletesAndIsLoggedAsOffline() {
        Map<String, Object> o = toConfirm();
        click(page(2), R.id.pay_offline_ll);
        click(page(2), R.id.order_confirm_btn);
        // Offline payment marks the order paid with 90.0, and exactly one pay log of type 5 is
        // written.
        waitFor(() -> Boolean.TRUE.equals(o.get("ISPAY")));
        assertEquals("线下支付", o.get("PAY_NAME"));
        assertEquals(90.0, o.get("MONEY_PAID"));
        waitFor(() -> payTypes(o).equals(list(5)));
        waitForDialog("订单处理成，请打印小票！");
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.order_printer_btn).getVisibility());
    }

    @Test
    public void weChatAndAlipayPayOnlyWhenSet() {
        Map<String, Object> o = toConfirm();
        click(page(2), R.id.order_confirm_btn);
        // A one-element array lets the lambda store the started intent, because captured locals
        // must be effectively final.
        Intent[] wx = new Intent[1];
        waitFor(() -> (wx[0] = started(act)) != null);
        // Building the WeChat result screen from that intent reports an unpaid result, shown as a
        // toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).setup();
        assertEquals("未支付成功", ShadowToast.getTextOfLatestToast());

        click(page(2), R.id.pay_alibaba_ll);
        click(page(2), R.id.order_confirm_btn);
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled Alipay payment leaves the order unpaid; the sorted logs must then be types 1
        // and 3, one per attempt.
        assertFalse(Boolean.TRUE.equals(o.get("ISPAY")));
        waitFor(() -> payTypes(o).equals(list(1, 3)));

        // Alipay's notification settles the order before the app reports the payment.
        PayTask.setPaid(true);
        // PayTask.setPaid is static state, so the finally block sets it back for later tests.
        try {
            click(page(2), R.id.order_confirm_btn);
            waitForDialog("订单处理成，请打印小票！");
        } finally {
            PayTask.setPaid(false);
        }
        assertEquals("支付宝", o.get("PAY_NAME"));
        assertEquals(90.0, o.get("MONEY_PAID"));
    }

    @Test
    public void callButtonDialsTheStation() {
        toConfirm();
        click(page(2), R.id.to_refuel_order_call_btn);
        Intent dial = started(act);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0371-60000001", dial.getDataString());
    }

    @Test
    public void printedReceiptReachesThePrinterAndTheLog() {
        Map<String, Object> o = toConfirm();
        PrinterClass.PRINTED.clear();
        click(page(2), R.id.pay_offline_ll);
        click(page(2), R.id.order_confirm_btn);
        waitFor(() -> Boolean.TRUE.equals(o.get("ISPAY")));
        clickInDialog("确定");
        clickInDialog("Test Printer");
        waitFor(() -> !PrinterClass.PRINTED.isEmpty());
        String receipt = PrinterClass.PRINTED.get(0);
        assertTrue(receipt, receipt.contains("订单号：" + o.get("ORDER_SN") + "\r\n加油站：" + JINSHUI));
        assertTrue(receipt, receipt.contains("实付金额：￥90.00\r\n付款方式：线下支付\r\n"));
        waitFor(() -> log(o) != null);
        // The printer log's MSG is the receipt with each CR and each LF replaced by a space, so
        // every "\r\n" becomes two spaces.
        assertEquals(receipt.replaceAll("[\r\n]", " "), log(o).get("MSG"));
        // The station id is stored as a long, so the expected value is 40001L.
        assertEquals(40001L, log(o).get("STATION_ID"));
        clickInDialog("我知道了");
        assertTrue(act.isFinishing());
    }

    @Test
    public void sinopecTabShowsComingSoon() {
        openRefuel();
        click(act, R.id.tab_torefuel_sh_rl);
        assertEquals("中石化", text(act, R.id.title_tv));
        // The brand tab at page 4 shows only the coming-soon text and hides its buttons.
        assertEquals(View.VISIBLE, page(4).getVisibility());
        assertEquals("即将上线", text(page(4), R.id.blank_text));
        assertEquals(View.GONE, page(4).findViewById(R.id.blank_view_btn_ll).getVisibility());
    }

    /**
     * Builds a mutable list for comparing with payTypes().
     */
    private static List<Integer> list(Integer... v) {
        List<Integer> l = new ArrayList<>();
        for (Integer i : v) l.add(i);
        return l;
    }

    private static List<Integer> payTypes(Map<String, Object> o) {
        List<Integer> types = new ArrayList<>();
        synchronized (server.store) {
            for (Map<String, Object> l : server.store.table("payLogs")) {
                if (l.get("ORDER_ID").equals(o.get("ORDER_ID"))) types.add((Integer) l.get("PAY_TYPE"));
            }
        }
        // Pay log types are sorted, so the comparisons do not depend on the order the logs were
        // written in.
        Collections.sort(types);
        return types;
    }

    /**
     * Returns the first printer log of the order, or null while none has been written, which
     * waitFor polls for.
     */
    private static Map<String, Object> log(Map<String, Object> o) {
        synchronized (server.store) {
            for (Map<String, Object> l : server.store.table("printerLogs")) if (l.get("ORDER_ID").equals(o.get("ORDER_ID"))) return l;
        }
        return null;
    }
}
