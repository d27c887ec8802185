/*
 * Shows a web page inside a pull-to-refresh container, with a strip progress bar while the page
 * loads. init inflates the layout, wires up the WebView and its progress callback, then loads the
 * page once. Each pull runs loadDate again: it picks a cache mode from connectivity, builds the
 * address from a stored or environment base plus app and client ids, and starts the load. Progress
 * comes back through the progressbar callback handed to the WebView, which shows, advances and
 * hides the bar.
 */
package com.telbelio.app.module.infomation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.android.common.widget.scrollView.MyPullToRefreshScrollView;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.view.MyWebView;
import com.telbelio.app.view.StripProgressBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.apache.commons.lang3.StringUtils;

public class InfomationView extends FrameLayout {
    private Context context;
    private MyWebView webView;
    private StripProgressBar progressBar;
    private WebSettings webseting;
    private MyPullToRefreshScrollView mPullRefreshScrollView;

    public InfomationView(Context context) {
        this(context, null);
    }

    public InfomationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.infomation_view, this);
        webView = (MyWebView) findViewById(R.id.MyWebView);
        progressBar = (StripProgressBar) findViewById(R.id.StripProgressBar);
        webseting = webView.getSettings();
        // The callback field already holds its object here, because field initializers run before
        // the constructor body calls init.
        webView.progressbar = progressbar;
        // Links in the page open in this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        EnvMgr.getCarFriendServerCtx();
        LogMgr.getInstance(getContext()).logClientInfo("InfomationView");
        // The first load runs before the refresh view is looked up, so mPullRefreshScrollView is
        // still null at this point and loadDate skips onRefreshComplete.
        loadDate();
        mPullRefreshScrollView = (MyPullToRefreshScrollView) findViewById(R.id.refresh_view);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadDate();
            }
        });
    }

    public void loadDate() {
        try {
            if (webseting != null) {
                // Online uses normal caching. Offline, LOAD_CACHE_ELSE_NETWORK serves any cached
                // copy even if it is stale, so a page loaded earlier can still show.
                if (NetworkMgr.isNetworkAvailable(getContext())) {
                    webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    webseting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
            // A non-blank address saved under this preference key takes precedence over the
            // environment default.
            String url = SpUtils.getString(getContext(), "CarFriendServerCtx");
            if (StringUtils.isBlank(url)) {
                url = EnvMgr.getCarFriendServerCtx();
            }
            // Parameters are joined with '&' when the base already has a query and with '?'
            // otherwise. For example, a base with no query becomes base?appId=A&clientId=C.
            if (url.indexOf("?") != -1) {
                url += "&";
            } else {
                url += "?";
            }
            url += "appId=" + MainApp.appId;
            url += "&clientId=" + MainApp.getSecretMgr().getClientId();
            webView.loadUrl(url);
            // loadUrl only starts the load, so the pull indicator is reset as soon as the request
            // is made, not when the page finishes.
            if (mPullRefreshScrollView != null) {
                mPullRefreshScrollView.onRefreshComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ICallback progressbar = new ICallback() {

        @Override
        public void onCallback(Object... objects) {
            try {
                if (objects != null && objects.length > 0) {
                    // The first argument is turned into text and then parsed, so an Integer or a
                    // numeric String both work; a non-numeric value throws and is only printed.
                    // For 40 the bar is shown if hidden and set to 40; for 100 it is hidden.
                    int newProgress = Integer.parseInt(objects[0] + "");
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    Log.i("zwh", "....." + newProgress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
