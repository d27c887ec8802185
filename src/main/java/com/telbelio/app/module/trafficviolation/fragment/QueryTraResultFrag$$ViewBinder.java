/*
 * Finds the common_list view in the fragment's inflated view and stores it in
 * QueryTraResultFrag.listView. unbind sets the field back to null.
 */
package com.telbelio.app.module.trafficviolation.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.telbelio.app.R;

/**
 * 查询结果
 *
 */
public class QueryTraResultFrag$$ViewBinder<T extends QueryTraResultFrag> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.common_list, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
  }
}
