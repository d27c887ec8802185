/*
 * Tests reopening a refuelling order from the order list, as ToRefuelPayAct with the "orderView"
 * source. The first opening shows the order's amounts and pays it offline. The second must show it
 * as paid, hide the confirm button and reprint the receipt through the test printer.
 */
package com.telbelio.app.refuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telbelio.app.R;
import com.telbelio.app.module.torefuel.activity.ToRefuelPayAct;
import com.zkc.helper.printer.PrinterClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class ToRefuelPayTest extends RefuelTest {

    /** Opens an order from "my orders" as the order list does. */
    private static ToRefuelPayAct open(Object orderId) {
        // The order id is always passed as a String, whatever type the store holds it as.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToRefuelPayAct.class)
                .putExtra("orderId", String.valueOf(orderId)).putExtra("from", "orderView");
        ToRefuelPayAct pay = Robolectric.buildActivity(ToRefuelPayAct.class, intent).setup().get();
        // The screen is usable only once the order amount has been loaded, so opening waits for
        // that label to fill.
        waitFor(() -> text(pay, R.id.to_refuel_order_amount).length() > 0);
        return pay;
    }

    @Test
    public void existingOrderIsPaidAndItsReceiptReprinted() {
        Map<String, Object> o = toConfirm();
        // The refuelling activity from toConfirm() is closed, so the order is handled only through
        // the reopened screen.
        act.finish();
        ToRefuelPayAct pay = open(o.get("ORDER_ID"));
        assertEquals("订单详情", text(pay, R.id.title_tv));
        assertEquals(JINSHUI, text(pay, R.id.name));
        assertEquals("￥90.00", text(pay, R.id.to_refuel_order_amount));
        assertEquals("￥100.0", text(pay, R.id.norm_price_tv));
        assertEquals("已省￥10.00", text(pay, R.id.discount_dec_tv));
        click(pay, R.id.pay_offline_ll);
        click(pay, R.id.order_confirm_btn);
        waitFor(() -> Boolean.TRUE.equals(o.get("ISPAY")));

        // PRINTED is a static list shared between tests, so it is cleared first and only this
        // reprint is counted.
        PrinterClass.PRINTED.clear();
        ToRefuelPayAct again = open(o.get("ORDER_ID"));
        assertEquals("￥90.00", text(again, R.id.to_refuel_order_amount));
        // 0 is View.VISIBLE and 8 is View.GONE: a paid order keeps the offline mark and loses its
        // confirm button.
        assertEquals(0, again.findViewById(R.id.offline_checked_iv).getVisibility());
        assertEquals(8, again.findViewById(R.id.order_confirm_btn).getVisibility());
        click(again, R.id.order_printer_btn);
        clickInDialog("Test Printer");
        waitFor(() -> !PrinterClass.PRINTED.isEmpty());
        String receipt = PrinterClass.PRINTED.get(0);
        assertTrue(receipt, receipt.contains("加油金额：￥100.0\r\n实付金额：￥90.00\r\n付款方式：线下支付\r\n"));
    }
}
