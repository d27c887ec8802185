/*
 * Connects the refuel form's layout views to the fields and click handlers of a ToRefuelStep2Frag.
 * bind looks up each required view by id in source and casts it into the matching field of target.
 * It also puts debounced click listeners on the buy button and the two mode rows, which call
 * goClearing or typellClick. unbind sets the same fields back to null. bind has to run before the
 * fragment touches any of these fields, and unbind runs once the view is gone.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

public class ToRefuelStep2Frag$$ViewBinder<T extends ToRefuelStep2Frag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id, and the quoted text names the
    // field in that error; castView then casts to the field's declared type.
    view = finder.findRequiredView(source, R.id.to_rufuel_price_iv, "field 'priceIv'");
    target.priceIv = finder.castView(view, R.id.to_rufuel_price_iv, "field 'priceIv'");
    view = finder.findRequiredView(source, R.id.to_rufuel_rise_tv, "field 'riseTv'");
    target.riseTv = finder.castView(view, R.id.to_rufuel_rise_tv, "field 'riseTv'");
    view = finder.findRequiredView(source, R.id.gas_discount_describe_tv, "field 'discount_describe_tv'");
    target.discount_describe_tv = finder.castView(view, R.id.gas_discount_describe_tv, "field 'discount_describe_tv'");
    view = finder.findRequiredView(source, R.id.to_rufuel_price_money_et, "field 'priceMoneyEt'");
    target.priceMoneyEt = finder.castView(view, R.id.to_rufuel_price_money_et, "field 'priceMoneyEt'");
    view = finder.findRequiredView(source, R.id.gas_norm_price_tv, "field 'normPriceTv'");
    target.normPriceTv = finder.castView(view, R.id.gas_norm_price_tv, "field 'normPriceTv'");
    view = finder.findRequiredView(source, R.id.to_rufuel_rise_et, "field 'riseEt'");
    target.riseEt = finder.castView(view, R.id.to_rufuel_rise_et, "field 'riseEt'");
    view = finder.findRequiredView(source, R.id.to_rufuel_rise_et_ll, "field 'rufuelRisell'");
    target.rufuelRisell = finder.castView(view, R.id.to_rufuel_rise_et_ll, "field 'rufuelRisell'");
    view = finder.findRequiredView(source, R.id.to_rufuel_price_money_ll, "field 'priceMoneyll'");
    target.priceMoneyll = finder.castView(view, R.id.to_rufuel_price_money_ll, "field 'priceMoneyll'");
    view = finder.findRequiredView(source, R.id.to_rufuel_price_radiogroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.to_rufuel_price_radiogroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.to_rufuel_rise_iv, "field 'riseIv'");
    target.riseIv = finder.castView(view, R.id.to_rufuel_rise_iv, "field 'riseIv'");
    view = finder.findRequiredView(source, R.id.to_rufuel_gas_type_radiogroup, "field 'typeGroup'");
    target.typeGroup = finder.castView(view, R.id.to_rufuel_gas_type_radiogroup, "field 'typeGroup'");
    view = finder.findRequiredView(source, R.id.gas_discount_price_tv, "field 'discount_price_tv'");
    target.discount_price_tv = finder.castView(view, R.id.gas_discount_price_tv, "field 'discount_price_tv'");
    view = finder.findRequiredView(source, R.id.to_rufuel_price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.to_rufuel_price_tv, "field 'priceTv'");
    // The buy button is wired as a method binding, so no field keeps it; the debouncing listener
    // drops a click that follows too closely, which keeps a double tap from running goClearing
    // twice.
    view = finder.findRequiredView(source, R.id.orderbuy_buy_btn, "method 'goClearing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goClearing();
      }
    });
    // Both mode rows share typellClick, which receives the clicked view p0 and tells the rows
    // apart by its id.
    view = finder.findRequiredView(source, R.id.to_rufuel_price_ll, "method 'typellClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.typellClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.to_rufuel_rise_ll, "method 'typellClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.typellClick(p0);
      }
    });
  }

  /**
   * Only the thirteen view fields are cleared here; the click listeners stay on their views and
   * are discarded together with them.
   */
  @Override public void unbind(T target) {
    target.priceIv = null;
    target.riseTv = null;
    target.discount_describe_tv = null;
    target.priceMoneyEt = null;
    target.normPriceTv = null;
    target.riseEt = null;
    target.rufuelRisell = null;
    target.priceMoneyll = null;
    target.radioGroup = null;
    target.riseIv = null;
    target.typeGroup = null;
    target.discount_price_tv = null;
    target.priceTv = null;
  }
}
