/*
 * Three tappable entries on the home screen each build a JSONObject describing a target and pass
 * it, with a destination, to JSMgr.toAct. The object holds a title, explanatory text, an image
 * name, a path and query-style params. Both constructors reach init, which inflates the layout
 * into this LinearLayout and then wires the click listeners. The first two destinations are
 * activity class names, and the third is a web page under the image server context.
 */
package com.telbelio.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;

public class HomeIndexMileThreeOpView extends LinearLayout {
    private LinearLayout indexThreeOpToMySelfHelp;
    private LinearLayout indexThreeOpToPriceComparison;
    private LinearLayout indexThreeOpToAdvisory;
    private JSMgr jsMgr;
    LayoutInflater mInflater;

    public HomeIndexMileThreeOpView(Context context) {
        this(context, null);
    }

    public HomeIndexMileThreeOpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        jsMgr = new JSMgr(getContext());
        mInflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children to it directly, so the
        // findViewById lookups below only succeed after this call.
        mInflater.inflate(R.layout.index_mile_three_op_view, this);
        indexThreeOpToMySelfHelp = (LinearLayout) findViewById(R.id.indexThreeOpToMySelfHelp);
        indexThreeOpToPriceComparison = (LinearLayout) findViewById(R.id.indexThreeOpToPriceComparison);
        indexThreeOpToAdvisory = (LinearLayout) findViewById(R.id.indexThreeOpToAdvisory);
        indexThreeOpToMySelfHelp.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                JSONObject jo = new JSONObject();

                jo.put("TITLE", "我要保养");
                jo.put("EXPLAIN", "一键获得最专业的养车方案");
                jo.put("IMG", "home_self_img");
                jo.put("PATH", "com.telbelio.app.module.shop.activity.ShopSelfHelpAct");
                CarInfo carInfo = MainApp.getCarMgr().getCarInfo();

                // Without a current car, only the title and the SELECTCAR flag are sent; with one,
                // its total kilometres are appended, e.g. 35000 gives
                // "...&SELECTCAR=true&km=35000".
                if (carInfo == null) {

                    jo.put("PARAMS", "title=推荐保养方案&SELECTCAR=true");

                } else {
                    jo.put("PARAMS", "title=推荐保养方案&SELECTCAR=true&km=" + MainApp.getCarMgr().getCarInfo().getAllKm());

                }


                // The destination appears both as the PATH field and as the first argument, and
                // both name the same class.
                jsMgr.toAct("com.telbelio.app.module.shop.activity.ShopSelfHelpAct", jo);


            }
        });
        indexThreeOpToPriceComparison.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                JSONObject jo = new JSONObject();

                jo.put("TITLE", "价格对比");
                jo.put("EXPLAIN", "一键获得最优惠的保养方案");
                jo.put("IMG", "home_self_img");
                jo.put("PATH", "com.telbelio.app.module.shop.activity.SelfHelpComparisonAct");


                // Unlike the first entry, no km is sent, so these params do not depend on whether
                // a current car exists.
                jo.put("PARAMS", "SELECTCAR=true");


                jsMgr.toAct("com.telbelio.app.module.shop.activity.SelfHelpComparisonAct", jo);


            }
        });
        indexThreeOpToAdvisory.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                JSONObject jo = new JSONObject();
                jo.put("TITLE", "养车顾问");
                jo.put("PARAMS", "title=养车顾问");
                // The URL is built at click time from EnvMgr's image server context, and this
                // entry sets no PATH, EXPLAIN or IMG fields.
                jsMgr.toAct(EnvMgr.getImageServerCtx() + "/maintenanceExpert/src/index.html#/activity", jo);


            }
        });

    }

}
