/*
 * Connects CNPCAct's annotated fields and back handler to its layout. bind looks up each required
 * view in source, stores the title and bottom views on the target, and wires the back icon to
 * goBack; unbind clears the two field references again.
 */
package com.telbelio.app.module.torefuel.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telbelio.app.R;

public class CNPCAct$$ViewBinder<T extends CNPCAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.layout_bottom, "field 'layoutBottomView'");
    target.layoutBottomView = view;
    view = finder.findRequiredView(source, R.id.back_iv, "method 'goBack'");
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a fast double tap on back runs goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.goBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.layoutBottomView = null;
  }
}
