package com.telbelio.android.common.http;

import android.content.Context;

import java.util.Map;

/**
 * One request for HttpUtils. By default no mask is shown, the response cache may be used and
 * the timeout is 10 s.
 */
public class HttpReq {

	private String url;

	private Map<String, String> params;

	private int what;

	private boolean showMask;

	private boolean shouldCache = true;

	private int timeout = 10000;

	private Context maskContext;

	private String maskText;

	public HttpReq(String url) {
		this.url = url;
	}

	public HttpReq(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public int getWhat() {
		return what;
	}

	/**
	 * The reply reaches the handler with this as msg.what.
	 */
	public void setWhat(int what) {
		this.what = what;
	}

	public boolean isShowMask() {
		return showMask;
	}

	/**
	 * Shows a loading mask on the calling context (or the mask context) until the reply arrives.
	 */
	public void setShowMask(boolean showMask) {
		this.showMask = showMask;
	}

	public boolean isShouldCache() {
		return shouldCache;
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public Context getMaskContext() {
		return maskContext;
	}

	public void setMaskContext(Context maskContext) {
		this.maskContext = maskContext;
	}

	public String getMaskText() {
		return maskText;
	}

	public void setMaskText(String maskText) {
		this.maskText = maskText;
	}
}
