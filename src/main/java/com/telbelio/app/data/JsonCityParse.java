/*
 * Supplies a hard-coded list of city records as fastjson objects through the JsonParse contract,
 * served by a single lazily created instance. Callers get the instance with getInstance and then
 * call writeData, which builds a new list on every call.
 */
package com.telbelio.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonCityParse implements JsonParse {

	private static JsonCityParse instance = null;

	private JsonCityParse() {

	}

	public static JsonCityParse getInstance() {

		// The instance is created only on the first call; every later call returns that same
		// object.
		if (instance == null) {
			instance = new JsonCityParse();
		}

		return instance;
	}

	@Override
	public List<JSONObject> writeData() {
		List<JSONObject> datas = new ArrayList<JSONObject>();

		JSONObject json1 = new JSONObject();
		json1.put("CUID", 149);
		json1.put("IS_HOT", 1);
		json1.put("LABEL_CN", "郑州");
		json1.put("PROVINCE_NAME", "河南");

		JSONObject json2 = new JSONObject();
		json2.put("CUID", 180);
		json2.put("IS_HOT", 1);
		json2.put("LABEL_CN", "武汉");
		json2.put("PROVINCE_NAME", "湖北");

		JSONObject json3 = new JSONObject();
		json3.put("CUID", 220);
		json3.put("IS_HOT", 1);
		json3.put("LABEL_CN", "南京");
		json3.put("PROVINCE_NAME", "江苏");

		JSONObject json4 = new JSONObject();
		json4.put("CUID", 297);
		json4.put("IS_HOT", 1);
		json4.put("LABEL_CN", "烟台");
		json4.put("PROVINCE_NAME", "山东");

		JSONObject json5 = new JSONObject();
		json5.put("CUID", 300);
		json5.put("IS_HOT", 1);
		json5.put("LABEL_CN", "太原");
		json5.put("PROVINCE_NAME", "山西");

		// Entries keep insertion order, with CUID 149 first and 300 last, and every entry has
		// IS_HOT set to 1.
		datas.add(json1);
		datas.add(json2);
		datas.add(json3);
		datas.add(json4);
		datas.add(json5);

		return datas;
	}
}
