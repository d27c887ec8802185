/*
 * Connects the fragment's layout to its fields and click handlers. bind finds each required view
 * by id in the source, casts it into the matching field on the target, and attaches debounced
 * click listeners that call the target's pay, print, pay-type and dial methods. unbind clears only
 * the view fields that bind set, so it must follow bind on the same target. The click listeners
 * stay on the views themselves.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

/**
 * Generic over T so the same binder can serve ToRefuelStep3Frag and any subclass of it, since it
 * writes the fragment's package-visible fields directly.
 */
public class ToRefuelStep3Frag$$ViewBinder<T extends ToRefuelStep3Frag> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call fails at bind time if its id is missing from the inflated layout.
     * The quoted description names the field or method in that failure message, so every id listed
     * here must exist in the layout.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.alipay_checked_iv, "field 'alipayIv'");
        target.alipayIv = finder.castView(view, R.id.alipay_checked_iv, "field 'alipayIv'");
        view = finder.findRequiredView(source, R.id.offline_checked_iv, "field 'offlineIv'");
        target.offlineIv = finder.castView(view, R.id.offline_checked_iv, "field 'offlineIv'");
        view = finder.findRequiredView(source, R.id.img, "field 'stationIv'");
        target.stationIv = finder.castView(view, R.id.img, "field 'stationIv'");
        view = finder.findRequiredView(source, R.id.norm_price_tv, "field 'norm_price_tv'");
        target.norm_price_tv = finder.castView(view, R.id.norm_price_tv, "field 'norm_price_tv'");
        // This view backs both a field and a click method, so a single lookup feeds both the cast
        // and the listener, and the description names both.
        view = finder.findRequiredView(source, R.id.order_confirm_btn, "field 'confirmBtn' and method 'pay'");
        target.confirmBtn = finder.castView(view, R.id.order_confirm_btn, "field 'confirmBtn'");
        // A DebouncingOnClickListener drops further clicks until the main thread has run again, so
        // a fast double tap on confirm calls pay only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.pay();
            }
        });
        view = finder.findRequiredView(source, R.id.weixinpay_checked_iv, "field 'weixinpayIv'");
        target.weixinpayIv = finder.castView(view, R.id.weixinpay_checked_iv, "field 'weixinpayIv'");
        view = finder.findRequiredView(source, R.id.order_printer_btn, "field 'printerBtn' and method 'goPrinter'");
        target.printerBtn = finder.castView(view, R.id.order_printer_btn, "field 'printerBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.goPrinter();
            }
        });
        view = finder.findRequiredView(source, R.id.to_refuel_order_amount, "field 'amount'");
        target.amount = finder.castView(view, R.id.to_refuel_order_amount, "field 'amount'");
        view = finder.findRequiredView(source, R.id.discount_dec_tv, "field 'discount_dec_tv'");
        target.discount_dec_tv = finder.castView(view, R.id.discount_dec_tv, "field 'discount_dec_tv'");
        view = finder.findRequiredView(source, R.id.name, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.address, "field 'addressTv'");
        target.addressTv = finder.castView(view, R.id.address, "field 'addressTv'");
        // The three pay-option rows get no field, only a listener. Each listener passes the tapped
        // view so chosePayType can tell the rows apart by id.
        view = finder.findRequiredView(source, R.id.pay_weixin_ll, "method 'chosePayType'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.chosePayType(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.pay_alibaba_ll, "method 'chosePayType'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.chosePayType(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.pay_offline_ll, "method 'chosePayType'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.chosePayType(p0);
            }
        });
        // The dial row is bound only for its click, which is why unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.to_refuel_order_call_btn, "method 'callPhone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.callPhone();
            }
        });
    }

    /**
     * Nulls the view fields once the fragment's view is torn down, so the fragment holds no
     * reference to the old view tree. Rows bound only for clicks have no field to clear.
     */
    @Override public void unbind(T target) {
        target.alipayIv = null;
        target.offlineIv = null;
        target.stationIv = null;
        target.norm_price_tv = null;
        target.confirmBtn = null;
        target.weixinpayIv = null;
        target.printerBtn = null;
        target.amount = null;
        target.discount_dec_tv = null;
        target.nameTv = null;
        target.addressTv = null;
    }
}
