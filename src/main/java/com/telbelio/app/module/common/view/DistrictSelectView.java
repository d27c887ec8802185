/*
 * Drives a LocationView through the province, city and district lists. load records the level and
 * requests that level's list from getDistrictList.do. A row click either loads the next level
 * under the row's LABEL_CN or, at the last level, hands the row to the result callback. Hot-city
 * and location picks skip the levels.
 */
package com.telbelio.app.module.common.view;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.home.listener.OnLocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 省、市、区逐级选择。选完（选城市时到市一级）后以所选行回调：
 * {PROVINCE, PROVINCE_NAME, CITY, CITY_NAME[, DISTRICT], LABEL_CN}。
 */
public class DistrictSelectView extends LocationView {

	/** 0 省, 1 市, 2 区 */
	private int level;
	private final boolean selectCity;
	private final ICallback resultCallback;

	private final ICallback rowCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			JSONObject row = (JSONObject) objects[1];
			// The last level is 2, or 1 when only a city is wanted; e.g. with selectCity a level-1
			// click returns the city, otherwise it loads level 2 for that city.
			if (level == 2 || selectCity && level == 1) {
				resultCallback.onCallback(row);
			} else {
				load(level + 1, row.getString("LABEL_CN"));
			}
		}
	};

	/**
	 * @param selectCity 只选到城市（并显示热门城市）；否则选到区县
	 */
	public DistrictSelectView(Context context, boolean selectCity, ICallback resultCallback) {
		super(context);
		this.selectCity = selectCity;
		this.resultCallback = resultCallback;
		setItemClickCallback(rowCallback);
		setGridCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				JSONObject hot = (JSONObject) objects[0];
				// Rebuilds the hot city as a result row, copying CUID into CITY and using its name
				// for both CITY_NAME and LABEL_CN; PROVINCE is not set.
				JSONObject city = new JSONObject();
				city.put("CITY", hot.get("CUID"));
				city.put("CITY_NAME", hot.getString("LABEL_CN"));
				city.put("PROVINCE_NAME", hot.getString("PROVINCE_NAME"));
				city.put("LABEL_CN", hot.getString("LABEL_CN"));
				resultCallback.onCallback(city);
			}
		});
		setOnLocationSelectedListener(new OnLocationListener() {
			@Override
			public boolean select(JSONObject district) {
				if (selectCity) {
					resultCallback.onCallback(district);
				} else {
					// When districts are wanted, a located place opens the district list of its
					// city instead of returning at once.
					load(2, district.getString("CITY_NAME"));
				}
				return true;
			}
		});
		if (selectCity) {
			showHotCity();
		}
	}

	/**
	 * @param parent 上一级名称（省名或城市名），省一级为 null
	 */
	public void load(int level, String parent) {
		// level is set before the request, so rowCallback judges clicks against the list this call
		// loads.
		this.level = level;
		Map<String, String> pm = new HashMap<String, String>();
		pm.put("level", String.valueOf(level));
		if (parent != null) {
			pm.put("parent", parent);
		}
		loadData(EnvMgr.getAppCtx() + "/SysAction/getDistrictList.do", pm);
	}
}
