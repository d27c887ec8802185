/*
 * Serves the home navigation menu and the user settings menu, each stored under its own key in a
 * preference store named HomeMenuDB. Each getter parses the stored JSON array when one is present;
 * otherwise it falls back to a default list built by a JsonParse implementation. A parse error
 * yields an empty list instead.
 */
package com.telbelio.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.db.DBBase;
import com.telbelio.app.data.JsonMenuLocalParse;
import com.telbelio.app.data.JsonParse;
import com.telbelio.app.data.JsonUserMenuPrase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
* 首页本地缓存
*/
public class HomeMenuDB extends DBBase {

	private static HomeMenuDB instance_ = null;

	private static final String mineHomeMenuKey = "mineHomeMenuKey";
	
	private static final String mineUserSettingMenuKey = "mineUserSettingMenuKey";
	
	private JsonParse homeMenuLocalDataParse;
	
	private JsonParse userSettingMenuLocalDataParse;

	private HomeMenuDB() {
	}

	public static HomeMenuDB getInstance() {
		if (instance_ == null) {
			instance_ = new HomeMenuDB();
			// The store name is set once, right after creation, so both getters read from the
			// HomeMenuDB preferences.
			instance_.setPREFERENCE_NAME("HomeMenuDB");
		}
		return instance_;
	}

	/**
	 * @description 首页默认导航栏数据
	 * @return
	 */
	private List<JSONObject> getHomeMenuLocalData() {
		// The parser is fetched again on each call and kept in the field only until the next call.
		homeMenuLocalDataParse = JsonMenuLocalParse.getInstance();
		return homeMenuLocalDataParse.writeData();
	}

	/**
	 * @description 首页导航栏数据
	 * @param context
	 * @return
	 */
    public List<JSONObject> getHomeMenu(Context context) {
        List<JSONObject> datas;
        try {
            String data = getString(context, mineHomeMenuKey);
            // Only a blank string selects the bundled default; any other stored text, including
            // the literal null, goes to the parser.
            if (StringUtils.isNotBlank(data)) {
                datas = JSON.parseArray(data, JSONObject.class);
            } else {
                datas = getHomeMenuLocalData();
            }
        } catch (Exception e) {
            // On a parse error the result is an empty list, not the bundled default.
            e.printStackTrace();
            datas = new ArrayList<JSONObject>();
        }
        return datas;
    }
	
	/**
	 * @description 我的导航栏本地数据
	 * @return
	 */
	private List<JSONObject> getUserSettingMenuLocalData() {
	    // JsonUserMenuPrase builds a new list on every call, so no two callers share this fallback
	    // list.
	    userSettingMenuLocalDataParse = JsonUserMenuPrase.getInstance();
		return userSettingMenuLocalDataParse.writeData();
	}
	
	/**
	 * @description  我的导航栏数据
	 * @param context
	 * @return
	 */
    public List<JSONObject> getUserSettingMenu(Context context) {
        List<JSONObject> datas;
        try {
            String data = getString(context, mineUserSettingMenuKey);
            // Same rule as the home menu: only blank text falls back, and a parse error below
            // yields an empty list.
            if (StringUtils.isNotBlank(data)) {
                datas = JSON.parseArray(data, JSONObject.class);
            } else {
                datas = getUserSettingMenuLocalData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            datas = new ArrayList<JSONObject>();
        }
        return datas;
    }
}
