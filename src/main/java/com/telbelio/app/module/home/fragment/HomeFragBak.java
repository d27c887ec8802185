/*
 * Home-screen fragment built on a HomeThreeView, wired only to open the system wireless settings
 * when the view asks for network setup. setAddress turns a city JSON string into a LocationInfo
 * that relabels the view and updates the app-wide location manager. Gaining focus refreshes the
 * view's data, and resume and pause start and stop its auto scroll.
 */
package com.telbelio.app.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.home.view.HomeThreeView;

import java.util.Date;

public class HomeFragBak extends BaseFragment {
    private HomeThreeView myContentView;
    /**
     * Any call opens the system wireless settings from the host activity; arguments are ignored.
     */
    private ICallback netCallback = new ICallback() {
        @Override
        public void onCallback(Object... objects) {
            getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myContentView = new HomeThreeView(getActivity());
        myContentView.setNetCallback(netCallback);
        View contentView = getView(myContentView);
        return contentView;
    }

    /**
     * Null or empty input is ignored; otherwise CITY and CITY_NAME are read, the update time is
     * set to now, and the manager is updated even if the view is not built yet.
     */
    public void setAddress(String jsonStr) {
        if (jsonStr != null && !jsonStr.isEmpty()) {
            JSONObject res = JSON.parseObject(jsonStr);
            LocationInfo newlocationInfo = new LocationInfo();
            newlocationInfo.setCityCode(res.getString("CITY"));
            newlocationInfo.setCityName(res.getString("CITY_NAME"));
            newlocationInfo.setUpdateTime(new Date());
            if (myContentView != null) {
                myContentView.changeCity(newlocationInfo.getCityName());
            }
            MainApp.getLocationMgr().updateLocationInfo(newlocationInfo);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refresh runs only when focus is gained, ahead of the superclass handler.
        if (hasFocus) {
            refreshData();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void refreshData() {
        if (myContentView != null) {
            myContentView.refreshData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Reloads the view's data through loadDatas; does nothing before onCreateView has built the
     * view.
     */
    public void refreshAdvert() {
        if (null!=myContentView) {
            myContentView.loadDatas();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        myContentView.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        myContentView.startAutoScroll();
    }
}
