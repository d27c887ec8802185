/*
 * Connects ToRefuelPayAct's annotated fields and back handler to its layout. bind finds the bottom
 * bar, title and right-hand title views and stores them on the target, and wires the back icon to
 * goBack through a debouncing listener; unbind sets the three fields back to null.
 */
package com.telbelio.app.module.torefuel.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

public class ToRefuelPayAct$$ViewBinder<T extends ToRefuelPayAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_bottom, "field 'layoutBottom'");
    target.layoutBottom = view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.title_right_tv, "field 'cityTv'");
    target.cityTv = finder.castView(view, R.id.title_right_tv, "field 'cityTv'");
    view = finder.findRequiredView(source, R.id.back_iv, "method 'goBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.goBack();
      }
    });
  }

  /**
   * Clears only the fields that bind set; the back click listener stays attached to its view.
   */
  @Override public void unbind(T target) {
    target.layoutBottom = null;
    target.titleTv = null;
    target.cityTv = null;
  }
}
