package com.telbelio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A page shown as a tile (the home screen's activity banner). While clickable, a tap goes to the
 * tile's click listener instead of the page.
 */
public class WebLayout extends FrameLayout {

	private final WebView webView;

	public WebLayout(Context context) {
		this(context, null);
	}

	public WebLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isClickable();
	}
}
