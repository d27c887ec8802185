/*
 * Describes one file transfer for FileUtils: a download uses url and savePath, while an upload
 * posts url with params and the file lists as multipart parts. The caller fills it before the
 * call, and the worker thread then reads it, so only the cancel flag is written during a transfer.
 */
package com.telbelio.android.common.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A file download (to savePath) or a multipart upload for FileUtils.
 */
public class FileReq {

	private String url;

	private String savePath;

	private Map<String, String> params;

	/**
	 * Insertion order is kept, so the parts go out in the order the fields were added.
	 */
	private final Map<String, List<File>> files = new LinkedHashMap<String, List<File>>();

	private boolean showMask;

	private int what;

	private RequestCallBack<File> requestCallBack;

	/**
	 * Volatile because the caller's thread sets it while the download loop reads it on a pool
	 * thread.
	 */
	private volatile boolean cancelled;

	public FileReq(String url) {
		this.url = url;
	}

	public FileReq(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, List<File>> getFiles() {
		return files;
	}

	/**
	 * Sends the files as parts named fieldName.
	 */
	public void addFile(String fieldName, List<File> fileList) {
		// A second list for the same field name replaces the first one.
		files.put(fieldName, fileList);
	}

	public boolean isShowMask() {
		return showMask;
	}

	public void setShowMask(boolean showMask) {
		this.showMask = showMask;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public RequestCallBack<File> getRequestCallBack() {
		return requestCallBack;
	}

	public void setRequestCallBack(RequestCallBack<File> requestCallBack) {
		this.requestCallBack = requestCallBack;
	}

	/**
	 * Stops a running download; it ends with onFailure.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
