/*
 * Pulls remote configuration values into local shared preferences. checkUpdate sends a GET to
 * /SysAction/checkUpdateConfig.do with the stored version code and, when known, the car id. The
 * handler parses the reply and hands a successful result array to update, which stores each
 * entry's VALUE under KEY in the preferences file named by PATH. checkUpdateTemp runs the same
 * check after a ten-second delay.
 */
package com.telbelio.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.manager.BaseMgr;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;

import java.util.HashMap;
import java.util.Map;

public class UpdateConfigMgr extends BaseMgr {
	public UpdateConfigMgr(Context context) {
		super(context);
	}

	public void checkUpdateTemp() {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				checkUpdate();
				Toast.makeText(myContext, "checkUpdate", Toast.LENGTH_SHORT).show();
			}
		}, 10000);
	}

	private String updateCodeKey = "UPDATEVERSIONCODE";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo;
			try {
				jo = JSONObject.parseObject(rp);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A null, non-JSON, unsuccessful or result-less reply changes nothing.
			if (jo != null) {
				if (jo.getBooleanValue("success")) {
					JSONArray ja = jo.getJSONArray("result");
					if (ja != null) {
						update(ja);
					}
				}
			}
		};
	};

	public void checkUpdate() {
		try {
			String url = EnvMgr.getAppCtx() + "/SysAction/checkUpdateConfig.do";
			Map<String, String> params = new HashMap<String, String>();
			// The version code is sent as "0" when none is stored.
			params.put("versionCode", SpUtils.getString(myContext, updateCodeKey, "0"));

			CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
			if (carInfo != null) {
				params.put("carId", carInfo.getCuid());
			}

			HttpReq req = new HttpReq(url);
			req.setParams(params);
			req.setShowMask(false);
			req.setShouldCache(false);
			HttpUtils.get(myContext, req, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void update(JSONArray ja) {
		try {
			for (int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String path = jo.getString("PATH");
				String key = jo.getString("KEY");
				String value = jo.getString("VALUE");
				SharedPreferences settings = myContext.getSharedPreferences(path, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(key, value);
				// Each entry is committed on its own, so an exception partway through keeps the
				// entries already written and skips the rest.
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
