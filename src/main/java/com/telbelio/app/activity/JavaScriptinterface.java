/*
 * Exposes two methods to JavaScript in a WebView page: showing a short toast and finishing the
 * hosting activity.
 */
package com.telbelio.app.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * 实现JS和android互转的接口函数，这里只是简单的吐丝
 * */
public class JavaScriptinterface{
	
	private Context mContext;
	
	public JavaScriptinterface(Context c) {
		mContext=c;
	}
	
	
	@JavascriptInterface
	public void showToast(String toast) {		
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * mContext is cast to Activity, so the constructor must receive an Activity.
	 */
	@JavascriptInterface
	public void finish(){
		((Activity)mContext).finish();
	}
	
  
}
