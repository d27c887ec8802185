/*
 * Keeps a table of log modules read from the asset module.txt and reports client events to the
 * server. getModelPath joins the current tab code with a module's moduleAttribution and moduleId,
 * and the instance logClientInfo posts that path to /SysAction/logNew.do. The static logClientInfo
 * works apart from the table: it posts a module, a type, JSON-encoded extras and the last known
 * location to /SysAction/log.do.
 */
package com.telbelio.app.manager;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.common.MainApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LogMgr extends BaseMgr {

	private static LogMgr logMgr;

	/**
	 * Code of the current main tab, prefixed to every module path; set to HOME when the instance
	 * is first created.
	 */
	private String uiEntrance;// 主界面路径
	public static String HOME = "01";// 首页
	public static String SHOP = "02";// 消费
	public static String INFOMATION = "03";// 消息
	
	public static String STATION = "04";// 福利站
	public static String MINE = "05";// 我的
	
	/**
	 * Maps a tab index to its code for setUiEntrance(int); the order differs from the codes, so
	 * index 2 gives STATION "04" and index 3 gives INFOMATION "03".
	 */
	private static String [] uiEs = new String[]{HOME,SHOP,STATION,INFOMATION,MINE};

	private Map<String, JSONObject> module = new HashMap<String, JSONObject>();

	private LogMgr(Context context) {
		super(context);
		initModule(context);
	}

	/**
	 * The first call builds the instance with its context; later calls return it and ignore their
	 * argument.
	 */
	public static LogMgr getInstance(Context context) {
		if (logMgr == null) {
			logMgr = new LogMgr(context);
			logMgr.uiEntrance = HOME;
		}
		return logMgr;
	}

	public String getModelId(String key) {
		JSONObject value = module.get(key);
		return value != null ? value.getString("moduleId") : "";
	}

	public String getModelPath(String key) {
		JSONObject value = module.get(key);
		// Example: entrance "02", moduleAttribution "A" and moduleId "7" give "02A7"; an unknown
		// key gives an empty string, which logClientInfo then sends as is.
		return value != null ? uiEntrance + value.getString("moduleAttribution") + value.getString("moduleId") : "";
	}

	public void initModule(Context context) {
		try {
			InputStream inputStream = context.getAssets().open("module.txt");

			InputStreamReader inputStreamReader = null;
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String tempString = null;
			String laststr = "";
			while ((tempString = reader.readLine()) != null) {
				laststr += tempString;
			}
			reader.close();

			JSONArray json = JSONArray.parseArray(laststr);
			for (int i = 0; i < json.size(); i++) {
				JSONObject jo = json.getJSONObject(i);
				String key = jo.getString("module");
				// Entries with no module name are skipped; a repeated name keeps the last entry
				// read.
				if (key != null && !key.isEmpty())
					module.put(key, jo);
			}
		} catch (Exception e) {
			// A missing asset or unparsable JSON is only printed, leaving the table with whatever
			// entries were added before the failure.
			e.printStackTrace();
		}
	}

	public void logClientInfo(String moduleName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("emm", getModelPath(moduleName));

		String url = EnvMgr.getAppCtx() + "/SysAction/logNew.do";
		HttpReq req = new HttpReq(url, params);
		req.setShowMask(false);
		req.setShouldCache(false);
		HttpUtils.post(myContext, req, new Handler() {
		});
	}

	public String getUiEntrance() {
		return uiEntrance;
	}

	public void setUiEntrance(String uiEntrance) {
		this.uiEntrance = uiEntrance;
	}
	
	public void setUiEntrance(int index) {
		// An index outside 0 to 4 leaves the current entrance unchanged.
		if(index < uiEs.length && index >=0)
			this.uiEntrance = uiEs[index];
	}

	/**
	 * 新增日志记录，包含位置信息
	 * 
	 * @param module
	 *            模块
	 * @param type
	 *            类型
	 * @param refreshLocation
	 *            是否刷新位置
	 * @param extMap
	 *            扩展信息
	 */
	public static void logClientInfo(final Context ctx, String module, String type,
			boolean refreshLocation, Map<String, Object> extMap) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("module", module);
			params.put("type", type);
			params.put("ext", JSON.toJSONString(extMap));

			String url = EnvMgr.getAppCtx() + "/SysAction/log.do";
			HttpReq req = new HttpReq(url, params);
			req.setShouldCache(false);
			req.setShowMask(false);

			LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
			if (locationInfo != null) {
				String address = locationInfo.getAddress();
				String city = locationInfo.getCityName();
				Double latitude = locationInfo.getLatitude();
				Double longitude = locationInfo.getLongitude();
				params.put("address", address);
				params.put("city", city);
				// String concatenation turns a null coordinate into the text "null" rather than
				// failing.
				params.put("latitude", latitude + "");
				params.put("longitude", longitude + "");
			}
			// No handler is passed, so the reply is not read; any exception while building the
			// request is printed and swallowed.
			HttpUtils.post(ctx, req, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
