/*
 * Shows the refuel home list for the user's city and routes taps on its items. On creation it uses
 * the cached location if there is one, otherwise it waits for a fresh fix. It then passes the city
 * name to the view and the hosting ToRefuelAct and refreshes the list. A tapped item either moves
 * the activity to page 1 with the station's fields or opens login.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.gps.OnLocationChangeListener;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.torefuel.activity.ToRefuelAct;
import com.telbelio.app.module.torefuel.view.ToRefuelHomeView;

/**
 * Receives item taps because the view's click handler is set to this fragment.
 */
public class ToRefuelFrag extends BaseFragment implements ICallback {
  
  ToRefuelHomeView view;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = new ToRefuelHomeView(getActivity());
    final LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
    if (info != null) {
      getData(info);
    } else {
      MainApp.getLocationMgr().getCurLocationInfo(new OnLocationChangeListener() {
        
        @Override
        public void locationChanged(LocationInfo locationInfo) {
          // A fix that arrives after the screen was left has no list to refresh.
          if (getActivity() == null)
            return;
          // Here the cached info is always null, so a failed fix only refreshes the list, with no
          // city set.
          if (locationInfo == null)
            getData(info);
          else
            getData(locationInfo);
        }
      });
    }
    
    view.setOnItemClick(this);
    return getView(view);
  }
  
  /**
   * The city stays empty when info is null, but the list is refreshed either way; the cast assumes
   * the host is ToRefuelAct.
   */
  public void getData(LocationInfo info) {
    String cityname = "";
    if (info != null)
      cityname = info.getCityName();
    System.out.println("cityname================="+cityname);
    if (info != null) {
      view.setCityName(info.getCityName());
      ((ToRefuelAct)getActivity()).changeCity(cityname);
    }
    view.refreshData();
  };
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }
  
  
  
  @Override
  public void onCallback(Object... objects) {
    JSONObject data = (JSONObject)objects[1];
    // When logged in, the row's fields go into the activity's params as strings, with CUID turned
    // to text, before switching to page 1.
    if (MainApp.getUserMgr().getUserInfo() != null) {
      Bundle bundle = new Bundle();
      bundle.putInt("cuid", data.getIntValue("CUID"));
      bundle.putString("labelCn", data.getString("LABEL_CN"));
      bundle.putString("ADDRESS", data.getString("ADDRESS"));
      bundle.putString("IMG", data.getString("IMG"));
      bundle.putString("PHONE", data.getString("PHONE"));
      ((ToRefuelAct)getActivity()).addparams("cuid", data.getIntValue("CUID")+"");
      ((ToRefuelAct)getActivity()).addparams("labelCn",  data.getString("LABEL_CN"));
      ((ToRefuelAct)getActivity()).addparams("ADDRESS",  data.getString("ADDRESS"));
      ((ToRefuelAct)getActivity()).addparams("IMG",  data.getString("IMG"));
      ((ToRefuelAct)getActivity()).addparams("PHONE",  data.getString("PHONE"));
      ((ToRefuelAct)getActivity()).changePage(1);
    } else {
      // The request code lets the returned login result be matched to this tap.
      ActivityHelper.toActForResult(getActivity(), LoginAct.class, null, TO_REFUEL_ITEM_BUY);
    }
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops view bindings once the view is gone.
    ButterKnife.unbind(this);
  }
  
  public static final int TO_REFUEL_ITEM_BUY = 8888;
}
