/*
 * Shows a station list and hands the tapped station back to the caller. initAct builds the list,
 * registers this activity as its item callback and calls refreshData with an empty string and 1.
 * onCallback packs the chosen station's JSON into a "data" extra with result code 111 and closes
 * the screen.
 */
package com.telbelio.app.module.torefuel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.station.view.StationListView;

public class StationListAct extends BaseActionBarReturnAct implements View.OnClickListener, ICallback {
    
    private StationListView stationList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.torefuel_title_choice_list);
        LogMgr.getInstance(this).logClientInfo("StationListAct");
        initAct();
    }
    
    @Override
    public void onClick(View view) {

    }

    private void initAct() {
        setContentView(R.layout.shop_package_station_act);
        findViewById(R.id.shop_package_station_buy).setVisibility(View.GONE);
        // This text title replaces the resource title set in onCreate, because initAct runs after
        // that call.
        setTitle("选择门店");
        stationList = (StationListView) findViewById(R.id.station_list);
        stationList.setOnItemClick(this);
        stationList.refreshData("", 1);
    }

    @Override
    public void onCallback(Object... args) {
        // The station is taken from the second argument, so the list must pass at least two
        // arguments with a JSONObject at index 1; the first argument is not used here.
        JSONObject station = (JSONObject)args[1];
        Intent intent = new Intent();
        intent.putExtra("data", station.toJSONString());
        // The caller should match result code 111 and read "data" as a JSON string.
        setResult(111, intent);
        finish();
    }
}
