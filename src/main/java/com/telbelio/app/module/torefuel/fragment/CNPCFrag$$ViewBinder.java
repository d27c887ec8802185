/*
 * Wires CNPCFrag's views for ButterKnife: each required view is looked up by id in the source,
 * cast into the matching field on the target, and given a debounced click listener where the
 * fragment handles clicks. Both ID card image views route to ivClick with the clicked view, so
 * ivClick tells the sides apart by id. The next button routes to nextBtnClick. unbind clears the
 * five view fields so the fragment keeps no view references after teardown.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

public class CNPCFrag$$ViewBinder<T extends CNPCFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error message.
    view = finder.findRequiredView(source, R.id.new_card_front_iv, "field 'front_iv' and method 'ivClick'");
    target.front_iv = finder.castView(view, R.id.new_card_front_iv, "field 'front_iv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.ivClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.new_card_back_iv, "field 'back_iv' and method 'ivClick'");
    target.back_iv = finder.castView(view, R.id.new_card_back_iv, "field 'back_iv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.ivClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cnpc_apply_new_card_userid_et, "field 'userIdEt'");
    target.userIdEt = finder.castView(view, R.id.cnpc_apply_new_card_userid_et, "field 'userIdEt'");
    view = finder.findRequiredView(source, R.id.cnpc_apply_new_card_name_et, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.cnpc_apply_new_card_name_et, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.cnpc_apply_new_card_telephone_et, "field 'phoneEt'");
    target.phoneEt = finder.castView(view, R.id.cnpc_apply_new_card_telephone_et, "field 'phoneEt'");
    // The next button gets only a listener and no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.apply_newcard_next_btn, "method 'nextBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.nextBtnClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.front_iv = null;
    target.back_iv = null;
    target.userIdEt = null;
    target.nameEt = null;
    target.phoneEt = null;
  }
}
