/*
 * Hosts the app's main screen: a bottom bar of NavImageView tabs and one content area whose
 * fragment is swapped per tab. Tab taps, the "index" extra of a launching or new intent, and Back
 * all go through setNavStyle. setNavStyle restyles the old and new tab and calls setFragement.
 * setFragement hides every fragment in fragmentMap, then either shows the cached fragment for the
 * index or creates, caches and adds it. An optional "PATH" extra is then passed to JSMgr to open
 * another screen. Results of other screens are dispatched in onActivityResult, and gaining window
 * focus refreshes the location at most every five minutes.
 */
package com.telbelio.app.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.pojo.DeviceInfo;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.home.fragment.HomeFrag;
import com.telbelio.app.module.home.view.HomeIndexView;
import com.telbelio.app.module.home.view.NavImageView;
import com.telbelio.app.module.infomation.fragment.InfomationFrag;
import com.telbelio.app.module.mine.fragment.MineHomeFrag;
import com.telbelio.app.module.shop.activity.SelfHelpSingleAct;
import com.telbelio.app.module.shop.activity.ShopSelfHelpAct;
import com.telbelio.app.module.shop.fragment.ShopFrag;
import com.telbelio.app.module.station.fragment.StationFrag;
import com.telbelio.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HomeAct extends FragmentActivity implements View.OnClickListener {

	/**
	 * Request codes; with CODE_SEARCH at 1, CODE_ADDCAR is 2 and CODE_CART_CHANGE_STATION is 12.
	 */
	public static final int CODE_SEARCH = 1;// 搜索
	public static final int CODE_ADDCAR = CODE_SEARCH + 1;// 添加车辆成功
	public static final int CODE_CART_CHANGE_STATION = CODE_ADDCAR + 10; // 购物车中切换城市

	private View myContentView;
	private View messageView;

	private Bundle bundle;
	private List<NavImageView> navList;
	private LinearLayout navView;
	/**
	 * Lazily filled cache from tab index to its fragment. Each fragment is created on the first
	 * selection of its tab and is afterwards only hidden or shown, so a tab keeps its state across
	 * switches.
	 */
	private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
	/**
	 * Index of the tab currently shown. It defaults to 0, so the first setNavStyle(curIndex,
	 * startIndex) in onCreate treats tab 0 as the old tab.
	 */
	private int curIndex;
	private int startIndex = 0;
	private String toPath;
	private DeviceInfo info;

	/**
	 * Epoch milliseconds of the last location refresh; 0 lets the first check in updateLocation
	 * pass. The interval is 5 * 60 * 1000 = 300000 ms.
	 */
	private long updateLocationTime = 0;
	private long updateLocationTimeInterval = 5 * 60 * 1000;

	/**
	 * Kept once created so onActivityResult can hand the district choice straight to the home
	 * fragment.
	 */
	private HomeFrag homeFrag;
	private MineHomeFrag mineHomeFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are not restored: they are created afresh below and tracked in
		// fragmentMap, so restored ones would stay shown on top of the new ones.
		super.onCreate(null);
		ActivityMgr.getInstance().addActivity(this);

		// Extras may carry "index", the tab to open (0 when absent), and "PATH", a target given to
		// JSMgr after the screen is built.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			startIndex = bundle.getInt("index");
			toPath = bundle.getString("PATH");
		}
		this.setTitle(this.getResources().getString(R.string.app_name));

		myContentView = LayoutInflater.from(this).inflate(R.layout.home, null);
		setContentView(myContentView);

		fragmentManager = this.getSupportFragmentManager();
		navView = (LinearLayout) myContentView.findViewById(R.id.home_bottombar_nav);
		// The tabs must be collected into navList before setNavStyle, which looks them up there by
		// index.
		onNavViewCreate(navView);
		setNavStyle(curIndex, startIndex);

		// Runs last so the tab screen exists before any screen named by PATH opens over it.
		this.toActivity();
	}

	private void toActivity() {
		// Only a non-blank PATH navigates; any exception from JSMgr is swallowed, leaving the home
		// screen as it is.
		if (StringUtils.isNotBlank(toPath)) {
			try {
				JSMgr mgr = new JSMgr(this);
				mgr.toAct(toPath, bundle);
			} catch (Exception e) {
			}
		}
	}

	// A push click reaches a HomeAct already on top (SINGLE_TOP) here instead of onCreate.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new extras replace the stored bundle. The tab changes only when "index" is present,
		// but toPath is overwritten every time, so an intent without PATH sets it to null and
		// opens nothing.
		bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("index")) {
				setNavStyle(curIndex, bundle.getInt("index"));
			}
			toPath = bundle.getString("PATH");
			this.toActivity();
		}
	}

	// 处理底部导航
	private void onNavViewCreate(LinearLayout parent) {
		// Every child of the bar is cast to NavImageView, and the child order gives the tab index
		// used by setFragement, from 0 (home) to 4 (mine).
		int navCount = navView.getChildCount();
		// The reused list is cleared so a second call does not add the tabs twice.
		if (navList == null) {
			navList = new ArrayList<NavImageView>();
		} else {
			navList.clear();
		}
		for (int i = 0; i < navCount; i++) {
			NavImageView v = (NavImageView) navView.getChildAt(i);
			v.setClickable(true);
			v.setOnClickListener(this);
			navList.add(v);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof NavImageView) {
			// A tab's position in navList is its index; tapping the current tab still re-runs
			// setFragement for it.
			setNavStyle(curIndex, navList.indexOf(v));
		}
	}

	private void setNavStyle(int oldIdx, int idx) {
		// When old and new index are equal, only the active style is set, so reselecting a tab
		// never marks it inactive.
		if (oldIdx != idx) {
			NavImageView oldV = navList.get(oldIdx);
			if (oldV != null) {
				oldV.setActiveStyle(false);
			}
		}

		NavImageView v = navList.get(idx);
		if (v != null) {
			v.setActiveStyle(true);
		}
		// 设置内容页面
		setFragement(idx);
	}

	/**
	 * 设置内容区
	 * 
	 * @param index
	 */
	private void setFragement(int index, Object... o) {
		if (index != curIndex) {
			switch (curIndex) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			}
		}
		// Hiding all fragments and showing or adding the chosen one in one transaction leaves
		// exactly that fragment visible after commit.
		FragmentTransaction tt = fragmentManager.beginTransaction();

		hideFragments(tt);
		curIndex = index;
		switch (curIndex) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}

		// 切换内容区
		Fragment frag = fragmentMap.get(index);
		// On the first visit to a tab its fragment is created, cached and added to the content
		// container; later visits only show the cached instance.
		if (frag == null) {
			switch (index) {
			case 0:
				// 首页
				homeFrag = new HomeFrag();
				frag = homeFrag;

				break;
			case 1:
				// 商城
				frag = new ShopFrag();

				break;
			case 2:
				// 资讯
				frag = new InfomationFrag();

				break;
			case 3:
				// 服务站
				frag = new StationFrag();

				break;
			case 4:
				// 我的
				mineHomeFrag = new MineHomeFrag();
				frag = mineHomeFrag;
				break;
			}
			fragmentMap.put(index, frag);
			tt.add(R.id.common_fragment_context, frag);
		} else {
			tt.show(frag);
		}

		// Whenever the home tab is shown while a user is logged in, its income data is reloaded
		// for that user id.
		if (frag instanceof HomeFrag) {
			if (MainApp.getUserMgr().getUserInfo() != null) {
				HomeFrag homeFrag = (HomeFrag) frag;
				homeFrag.updateIncomeData(HomeAct.this, MainApp.getUserMgr().getUserInfo().getUserId());
			}

		}

		// hideFragments has just told every cached fragment, this one included, that it lost
		// focus; the shown fragment gets focus back here.
		if (frag instanceof BaseFragment) {
			((BaseFragment) frag).onWindowFocusChanged(true);
		}
		tt.commit();
	}

	FragmentManager fragmentManager;
	private Date lastPressBackTime;

	/**
	 * Hides every cached fragment in the caller's transaction, which then shows the selected one.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		Collection<Fragment> fs = fragmentMap.values();
		for (Fragment f : fs) {
			transaction.hide(f);
			if (f instanceof BaseFragment) {
				((BaseFragment) f).onWindowFocusChanged(false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = true;

		// Back on another tab returns to the home tab. On the home tab, the first press, or a
		// press more than 2000 ms after the last hint, shows the hint and records the time; a
		// press within 2000 ms keeps isExit true and finishes. Example: presses at t=0 and t=1500
		// exit, while presses at t=0 and t=2500 just show the hint again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Fragment fragment = fragmentMap.get(curIndex);
			if (isExit) {
				if (curIndex != 0) {
					isExit = false;
					setNavStyle(curIndex, 0);
				} else {

					String hint = "再按一次退出键退出系统";
					int time = 2000;
					Date now = new Date();
					if (lastPressBackTime == null) {
						lastPressBackTime = now;
						Toast.makeText(this, hint, time).show();
						isExit = false;
					} else {
						if (now.getTime() - lastPressBackTime.getTime() > time) {
							lastPressBackTime = now;
							Toast.makeText(this, hint, time).show();
							isExit = false;
						}
					}

				}

			}
		}

		if (isExit && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Only Back is handled here; other keys (volume, menu) keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? isExit : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Request codes with their own handling return here. Any other code goes on to the
			// checks for resultCode 20000 and for WebviewAct.REQUESTCODE.
			switch (requestCode) {
			case CODE_CART_CHANGE_STATION:
				try {
					if (data == null) {
						return;
					}
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String stationStr = data.getExtras().getString("station");
						try {
							JSONObject.parseObject(stationStr);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case CODE_SEARCH:
				return;

			case 10300:
				// Result 10301 for request 10300 carries the chosen district. If the home fragment
				// exists, it takes the address and reloads its adverts.
				if (resultCode == 10301) {// 区域选择返回
					try {
						String districtStr = data.getStringExtra("district");
						if (homeFrag != null) {
							homeFrag.setAddress(districtStr);
							homeFrag.refreshAdvert();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			default:
				break;
			}

			// Result 20000 opens a self-help shop screen chosen by the request code and then
			// returns, skipping the scan check below.
			if (resultCode == 20000) {
				switch (requestCode) {
				case HomeIndexView.SELF_PACKAGE:
					try {
						ActivityHelper.toAct(this, ShopSelfHelpAct.class, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HomeIndexView.ALL_SELF:
					try {
						ActivityHelper.toAct(this, SelfHelpSingleAct.class, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				return;
			}
			// A scan result is handed to the QR code manager. A missing intent or missing extras
			// throws here and is only logged by the outer catch.
			if (requestCode == WebviewAct.REQUESTCODE) {
				if (resultCode == CaptureActivity.RESULT_CODE) {
					String scanResult = data.getExtras().getString("result");
					MainApp.getQrCodeMgr().action(scanResult);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateLocation() {
		try {
			// Example: with the last refresh at t, a focus gain at t+200000 does nothing, and one
			// at t+300001 refreshes and resets the time. The time is stored only after the refresh
			// returns, so a throwing refresh is tried again on the next focus gain.
			if (new Date().getTime() - updateLocationTime > updateLocationTimeInterval) {
				MainApp.getLocationMgr().updataLocation();
				updateLocationTime = new Date().getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Window focus is passed only to the fragment currently shown; gaining focus also triggers
		// the throttled location refresh.
		Fragment curFragment = fragmentMap.get(curIndex);
		if (curFragment != null && curFragment instanceof BaseFragment) {
			((BaseFragment) curFragment).onWindowFocusChanged(hasFocus);
		}

		if (hasFocus) {
			updateLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An exception from the manager is logged, not rethrown, so the lifecycle call still
		// completes; onResume below does the same.
		try {
			MainApp.getUmengMgr().onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MainApp.getUmengMgr().onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
