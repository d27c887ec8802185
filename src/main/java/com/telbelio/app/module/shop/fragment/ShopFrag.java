/*
 * Builds a new ShopCategoryView on each onCreateView and returns it through BaseFragment.getView
 * as the fragment's content.
 */
package com.telbelio.app.module.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.shop.view.ShopCategoryView;

/**
 * 商城：商品分类
 */
public class ShopFrag extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getView(new ShopCategoryView(getActivity()));
	}
}
