/*
 * Wires SyShFrag's blank view for ButterKnife: the button container and the text view are cast
 * into the target's fields. Both buttons get debounced listeners that call btnClick with the
 * clicked view. unbind clears only the two fields, because the buttons are held by their listeners
 * alone.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

public class SyShFrag$$ViewBinder<T extends SyShFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.blank_view_btn_ll, "field 'btnLl'");
    target.btnLl = finder.castView(view, R.id.blank_view_btn_ll, "field 'btnLl'");
    view = finder.findRequiredView(source, R.id.blank_text, "field 'blankText'");
    target.blankText = finder.castView(view, R.id.blank_text, "field 'blankText'");
    view = finder.findRequiredView(source, R.id.blank_view_btn1, "method 'btnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.btnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.blank_view_btn2, "method 'btnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.btnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.btnLl = null;
    target.blankText = null;
  }
}
