/*
 * Builds the fixed entries of a local menu as fastjson objects, served through the JsonParse
 * contract by a single lazily created instance. Every entry uses the same key set: a display
 * label, an empty remote image, a local image name, display and login flags, a TYPE of "class" and
 * a PATH. writeData creates new objects and a new list on every call, so callers may change the
 * result without affecting later calls.
 */
package com.telbelio.app.data;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.app.manager.EnvMgr;

import java.util.ArrayList;
import java.util.List;

public class JsonMenuLocalParse implements JsonParse {

	private static JsonMenuLocalParse instance = null;

	private JsonMenuLocalParse() {

	}

	public static JsonMenuLocalParse getInstance() {

		// Creates the instance on the first call only; every later call returns it unchanged.
		if (instance == null) {
			instance = new JsonMenuLocalParse();
		}

		return instance;

	}

	@Override
	public List<JSONObject> writeData() {

		List<JSONObject> datas = new ArrayList<JSONObject>();

		// 我的订单

		JSONObject json1 = new JSONObject();
		// Each entry is written with the same key names and value types, so a consumer can read
		// every entry the same way.
		json1.put("MENU_NAME", "我的订单");
		json1.put("IMG", "");
		json1.put("LOCAL_IMG", "mine_order");
		json1.put("ICO_SHOW", false);
		json1.put("TYPE", "class");
		json1.put("PATH", "com.telbelio.app.module.mine.activity.MineOrderAct");
		// PARAMS holds a query-string style value; here type is empty and curIndex is 0, while the
		// other entries leave PARAMS empty.
		json1.put("PARAMS", "type=&curIndex=0");
		// LOGIN is true for this entry and for the third and fourth entries in the list, and false
		// for the other three.
		json1.put("LOGIN", true);
		json1.put("SELECTCAR", false);

		// 我的车型

		JSONObject json2 = new JSONObject();
		json2.put("MENU_NAME", "我的车型");
		json2.put("IMG", "");
		json2.put("LOCAL_IMG", "mine_car");
		json2.put("ICO_SHOW", false);
		json2.put("TYPE", "class");
		json2.put("PATH", "com.telbelio.app.module.mine.activity.MineCarAct");
		json2.put("PARAMS", "");
		json2.put("LOGIN", false);
		json2.put("SELECTCAR", false);

		// 我的券包

		JSONObject json3 = new JSONObject();
		json3.put("MENU_NAME", "我的券包");
		json3.put("IMG", "");
		json3.put("LOCAL_IMG", "mine_bonus");
		json3.put("ICO_SHOW", false);
		json3.put("TYPE", "class");
		json3.put("PATH", "com.telbelio.app.module.mine.activity.MineBonusAct");
		json3.put("PARAMS", "");
		json3.put("LOGIN", true);
		json3.put("SELECTCAR", false);

		// 激活卡券

		JSONObject json4 = new JSONObject();
		json4.put("MENU_NAME", "激活卡券");
		json4.put("IMG", "");
		json4.put("LOCAL_IMG", "active_bonus");
		json4.put("ICO_SHOW", false);
		json4.put("TYPE", "class");
		json4.put("PATH", "com.telbelio.app.module.mine.activity.MineBonusActiveAct");
		json4.put("PARAMS", "");
		json4.put("LOGIN", true);
		json4.put("SELECTCAR", false);

		// 用户设置

		JSONObject json6 = new JSONObject();
		json6.put("MENU_NAME", "用户设置");
		json6.put("IMG", "");
		json6.put("LOCAL_IMG", "user_setting");
		json6.put("ICO_SHOW", false);
		json6.put("TYPE", "class");
		json6.put("PATH", "com.telbelio.app.module.mine.activity.MineUserSettingAct");
		json6.put("PARAMS", "");
		json6.put("LOGIN", false);
		json6.put("SELECTCAR", false);

		// 邀请好友

		JSONObject json7 = new JSONObject();

		json7.put("MENU_NAME", "邀请好友");
		json7.put("IMG", "");
		json7.put("LOCAL_IMG", "ask_friends");
		json7.put("ICO_SHOW", false);
		json7.put("TYPE", "class");
		// Unlike the other entries, this PATH is built when the method runs, by joining the value
		// from EnvMgr.getImageServerCtx with a relative HTML path.
		json7.put("PATH", EnvMgr.getImageServerCtx() + "InviteFriends/InviteFriends.html");
		json7.put("PARAMS", "");
		json7.put("LOGIN", true);
		json7.put("SELECTCAR", false);

		// 意见反馈

		JSONObject json8 = new JSONObject();

		json8.put("MENU_NAME", "意见反馈");
		json8.put("IMG", "");
		json8.put("LOCAL_IMG", "user_feeb");
		json8.put("ICO_SHOW", false);
		json8.put("TYPE", "class");
		json8.put("PATH", "com.telbelio.app.module.mine.activity.MineFeedBackAct");
		json8.put("PARAMS", "");
		json8.put("LOGIN", false);
		json8.put("SELECTCAR", false);

		// The returned list holds exactly the six objects added here, in this order.
		datas.add(json1);
		datas.add(json2);
		datas.add(json3);
		datas.add(json4);
		datas.add(json6);
		datas.add(json8);

		return datas;
	}
}
