package com.telbelio.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.activity.JavaScriptinterface;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.JSMgr;

/**
 * The app's WebView: pages reach JSMgr as window.JSMgr (and the plain toast/finish bridge as
 * window.JavaScriptinterface). The view made last, or resumed last, is MainApp's current one.
 */
@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class MyWebView extends WebView {

	/** First value of the JSMgr.mICallback call that hands an activity result to the page. */
	public static final int ACTIVITY_RESULT = 1;

	/** Receives the load progress (0-100). */
	public ICallback progressbar;

	private final JSMgr jsMgr;
	private final Handler ui = new Handler(Looper.getMainLooper());
	private ICallback qrCodeCallback;
	private boolean returnClose;

	public MyWebView(Context context) {
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		jsMgr = new JSMgr(context);
		addJavascriptInterface(jsMgr, "JSMgr");
		addJavascriptInterface(new JavaScriptinterface(context), "JavaScriptinterface");
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressbar != null) {
					progressbar.onCallback(newProgress);
				}
			}
		});
		MainApp.setMyWebView(this);
	}

	public JSMgr getJsMgr() {
		return jsMgr;
	}

	/** Runs script in the page, e.g. callback("done('1')"); safe from the bridge's thread. */
	public void callback(final String js) {
		runOnUi(new Runnable() {
			public void run() {
				loadUrl("javascript:" + js);
			}
		});
	}

	/** A share's outcome (MainApp's share callback, "success" or not) goes to this page function. */
	public void setOnCallbackFunction(final String function) {
		MainApp.setShareCalback(new ICallback() {
			public void onCallback(Object... objects) {
				callback(function + "('" + (objects != null && objects.length > 0 ? objects[0] : "") + "')");
			}
		});
	}

	public void setQRCodeCallback(ICallback callback) {
		qrCodeCallback = callback;
	}

	/** Hands a scanned text to the page callback set by setQRCodeCallback. */
	public void onQRCode(String code) {
		if (qrCodeCallback != null) {
			qrCodeCallback.onCallback(code);
			qrCodeCallback = null;
		}
	}

	public void setMyTitle(final String title) {
		if (getContext() instanceof WebviewAct) {
			runOnUi(new Runnable() {
				public void run() {
					((WebviewAct) getContext()).setTitle(title);
				}
			});
		}
	}

	public boolean isReturnClose() {
		return returnClose;
	}

	public void setReturnClose(boolean returnClose) {
		this.returnClose = returnClose;
	}

	/** Shows imgUrl at the right of the bar; a tap routes {PATH, PARAMS, ...} through JSMgr. */
	public void setBarRightIcon(final String imgUrl, final JSONObject route) {
		if (getContext() instanceof WebviewAct) {
			runOnUi(new Runnable() {
				public void run() {
					((WebviewAct) getContext()).setBarRight(imgUrl, route);
				}
			});
		}
	}

	private void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			ui.post(r);
		}
	}
}
