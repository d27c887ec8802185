/*
 * Home tab fragment that builds a StationHomeView, registers itself as that view's row-click
 * callback and loads the data when its view is created. On a click it packs the clicked row's CUID
 * and LABEL_CN, plus the view's current station type, into a bundle and opens StationDetailAct
 * with it.
 */
package com.telbelio.app.module.station.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.station.activity.StationDetailAct;
import com.telbelio.app.module.station.view.StationHomeView;

/**
 * 首页“服务站”页签：服务站列表，点一行打开服务站详情。
 */
public class StationFrag extends BaseFragment implements ICallback {

	private StationHomeView view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new StationHomeView(getActivity());
		// The callback is registered before refreshData, so no click can arrive without a
		// listener.
		view.setOnItemClick(this);
		view.refreshData();
		return getView(view);
	}

	@Override
	public void onCallback(Object... objects) {
		// The second argument must be the clicked row's JSONObject; the first is ignored.
		JSONObject data = (JSONObject) objects[1];
		Bundle bundle = new Bundle();
		bundle.putString("cuid", data.getString("CUID"));
		// The type is read at click time, so it is whichever type the home view shows at that
		// moment.
		bundle.putInt("type", view.getStationType());
		bundle.putString("labelCn", data.getString("LABEL_CN"));
		ActivityHelper.toAct(getActivity(), StationDetailAct.class, bundle);
	}
}
