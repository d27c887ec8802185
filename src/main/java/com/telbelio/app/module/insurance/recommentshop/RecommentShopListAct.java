/*
 * Shows a StationListView of shops and returns the tapped entry to the screen that started this
 * one. onCreate sets the layout, logs the visit and registers this activity as the list's item
 * callback. A tap arrives in onCallback, which puts the item's JSON text in an extra named "data",
 * sets result code 2 and closes the screen.
 */
package com.telbelio.app.module.insurance.recommentshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.station.view.StationListView;

/**
 * 保险推荐代办点
 */
public class RecommentShopListAct extends BaseActionBarReturnAct implements View.OnClickListener, ICallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ins_recomment_shop_list);
        setContentView(R.layout.ins_recomment_shop_ac);
        LogMgr.getInstance(this).logClientInfo("RecommentShopListAct");
        initAct();
    }

    private void initAct() {
        StationListView stationList = (StationListView) findViewById(R.id.ins_recomment_shop_list);
        // Registers this activity as the ICallback for item taps, so onCallback below receives
        // them.
        stationList.setOnItemClick(this);
        stationList.refreshData("", 1);
    }

    // ListView数据点击事件
    @Override
    public void onCallback(Object... params) {
        // The item data is taken from the second parameter. A call with fewer than two params, or
        // with something other than a JSONObject there, throws.
        JSONObject data = (JSONObject) params[1];
        Intent intent = new Intent();
        intent.putExtra("data", data.toJSONString());
        // The starting screen gets this in onActivityResult as result code 2, with the item's JSON
        // text under the "data" extra.
        setResult(2, intent);
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
