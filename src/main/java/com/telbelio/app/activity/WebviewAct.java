/*
 * Web screen whose progress bar follows the page's load progress. On resume it registers its web
 * view in MainApp, and on destroy it unregisters it only if it still owns that slot. Back walks
 * the page history unless the view asks to close. Every activity result is forwarded to the page,
 * and a scanner result for REQUESTCODE is also passed to it as a QR code.
 */
package com.telbelio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.view.MyWebView;
import com.telbelio.app.view.StripProgressBar;
import com.telbelio.zxing.CaptureActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the page of extra "url" (JSMgr has already added webParams) with title "title". Scans it
 * asks for and every activity result go back to the page.
 */
public class WebviewAct extends BaseActionBarReturnAct {

	/** Request code of screens started for a page or the home screen, e.g. the QR scanner. */
	public static final int REQUESTCODE = 1000;

	private MyWebView webView;
	private StripProgressBar progressBar;
	private JSONObject barRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_act);
		webView = (MyWebView) findViewById(R.id.MyWebView);
		progressBar = (StripProgressBar) findViewById(R.id.StripProgressBar);
		// The bar hides at 100 and shows at any other progress.
		webView.progressbar = new ICallback() {
			public void onCallback(Object... objects) {
				int p = (Integer) objects[0];
				progressBar.setVisibility(p == 100 ? View.GONE : View.VISIBLE);
				progressBar.setProgress(p);
			}
		};
		// A WebViewClient keeps followed links inside this web view.
		webView.setWebViewClient(new WebViewClient());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A blank or missing title keeps the screen's default title.
			if (StringUtils.isNotBlank(bundle.getString("title"))) {
				setTitle(bundle.getString("title"));
			}
			webView.loadUrl(bundle.getString("url"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApp.setMyWebView(webView);
	}

	@Override
	protected void onDestroy() {
		// Another screen may have registered its own web view since this one, so only this
		// screen's own entry is cleared.
		if (MainApp.getMyWebView() == webView) {
			MainApp.setMyWebView(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onReturnClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen when the view is set to close on return or has no history.
		if (!webView.isReturnClose() && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	public void setBarRight(String imgUrl, JSONObject route) {
		// The stored route is what onConfirmClick opens when the right image is tapped.
		barRight = route;
		ImageView img = (ImageView) createRight().findViewById(R.id.actionbar_right_img);
		img.setVisibility(View.VISIBLE);
		ImageUtils.get(this, new ImageReq(img, imgUrl));
	}

	@Override
	protected void onConfirmClick(View v) {
		new JSMgr(this).toAct(barRight);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the page, whatever its code.
		webView.getJsMgr().mICallback.onCallback(MyWebView.ACTIVITY_RESULT, requestCode, resultCode);
		// Only a scanner result for REQUESTCODE, with data present, is treated as a QR code.
		if (requestCode == REQUESTCODE && resultCode == CaptureActivity.RESULT_CODE && data != null) {
			webView.onQRCode(data.getStringExtra("result"));
		}
	}
}
