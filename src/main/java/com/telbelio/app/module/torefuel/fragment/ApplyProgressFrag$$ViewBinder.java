/*
 * Binds the fragment's list field to the common_list view when its layout is bound, failing if
 * that view is missing, and sets the field back to null on unbind.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.telbelio.app.R;

public class ApplyProgressFrag$$ViewBinder<T extends ApplyProgressFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_list, "field 'list'");
    target.list = finder.castView(view, R.id.common_list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
