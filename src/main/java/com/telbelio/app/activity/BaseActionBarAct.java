/*
 * Base screen for the app's activities. It applies the theme before super.onCreate, registers with
 * ActivityMgr, and replaces the action bar contents with a custom layout. That layout's left and
 * right containers are handed to overridable hooks. Every content view set by resource id or plain
 * View is wrapped in a layout holding a no-network banner, which is rechecked whenever window
 * focus changes. finish() unregisters from ActivityMgr, and pause/resume are forwarded to
 * MainApp's manager with errors swallowed.
 */
package com.telbelio.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.view.NotNetworkView;

public class BaseActionBarAct extends SherlockFragmentActivity {

	protected LayoutInflater myInflater;
	protected ActionBar myActionBar;
	protected TextView myTitleView;
	protected FrameLayout myCustView;
	protected LinearLayout myCustLeftView;
	protected LinearLayout myCustRightView;
	
	//无网络view布局
	private View layout;
	/**
	 * Set only by getView, so it stays null until setContentView(int) or setContentView(View) has
	 * run; setNetworkViewShow checks for that.
	 */
	private NotNetworkView notNetworkView;
	/**
	 * Read only when the wrapper is built, so it must be set before setContentView. Later
	 * focus-change updates do not consult it.
	 */
	private boolean showWifiView = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 定制ActionBar等样式在super.onCreate之前调用
		setTheme(R.style.BaseActionBarAct);
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in finish(), so ActivityMgr tracks the activity for its whole
		// lifetime.
		ActivityMgr.getInstance().addActivity(BaseActionBarAct.this);
		
		myInflater = getLayoutInflater();
		myActionBar = getSupportActionBar();
		myActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.theme_light));
		myActionBar.setDisplayShowHomeEnabled(false);
		myActionBar.setDisplayShowTitleEnabled(false);

		// 定制
		initCustView();
	}

	protected void initCustView() {
		// The null check means the custom bar and its hooks are built at most once per activity.
		if (myCustView == null) {
			myCustView = (FrameLayout) myInflater.inflate(
					R.layout.common_baseactionbar, null);

			myCustLeftView = (LinearLayout) myCustView
					.findViewById(R.id.common_baseactionbar_left);
			// The hooks run inside super.onCreate, before any code a subclass places after its own
			// super.onCreate call.
			onCustLeftViewCreate(myCustLeftView);

			myCustRightView = (LinearLayout) myCustView
					.findViewById(R.id.common_baseactionbar_right);
			onCustRightViewCreate(myCustRightView);

			myTitleView = (TextView) myCustView
					.findViewById(R.id.common_baseactionbar_title);
			myTitleView.getPaint().setFakeBoldText(true);
			// Showing the custom view, while home and title display are disabled above, leaves the
			// custom layout as the bar's whole content.
			myActionBar.setDisplayShowCustomEnabled(true);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			myActionBar.setCustomView(myCustView, layout);
		}
	}

	protected void onCustLeftViewCreate(LinearLayout parent) {

	}

	protected void onCustRightViewCreate(LinearLayout parent) {

	}

	@Override
	public void setTitle(int resId) {
		// myTitleView exists only after initCustView, so both setTitle overloads work only after
		// super.onCreate has returned.
		myTitleView.setText(getString(resId));
	}

	public void setTitle(String title) {
		myTitleView.setText(title);
	}

	public CharSequence getMineTitle() {
		return myTitleView.getText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.common_baseactionbar, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void setContentView(int layoutResId) {
		View view = LayoutInflater.from(this).inflate(layoutResId, null);
		// The inflated layout goes through getView so that it gains the banner wrapper.
		super.setContentView(getView(view));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// This overload skips the wrapper, so a view set this way gets no banner and
		// notNetworkView is left unchanged.
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(getView(view));
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Rechecks connectivity each time focus changes, e.g. when the user returns after turning
		// the network on.
		setNetworkViewShow();
	}

	private View getView(View view) {
		try{
			this.layout = LayoutInflater.from(this).inflate(
					R.layout.act_not_network_view, null);
			this.notNetworkView = (NotNetworkView) this.layout
					.findViewById(R.id.network_view);
			// This looks up the same id again as a plain View, used only for the initial
			// visibility.
			View notNetworkView=this.layout.findViewById(R.id.network_view);
			// With showWifiView false, the banner starts hidden whatever the network state.
			if(showWifiView){
				if (!NetworkMgr.isNetworkAvailable(this)) {
					notNetworkView.setVisibility(View.VISIBLE);
				} else {
					notNetworkView.setVisibility(View.GONE);
				}
			}else{
				notNetworkView.setVisibility(View.GONE);
			}
	
			FrameLayout fl = (FrameLayout) this.layout.findViewById(R.id.default_view);
			// The caller's view goes inside the default_view frame, and the outer layout becomes
			// the content.
			fl.addView(view);
			return this.layout;
		}catch(Exception e){
			e.printStackTrace();
			// If wrapping fails, the bare view is returned so the screen still shows, just without
			// a banner.
			return view;
		}
	}

	private void setNetworkViewShow() {
		try {
			// This ignores showWifiView, so the banner can appear here even if it started hidden
			// by that setting.
			if (!NetworkMgr.isNetworkAvailable(this)) {
				if (this.notNetworkView != null) {
					this.notNetworkView.setVisibility(View.VISIBLE);
				}
			} else {
				if (this.notNetworkView != null) {
					this.notNetworkView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public boolean isShowWifiView() {
		return showWifiView;
	}

	public void setShowWifiView(boolean showWifiView) {
		this.showWifiView = showWifiView;
	}
	@Override
	public void finish() {
		super.finish();
		// Unregisters after the platform finish, balancing the addActivity in onCreate.
		ActivityMgr.getInstance().removeActivity(BaseActionBarAct.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Any exception is printed and kept from escaping the lifecycle callback.
			MainApp.getUmengMgr().onPause(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			MainApp.getUmengMgr().onResume(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
