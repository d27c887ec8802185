/*
 * Connects QueryTraFrag's annotated view fields to the views in its inflated layout and sends taps
 * on four containers to its btnClick method. bind runs once for each created view, and unbind runs
 * when that view is torn down. Each field is found by resource id and then cast to the field's
 * declared type. The quoted description names the field or method in ButterKnife's error when a
 * view is missing or has the wrong type.
 */
package com.telbelio.app.module.trafficviolation.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

public class QueryTraFrag$$ViewBinder<T extends QueryTraFrag> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view passed in by ButterKnife.bind(this, view) in onCreateView, so every
   * lookup searches only that layout. The local view is reused for each lookup before its cast or
   * listener is applied.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.query_tra_carengine_ll, "field 'carengineLayout'");
    target.carengineLayout = finder.castView(view, R.id.query_tra_carengine_ll, "field 'carengineLayout'");
    view = finder.findRequiredView(source, R.id.query_tra_carnum_et, "field 'carnumEt'");
    target.carnumEt = finder.castView(view, R.id.query_tra_carnum_et, "field 'carnumEt'");
    view = finder.findRequiredView(source, R.id.query_tra_carnum1_tv, "field 'carnum1Tv'");
    target.carnum1Tv = finder.castView(view, R.id.query_tra_carnum1_tv, "field 'carnum1Tv'");
    view = finder.findRequiredView(source, R.id.query_tra_carcode_et, "field 'carcodeEt'");
    target.carcodeEt = finder.castView(view, R.id.query_tra_carcode_et, "field 'carcodeEt'");
    view = finder.findRequiredView(source, R.id.query_tra_carengine_et, "field 'carengineEt'");
    target.carengineEt = finder.castView(view, R.id.query_tra_carengine_et, "field 'carengineEt'");
    view = finder.findRequiredView(source, R.id.query_tra_carcode_ll, "field 'carcodeLayout'");
    target.carcodeLayout = finder.castView(view, R.id.query_tra_carcode_ll, "field 'carcodeLayout'");
    view = finder.findRequiredView(source, R.id.query_tra_select_pro_tv, "field 'proTv'");
    target.proTv = finder.castView(view, R.id.query_tra_select_pro_tv, "field 'proTv'");
    view = finder.findRequiredView(source, R.id.query_tra_select_cartype_tv, "field 'cartypeTv'");
    target.cartypeTv = finder.castView(view, R.id.query_tra_select_cartype_tv, "field 'cartypeTv'");
    view = finder.findRequiredView(source, R.id.query_tra_select_city_tv, "field 'cityTv'");
    target.cityTv = finder.castView(view, R.id.query_tra_select_city_tv, "field 'cityTv'");
    // All four clickable ids forward to the same btnClick, which tells them apart by view id. The
    // debouncing listener drops a second tap that lands before the first has been handled, so a
    // quick double tap cannot open two dialogs or send two queries.
    view = finder.findRequiredView(source, R.id.query_tra_select_pro_ll, "method 'btnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.query_tra_select_city_ll, "method 'btnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.query_tra_select_cartype_ll, "method 'btnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.query_tra_query_btn, "method 'btnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btnClick(p0);
        }
      });
  }

  /**
   * Only the nine view fields are cleared, so the fragment stops holding the old view tree. The
   * click listeners stay on those views and go away with them.
   */
  @Override public void unbind(T target) {
    target.carengineLayout = null;
    target.carnumEt = null;
    target.carnum1Tv = null;
    target.carcodeEt = null;
    target.carengineEt = null;
    target.carcodeLayout = null;
    target.proTv = null;
    target.cartypeTv = null;
    target.cityTv = null;
  }
}
