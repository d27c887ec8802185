/*
 * Binds QueryTraAct's bottomView and titleTv fields to views in the source layout, and makes taps
 * on the back_iv view call the activity's goBack. unbind clears only the two fields; the click
 * listener stays on the view.
 */
package com.telbelio.app.module.trafficviolation.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

/**
 * 违章查询
 *
 */
public class QueryTraAct$$ViewBinder<T extends QueryTraAct> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.layout_bottom, "field 'bottomView'");
    target.bottomView = view;

    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");

    view = finder.findRequiredView(source, R.id.back_iv, "method 'goBack'");
    // The debouncing listener lets a quick double tap on back run goBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.bottomView = null;
    target.titleTv = null;
  }
}
