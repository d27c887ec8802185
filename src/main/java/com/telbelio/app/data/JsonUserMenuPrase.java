/*
 * Builds the default entries of the user settings menu as a list of fastjson objects, each filled
 * with the same nine keys: a display name, two image names, an icon flag, an entry type, a path, a
 * parameter string and login and car-selection flags. A lazily created single instance serves the
 * list through the JsonParse writeData method. Every call builds new objects, so a caller that
 * edits the returned entries does not change later results. Entries of type class carry an
 * activity class name in PATH, while entries of type click carry an action word such as call,
 * update or clean.
 */
package com.telbelio.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUserMenuPrase implements JsonParse {

    /**
     * Created on the first getInstance call and reused by every later call for the life of the
     * process.
     */
    private static JsonUserMenuPrase instance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private JsonUserMenuPrase() {
    }

    public static JsonUserMenuPrase getInstance() {
        if (instance == null) {
            instance = new JsonUserMenuPrase();
        }
        return instance;
    }


    @Override
    public List<JSONObject> writeData() {
        // The order of the add calls at the end, not the order in which the objects are filled,
        // decides the order of entries in the returned list.
        List<JSONObject> datas = new ArrayList<JSONObject>();
        JSONObject object = new JSONObject();
        JSONObject object9 = new JSONObject();
        JSONObject object2 = new JSONObject();
        JSONObject object3 = new JSONObject();
        JSONObject object4 = new JSONObject();
        JSONObject object5 = new JSONObject();
        JSONObject object6 = new JSONObject();
        JSONObject object7 = new JSONObject();
        JSONObject object8 = new JSONObject();
        // --------------------------账户信息----------------------------
        object.put("MENU_NAME", "账户信息");
        // IMG is left empty in every entry here, so LOCAL_IMG is the only image name each entry
        // carries.
        object.put("IMG", "");
        object.put("LOCAL_IMG", "user_info");
        // ICO_SHOW is false in every entry built by this method.
        object.put("ICO_SHOW", false);
        object.put("TYPE", "class");
        object.put("PATH", "com.telbelio.app.module.mine.activity.MineUserInfoAct");
        object.put("PARAMS", "");
        // LOGIN is true only for this entry and the address entry; every other entry sets it to
        // false.
        object.put("LOGIN", true);
        // SELECTCAR is false in every entry built by this method.
        object.put("SELECTCAR", false);

        // --------------------------收货地址管理----------------------------
        object9.put("MENU_NAME", "收货地址管理");
        object9.put("IMG", "");
        object9.put("LOCAL_IMG", "mine_address");
        object9.put("ICO_SHOW", false);
        object9.put("TYPE", "class");
        object9.put("PATH", "com.telbelio.app.module.mine.activity.MineAddressAct");
        object9.put("PARAMS", "");
        object9.put("LOGIN", true);
        object9.put("SELECTCAR", false);

        // --------------------------常见问题----------------------------
        object2.put("MENU_NAME", "常见问题");
        object2.put("IMG", "");
        object2.put("LOCAL_IMG", "user_question");
        object2.put("ICO_SHOW", false);
        object2.put("TYPE", "class");
        object2.put("PATH", "com.telbelio.app.module.mine.activity.MineCommHelpAct");
        // PARAMS is a key=value string; this entry and the next name the same activity and differ
        // only in the contextComm value.
        object2.put("PARAMS", "contextComm=commProblem");
        object2.put("LOGIN", false);
        object2.put("SELECTCAR", false);

        // --------------------------用户帮助----------------------------
        object3.put("MENU_NAME", "用户帮助");
        object3.put("IMG", "");
        object3.put("LOCAL_IMG", "user_help");
        object3.put("ICO_SHOW", false);
        object3.put("TYPE", "class");
        object3.put("PATH", "com.telbelio.app.module.mine.activity.MineCommHelpAct");
        object3.put("PARAMS", "contextComm=userHelpAct");
        object3.put("LOGIN", false);
        object3.put("SELECTCAR", false);


        // --------------------------意见反馈----------------------------
        object4.put("MENU_NAME", "意见反馈");
        object4.put("IMG", "");
        object4.put("LOCAL_IMG", "user_feeb");
        object4.put("ICO_SHOW", false);
        object4.put("TYPE", "class");
        object4.put("PATH", "com.telbelio.app.module.mine.activity.MineFeedBackAct");
        object4.put("PARAMS", "");
        object4.put("LOGIN", false);
        object4.put("SELECTCAR", false);

        // --------------------------客服电话----------------------------
        object5.put("MENU_NAME", "客服电话");
        object5.put("IMG", "");
        object5.put("LOCAL_IMG", "custom_service_phone");
        object5.put("ICO_SHOW", false);
        // With TYPE click, PATH holds an action word instead of a class name, and for the call
        // action PARAMS holds the number to use.
        object5.put("TYPE", "click");
        object5.put("PATH", "call");
        object5.put("PARAMS", "400-0000-000");
        object5.put("LOGIN", false);
        object5.put("SELECTCAR", false);

        // --------------------------检测更新----------------------------
        object6.put("MENU_NAME", "检测更新");
        object6.put("IMG", "");
        object6.put("LOCAL_IMG", "check_update");
        object6.put("ICO_SHOW", false);
        object6.put("TYPE", "click");
        object6.put("PATH", "update");
        object6.put("PARAMS", "");
        object6.put("LOGIN", false);
        object6.put("SELECTCAR", false);


        // --------------------------清除缓存----------------------------
        object7.put("MENU_NAME", "清除缓存");
        object7.put("IMG", "");
        object7.put("LOCAL_IMG", "clean_cache");
        object7.put("ICO_SHOW", false);
        object7.put("TYPE", "click");
        object7.put("PATH", "clean");
        object7.put("PARAMS", "");
        object7.put("LOGIN", false);
        object7.put("SELECTCAR", false);

        // --------------------------关于----------------------------
        object8.put("MENU_NAME", "关于");
        object8.put("IMG", "");
        object8.put("LOCAL_IMG", "application_about");
        object8.put("ICO_SHOW", false);
        object8.put("TYPE", "class");
        object8.put("PATH", "com.telbelio.app.module.mine.activity.MineAboutUsAct");
        object8.put("PARAMS", "");
        object8.put("LOGIN", false);
        object8.put("SELECTCAR", false);

        // The returned list holds seven entries in this order: account info, address management,
        // common questions, service phone, update check, cache cleaning and about.
        datas.add(object);
        datas.add(object9);
        datas.add(object2);
        datas.add(object5);
        datas.add(object6);
        datas.add(object7);
        datas.add(object8);
        return datas;
    }

}
