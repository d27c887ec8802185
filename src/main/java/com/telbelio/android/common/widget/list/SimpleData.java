/*
 * Holds display text and an image string in fields and mirrors both into a fastjson JSONObject
 * under the keys "text" and "img". The same object serves as a free key-value store through put
 * and the typed getters. The object is created on the first put, and every getter returns null
 * while it is absent. setJson swaps the object without touching the text and img fields, so the
 * two can then disagree.
 */
package com.telbelio.android.common.widget.list;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SimpleData implements ISimpleData{
	
	
	private String text;
	
	private String img;
	 
	private JSONObject json;
	
	private List<SimpleData> children;

	public SimpleData(){
		
	}
	
	public SimpleData(String text) {
		setText(text);
	}
	
	/**
	 * json is set first so that setText writes "text" into the given object instead of a new one.
	 */
	public SimpleData(String text, JSONObject json) {
		this.json = json;
		setText(text);
	}

	public void put(String key, Object value) {
		if (json == null) {
			json = new JSONObject();
		}
		json.put(key, value);
	}
	
	public String getString(String key) {
		String value = null;
		if (json != null) {
			value = json.getString(key);
		}
		return value;
	}
	
	public Integer getInteger(String key) {
		Integer value = null;
		if (json != null) {
			value = json.getInteger(key);
		}
		return value;
	}
	
	public Boolean getBoolean(String key) {
		Boolean value = null;
		if (json != null) {
			value = json.getBoolean(key);
		}
		return value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		put("text", text);
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
		put("img", img);
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public List<SimpleData> getChildren() {
		return children;
	}

	public void setChildren(List<SimpleData> children) {
		this.children = children;
	}
}
