package com.telbelio.android.common.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Progress and result of a file transfer, called on the thread of the transfer's Handler.
 * Override what is needed.
 */
public class RequestCallBack<T> {

	private int rate = 1000;

	public int getRate() {
		return rate;
	}

	/**
	 * @param rate least time in milliseconds between two onLoading calls
	 */
	public void setRate(int rate) {
		this.rate = rate;
	}

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onSuccess(ResponseInfo<T> responseInfo) {
	}

	public void onFailure(HttpException error, String msg) {
	}
}
