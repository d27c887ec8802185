/*
 * Reads the city list from a preference store named CityDB under a single key. When nothing usable
 * is stored, it falls back to the bundled list from JsonCityParse.
 */
package com.telbelio.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.db.DBBase;
import com.telbelio.app.data.JsonCityParse;
import com.telbelio.app.data.JsonParse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 城市本地缓存
 */
public class CityDB extends DBBase {

    private static CityDB instance_ = null;

    private static final String hotCityKey = "hotCityKey";
    private JsonParse citiesLocalParse;

    private CityDB() {
    }

    public static CityDB getInstance() {
        if (instance_ == null) {
            instance_ = new CityDB();
            // The store name is set once, right after creation, so every later read goes to the
            // CityDB preferences.
            instance_.PREFERENCE_NAME = "CityDB";
        }
        return instance_;
    }

    /**
     * @param context
     * @return
     * @description 获取城市列表
     */
    public List<JSONObject> getCities(Context context) {
        String data;
        List<JSONObject> datas;
        data = getString(context, hotCityKey);
        // Both a blank value and the literal text null count as no cache and get the bundled list;
        // that fallback is not written back to the store.
        if (StringUtils.isNotBlank(data) && !data.equals("null")) {
            datas = JSON.parseArray(data, JSONObject.class);
        } else {
            datas = getCitiesData();
        }
        return datas;
    }


    private List<JSONObject> getCitiesData() {
        // The parser is fetched again on each call and kept in the field only until the next call.
        citiesLocalParse = JsonCityParse.getInstance();
        return citiesLocalParse.writeData();
    }
}
