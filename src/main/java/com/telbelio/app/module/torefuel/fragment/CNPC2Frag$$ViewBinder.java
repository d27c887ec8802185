/*
 * Connects CNPC2Frag to its inflated layout. bind finds each required view by id in the source,
 * casts it to the field's type and assigns it. It also attaches debouncing click listeners that
 * send three different views to the same getAddressAct method, which then tells them apart by view
 * id. unbind nulls every field that bind assigned, so the fragment stops holding those views; the
 * click listeners stay on the views.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

public class CNPC2Frag$$ViewBinder<T extends CNPC2Frag> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description names the field or method that needs the view, and it is used in the
   * error that findRequiredView raises when the id is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shop_order_form_delivery_express_receiver_phone, "field 'receiverPhoneTv'");
    target.receiverPhoneTv = finder.castView(view, R.id.shop_order_form_delivery_express_receiver_phone, "field 'receiverPhoneTv'");
    view = finder.findRequiredView(source, R.id.cnpc_apply_new_card_remark_et, "field 'remarkEt'");
    target.remarkEt = finder.castView(view, R.id.cnpc_apply_new_card_remark_et, "field 'remarkEt'");
    view = finder.findRequiredView(source, R.id.shop_order_form_delivery_express_receiver_name, "field 'receiverNameTv'");
    target.receiverNameTv = finder.castView(view, R.id.shop_order_form_delivery_express_receiver_name, "field 'receiverNameTv'");
    view = finder.findRequiredView(source, R.id.shop_order_form_delivery_station_receiver_name, "field 'stationReceiverNameTv'");
    target.stationReceiverNameTv = finder.castView(view, R.id.shop_order_form_delivery_station_receiver_name, "field 'stationReceiverNameTv'");
    view = finder.findRequiredView(source, R.id.shop_order_form_delivery_station_receiver_phone, "field 'stationReceiverPhoneTv'");
    target.stationReceiverPhoneTv = finder.castView(view, R.id.shop_order_form_delivery_station_receiver_phone, "field 'stationReceiverPhoneTv'");
    view = finder.findRequiredView(source, R.id.shop_order_form_delivery_station_address_name, "field 'stationAddressNameTv'");
    target.stationAddressNameTv = finder.castView(view, R.id.shop_order_form_delivery_station_address_name, "field 'stationAddressNameTv'");
    view = finder.findRequiredView(source, R.id.shop_order_form_delivery_express_address_name, "field 'addressNameTv'");
    target.addressNameTv = finder.castView(view, R.id.shop_order_form_delivery_express_address_name, "field 'addressNameTv'");
    view = finder.findRequiredView(source, R.id.shop_order_form_date, "field 'formDate'");
    // formDate is a plain View, so it is assigned without a cast.
    target.formDate = view;
    view = finder.findRequiredView(source, R.id.send_card2station_cb, "field 'stationCb'");
    target.stationCb = finder.castView(view, R.id.send_card2station_cb, "field 'stationCb'");
    // Three views share one handler, and DebouncingOnClickListener drops further clicks that
    // arrive before it re-enables, so a quick double tap on the confirm button triggers only one
    // submission.
    view = finder.findRequiredView(source, R.id.shop_order_form_delivery_express, "method 'getAddressAct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.getAddressAct(view);
      }
    });
    view = finder.findRequiredView(source, R.id.send_card2station_fl, "method 'getAddressAct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.getAddressAct(view);
      }
    });
    view = finder.findRequiredView(source, R.id.apply_newcard_confirm_btn, "method 'getAddressAct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.getAddressAct(view);
      }
    });
  }

  /**
   * Only the fields are cleared; the target itself and the click listeners are not touched.
   */
  @Override public void unbind(T target) {
    target.receiverPhoneTv = null;
    target.remarkEt = null;
    target.receiverNameTv = null;
    target.stationReceiverNameTv = null;
    target.stationReceiverPhoneTv = null;
    target.stationAddressNameTv = null;
    target.addressNameTv = null;
    target.formDate = null;
    target.stationCb = null;
  }
}
