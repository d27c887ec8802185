/*
 * Supplies the action for the top-right button of the mine page. It returns the JSON object stored
 * in the MineBarActionDB preferences when one is present; otherwise it returns a default entry
 * pointing at the zxing CaptureActivity.
 */
package com.telbelio.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.db.DBBase;
import com.telbelio.app.activity.WebviewAct;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 我的页面 右上角 扫描二维码 代办 模块 
 */
public class MineBarActionDB extends DBBase {
	
	private static MineBarActionDB instance_ = null;
	
	private MineBarActionDB(){};
	
	public static MineBarActionDB getInstance(){
		if(instance_ == null){
			
			instance_ = new MineBarActionDB();
			instance_.setPREFERENCE_NAME("MineBarActionDB");
		}
		return instance_;
	}

	private static final String mineBarActionDBKey = "MineBarActionRight";
	
	public JSONObject getData(Context context){
		String data;
		JSONObject action;
		data = getString(context, mineBarActionDBKey);
		// Blank text and the literal null both select the default, which is built new on each call
		// and is not stored.
		if (StringUtils.isNotBlank(data) && !data.equals("null")) {
			action = JSON.parseObject(data);
		} else {
			action = new JSONObject();
			action.put("IMG", "");
			action.put("LOCAL_IMG", "qrcode_icon");
			action.put("PATH", "com.telbelio.zxing.CaptureActivity");
			// The value of FORRESULT is WebviewAct.REQUESTCODE turned into a string after the !!
			// prefix.
			action.put("PARAMS", "REPLACE=FORRESULT&FORRESULT=!!" + WebviewAct.REQUESTCODE);
			action.put("LOGIN", true);
		}
		return action;
		
	}
}
