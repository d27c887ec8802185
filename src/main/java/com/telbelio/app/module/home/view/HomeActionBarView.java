/*
 * Home-screen action bar that adds a city label on the left and a car button on the right to the
 * base MyActionBarView. Tapping the city opens district selection for request code 10300 when the
 * network is up, and otherwise asks whether to open network settings through the injected
 * netCallback. Tapping the car opens the car screen for request code 2 when a car is set, else car
 * selection. initLocation and changeCity keep the label in line with the app's location manager,
 * and refreshCarData shows a marker only while no car is set.
 */
package com.telbelio.app.module.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.gps.OnLocationChangeListener;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.common.activity.DistrictSelectAct;
import com.telbelio.app.module.common.view.DistrictSelectView;
import com.telbelio.app.module.common.widget.win.MyPopupTitleWin;
import com.telbelio.app.module.mine.activity.MineCarAct;
import com.telbelio.app.view.MyActionBarView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HomeActionBarView extends MyActionBarView implements View.OnClickListener {
    private TextView locationTextView;
    private DialogReq req;
    public HomeActionBarView(Context context) {
        super(context);
    }

    public HomeActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        locationTextView = (TextView) myCustLeftView.findViewById(R.id.home_actionbar_left_city);
        car=(ImageView) actionBarRightView.findViewById(R.id.action_bar_img);
    }

    @Override
    protected void onCustLeftViewCreate(LinearLayout self) {
        // Inflates and attaches the left block only once; the block is its own click target and is
        // handled in onClick.
        if (actionBarLeftView == null) {
            actionBarLeftView = myInflater.inflate(R.layout.home_actionbar_left, null);
            actionBarLeftView.setPadding(5, 5, 5, 5);
            actionBarLeftView.setClickable(true);
            actionBarLeftView.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            self.addView(actionBarLeftView, lp);
        }
    }

    @Override
    protected void onCustRightViewCreate(LinearLayout self) {
        // Inflates once and finds the selected-car marker; the padding values are raw pixels
        // because setPadding takes pixels.
        if (actionBarRightView == null) {
            actionBarRightView = myInflater.inflate(R.layout.home_actionbar_right, null);
            actionBarRightView.setPadding(5, 5, 15, 5);
            actionBarRightView.setClickable(true);
            actionBarRightView.setOnClickListener(this);
            carSelected=actionBarRightView.findViewById(R.id.home_selected_car);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        self.addView(actionBarRightView, lp);
    }

    @Override
    protected void onCustTitleCreate(TextView self) {
        self.setText(getResources().getString(R.string.app_name));
    }

    private View actionBarLeftView;
    private View actionBarRightView;
    private ImageView car;
    private View carSelected;

    /**
     * Injected by the owner; invoked with no arguments when the user agrees to open network
     * settings.
     */
    private ICallback netCallback;

    public void setNetCallback(ICallback netCallback) {
        this.netCallback = netCallback;
    }

    @Override
    public void onClick(View view) {
        if (view == actionBarLeftView) {
            showLocationView();
        } else if (view == actionBarRightView) {
            LogMgr.getInstance(getContext()).logClientInfo("carSelectView");
            if (MainApp.getCarMgr().getCarInfo()!=null) {
                ActivityHelper.toActForResult((Activity)getContext(), MineCarAct.class, null, 2);
            } else {
                ActivityHelper.toAct((Activity)getContext(), CarSelectAct.class, null);
            }
        }
    }

    private void showLocationView() {
        LogMgr.getInstance(getContext()).logClientInfo("cityView");
        if (NetworkMgr.isNetworkAvailable(getContext())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SELECTCITY",true);
            ActivityHelper.toActForResult((Activity)getContext(), DistrictSelectAct.class, bundle, 10300);
        } else {
            new AlertDialog.Builder(getContext()).setTitle("当前网络不可用，是否去设置网络？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (netCallback != null) {
                                netCallback.onCallback();
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    public void changeCity(String cityName) {
        // Null, empty or whitespace-only names fall back to the default city string.
        if (StringUtils.isNotBlank(cityName)) {
            locationTextView.setText(cityName);
        } else {
            locationTextView.setText(getResources().getString(R.string.home_action_left_default_city));
        }
    }

    private MyPopupTitleWin locationWin;
    private DistrictSelectView districtSelectView;
    /**
     * With a district JSON as first argument, relabels the bar and stores the city through
     * setLocationInfo; the pending dialog request, if any, is dismissed even when no district was
     * passed.
     */
    private ICallback resule = new ICallback() {
        @Override
        public void onCallback(Object... objects) {
            if (objects != null && objects.length > 0) {
                JSONObject district = (JSONObject) objects[0];
                LocationInfo newlocationInfo = new LocationInfo();
                newlocationInfo.setCityCode(district.getString("CITY"));
                newlocationInfo.setCityName(district.getString("CITY_NAME"));
                newlocationInfo.setUpdateTime(new Date());
                changeCity(newlocationInfo.getCityName());
                MainApp.getLocationMgr().setLocationInfo(newlocationInfo);
            }
            if (req != null) {
                req.dismiss();
            }
        }
    };

    public void initLocation() {
        // Acts only while locationWin is null: shows the last known city at once, or else asks the
        // location manager to update and relabels on its callback, where a null location yields
        // the default city.
        if (locationWin == null) {
            LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
            if (locationInfo != null) {
                changeCity(locationInfo.getCityName());
            } else {
                MainApp.getLocationMgr().updateLocationInfo(new OnLocationChangeListener() {
                    @Override
                    public void locationChanged(LocationInfo newLocInfo) {
                        changeCity(newLocInfo == null ? null : newLocInfo.getCityName());
                    }
                });
            }
        }
    }

    public void refreshCarData() {
        // The marker is hidden with INVISIBLE, keeping its space, once a car is set, and shown
        // while none is.
        if (MainApp.getCarMgr().getCarInfo()!=null) {
            carSelected.setVisibility(View.INVISIBLE);
        } else {
            carSelected.setVisibility(View.VISIBLE);
        }
    }
}
