/*
 * Contract for sources that return a fixed list of JSONObject records from writeData.
 */
package com.telbelio.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface JsonParse {

	public List<JSONObject> writeData();
}
