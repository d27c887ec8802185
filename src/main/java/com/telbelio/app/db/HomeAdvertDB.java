/*
 * Keeps home page advert and function data in a preference store named HomeAdvertDB and fetches
 * fresh advert data from the server. loadDatas requests the homeAdvert endpoint and, on a
 * successful reply, stores the result object through setAdvert, which also records the save time.
 * getAdvert later reads both values and marks the object with isRefresh when it has grown too old.
 * getHemoData returns the cached function data, or the built-in default layout from
 * getHemoLocatData when none is stored or reading fails; that layout's entries are keyed by screen
 * slot.
 */
package com.telbelio.app.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.db.DBBase;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeAdvertDB extends DBBase {

    private static HomeAdvertDB instance_ = null;

    private HomeAdvertDB() {

    }

    public static HomeAdvertDB getInstance() {
        if (instance_ == null) {
            instance_ = new HomeAdvertDB();
            // The store name is set once, right after creation, so every later read and write uses
            // the HomeAdvertDB preferences.
            instance_.setPREFERENCE_NAME("HomeAdvertDB");
        }
        return instance_;
    }

    private String functionKey = "functionDatas";
    private String isFunctionKey = "isFunctionKey";
    private String advertKey = "advertDatas";
    private String advertKeyTime = "advertTime";
    /**
     * outTimeKey and wifiOutTimeKey are read in getAdvert, with the two fields below passed as the
     * fallback values for the age limits.
     */
    private String outTimeKey = "outTimeKey";
    private String wifiOutTimeKey = "wifiOutTimeKey";

    // 设置超时 24小时 缓存刷新
    private long outTime = 86400000;

    // wifi 下超时一个小时 缓存刷新
    private long wifiOutTime = 3600000;


    /**
     * @param context
     * @param jo
     * @description 保存广告数据及保存时间
     */
    public void setAdvert(Context context, JSONObject jo) {

        putJson(context, advertKey, jo);
        // The save time is stored as milliseconds from Date.getTime, so getAdvert can subtract it
        // from the current time.
        putLong(context, advertKeyTime, new Date().getTime());
    }

    /**
     * @param context
     * @return
     * @description 获取广告信息
     */
    public JSONObject getAdvert(Context context) {
        JSONObject jo;
        jo = (JSONObject) getJson(context, advertKey);
        if (jo != null) {
            // With the default limits, an advert saved 2 hours ago (7,200,000 ms) is past the
            // Wi-Fi limit of 3,600,000 but within the general limit of 86,400,000, so it is marked
            // only when on Wi-Fi.
            long outTime_ = getLong(context, outTimeKey, outTime);
            long wifiOutTime_ = getLong(context, wifiOutTimeKey, wifiOutTime);
            long time = getLong(context, advertKeyTime);
            // A stored time that is not positive skips both age checks, so the object comes back
            // without isRefresh.
            if (time > 0) {
                if (new Date().getTime() - time > outTime_) {
                    // The flag is only ever set to true and is added to the object being returned;
                    // this method does not call putJson.
                    jo.put("isRefresh", true);
                }
                // The Wi-Fi check runs after the general one and can only add the flag, so on
                // Wi-Fi the smaller of the two limits decides.
                if (NetworkMgr.isWifi(context)) {
                    if (new Date().getTime() - time > wifiOutTime_) {
                        jo.put("isRefresh", true);
                    }
                }
            }
        } else {
            jo = null;
        }
        return jo;
    }

    /**
     * @param context
     * @return 未保存时为 false
     * @description 获取首页功能数据标记
     */
    public boolean getSetFunction(Context context) {
        return getBoolean(context, isFunctionKey, false);
    }

    /**
     * @param context
     * @return 首页数据
     * @description 获取首页数据，没有缓存时使用本地默认数据
     */
    public JSONObject getHemoData(Context context) {
        JSONObject json;
        try {
            // A failed read or cast is caught below and also leads to the default layout;
            // getHemoLocatData always builds a new object, so this method does not return null.
            json = (JSONObject) getJson(context, functionKey);
            if (json == null) {
                json = getHemoLocatData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = getHemoLocatData();
        }
        return json;
    }

    /**
     * 下载广告数据
     *
     * @param context
     * @param callback
     */
    public void loadDatas(final Context context, final ICallback callback) {

        String url = EnvMgr.getAppCtx()
                + "/HomeAction/homeAdvert.do";
        Map<String, String> params = new HashMap<String, String>();
        // carId is sent only when car info exists; otherwise the request goes out with an empty
        // parameter map.
        if (MainApp.getCarMgr().getCarInfo() != null) {
            String carId = MainApp.getCarMgr().getCarInfo().getCuid();
            params.put("carId", carId);
        }
        HttpReq req = new HttpReq(url, params);
        // The reply reaches this Handler as a message whose data bundle holds the raw body under
        // the key response.
        HttpUtils.get(context, req, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    String rp = msg.getData().getString("response");
                    JSONObject obj = JSONObject.parseObject(rp);
                    JSONObject jo = null;
                    // fastjson's getBooleanValue gives false when success is absent, so such a
                    // reply counts as a failure and nothing is stored.
                    boolean success = obj.getBooleanValue("success");
                    if (success) {
                        jo = obj.getJSONObject("result");
                        // A successful reply without a result object still reports success to the
                        // callback, but with null data and no change to the cache.
                        if (jo != null) {
                            HomeAdvertDB.getInstance().setAdvert(context, jo);
                        }
                    }
                    if (callback != null) {
                        callback.onCallback(success, jo);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onCallback(false, null);
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * @return 首页默认数据
     * @description 配置首页默认数据
     */

    public JSONObject getHemoLocatData() {
        JSONObject obj = new JSONObject();
        JSONObject jo;
        JSONObject jo1;
        JSONObject jo2;
        JSONObject jo3;
        JSONObject jo4;
        JSONObject jo5;
        JSONObject jo6;
        JSONObject joIns;

        // Every slot object uses these five keys; PARAMS values are key=value pairs joined by &.
        String title = "TITLE";
        String explain = "EXPLAIN";
        String img = "IMG";
        String path = "PATH";
        String params = "PARAMS";

        jo = new JSONObject();
        jo.put(title, "我要保养");
        jo.put(explain, "一键获得最专业的养车方案");
        jo.put(img, "home_self_img");
        jo.put(params, "SELECTCAR=true");
        jo.put(path, "com.telbelio.app.module.shop.activity.ShopSelfHelpAct");
        //jo1 对应 RLT
        jo1 = new JSONObject();
        // The RLT and RRT slots carry only empty strings for all five keys.
        jo1.put(title, "");
        jo1.put(explain, "");
        jo1.put(img, "");
        jo1.put(params, "");
        jo1.put(path, "");
        //jo2 对应 RRT
        jo2 = new JSONObject();
        jo2.put(title, "");
        jo2.put(explain, "");
        jo2.put(img, "");
        jo2.put(params, "");
        jo2.put(path, "");
        //jo3 对应 RLB
        jo3 = new JSONObject();
        jo3.put(title, "大保养");
        jo3.put(explain, "");
        jo3.put(img, "home_largg_icon");
        jo3.put(params, "maintainType=!!2&SELECTCAR=true");
        jo3.put(path, "com.telbelio.app.module.shop.activity.ShopListAct");
        //jo4 对应 RRB
        jo4 = new JSONObject();
        jo4.put(title, "全部服务");
        jo4.put(explain, "");
        jo4.put(img, "home_all_selfhelp");
        jo4.put(params, "SELECTCAR=true");
        jo4.put(path, "com.telbelio.app.module.shop.activity.SelfHelpSingleAct");
        //jo5 对应 RTT
        jo5 = new JSONObject();
        jo5.put(title, "小保养");
        jo5.put(explain, "更换机油机滤");
        jo5.put(img, "home_normal_img");
        jo5.put(params, "maintainType=!!1&SELECTCAR=true");
        jo5.put(path, "com.telbelio.app.module.shop.activity.ShopListAct");
        jo6 = new JSONObject();
        jo6.put(title, "小保养");
        jo6.put(explain, "更换机油机滤");
        jo6.put(img, "home_normal_img");
        jo6.put(params, "maintainType=!!1&SELECTCAR=true");
        jo6.put(path, "com.telbelio.app.module.shop.activity.ShopListAct");

        joIns = new JSONObject();
        joIns.put(title, "保险");
        joIns.put(explain, "购买保险");
        joIns.put(img, "home_largg_icon");
        joIns.put(params, "maintainType=!!1&SELECTCAR=false");
        joIns.put(path, "com.telbelio.app.module.insurance.InsInquireIndexAct");

        // The returned object has seven slots: L, RLT, RRT, RLB, RRB, RTT and INS.
        obj.put("L", jo);
        obj.put("RLT", jo1);
        obj.put("RRT", jo2);
        obj.put("RLB", jo3);
        obj.put("RRB", jo4);
        obj.put("RTT", jo5);
        obj.put("INS", joIns);
        return obj;
    }

}
