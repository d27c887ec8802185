/*
 * Builds the personal home screen: a header that switches between the user name and the login and
 * register buttons, five order-status shortcuts, a cart shortcut, an action icon from
 * MineBarActionDB and a menu from HomeMenuDB. Menu rows, the action icon, order shortcuts and the
 * cart open screens through one JSMgr by PATH or class name, while login, register and account go
 * straight through ActivityHelper. refreshUser runs at creation, on resume and on regaining window
 * focus, so the header follows logins and logouts done on other screens. createMenuItem is public
 * and static so MineUserSettingAct can build the same rows.
 */
package com.telbelio.app.module.mine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.UserInfo;
import com.telbelio.app.db.HomeMenuDB;
import com.telbelio.app.db.MineBarActionDB;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.common.activity.RegisterAct;
import com.telbelio.app.module.mine.activity.MineCartAct;
import com.telbelio.app.module.mine.activity.MineOrderAct;
import com.telbelio.app.module.mine.activity.MineUserInfoAct;
import com.telbelio.app.util.ResourcesUtil;
import com.telbelio.app.util.UrlUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的：用户信息、订单状态入口、购物车、菜单，右上角扫码
 */
public class MineHomeFrag extends BaseFragment implements View.OnClickListener {

	/** 订单状态入口：与 MineOrderAct 的五个标签一一对应 */
	private static final String[] ORDER_TYPES = { "", "to_pay", "to_delevery", "to_recever", "to_comment" };

	private View myContentView;
	private TextView userName;
	private View login;
	private View userView;
	private JSMgr jsMgr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myContentView = inflater.inflate(R.layout.mine_home, null);
		jsMgr = new JSMgr(getActivity());
		userName = (TextView) myContentView.findViewById(R.id.mine_home_user_name);
		userView = myContentView.findViewById(R.id.mine_home_user_layout);
		userView.setOnClickListener(this);
		login = myContentView.findViewById(R.id.mine_home_login_layout);
		myContentView.findViewById(R.id.mine_home_login).setOnClickListener(this);
		myContentView.findViewById(R.id.mine_home_register).setOnClickListener(this);
		myContentView.findViewById(R.id.mine_home_cart).setOnClickListener(this);

		LinearLayout orders = (LinearLayout) myContentView.findViewById(R.id.mine_home_orders);
		// Each child's position becomes its tag and indexes ORDER_TYPES, so the layout must hold
		// no more children than that array has entries.
		for (int i = 0; i < orders.getChildCount(); i++) {
			orders.getChildAt(i).setTag(i);
			orders.getChildAt(i).setOnClickListener(orderClick);
		}

		final JSONObject action = MineBarActionDB.getInstance().getData(getActivity());
		ImageView scan = (ImageView) myContentView.findViewById(R.id.mine_home_scan);
		// The icon and the click target both come from the same MineBarActionDB record.
		setIcon(scan, action);
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jsMgr.toAct(action.getString("PATH"), action);
			}
		});

		LinearLayout menu = (LinearLayout) myContentView.findViewById(R.id.mine_home_menu);
		List<JSONObject> items = HomeMenuDB.getInstance().getHomeMenu(getActivity());
		for (final JSONObject item : items) {
			menu.addView(createMenuItem(inflater, menu, item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jsMgr.toAct(item.getString("PATH"), item);
				}
			}));
		}
		refreshUser();
		// What BaseFragment.getView returns for the inflated layout is what the fragment shows.
		return getView(myContentView);
	}

	/**
	 * 菜单行：图标取 LOCAL_IMG 的本地图片或 IMG 的网络图片，ICO_SHOW 显示角标
	 */
	public static View createMenuItem(LayoutInflater inflater, ViewGroup parent, JSONObject item,
			View.OnClickListener listener) {
		View row = inflater.inflate(R.layout.mine_menu_item, parent, false);
		setIcon((ImageView) row.findViewById(R.id.mine_menu_item_img), item);
		((TextView) row.findViewById(R.id.mine_menu_item_name)).setText(item.getString("MENU_NAME"));
		row.findViewById(R.id.mine_menu_item_badge).setVisibility(
				item.getBooleanValue("ICO_SHOW") ? View.VISIBLE : View.GONE);
		row.setOnClickListener(listener);
		return row;
	}

	private static void setIcon(ImageView view, JSONObject item) {
		String img = item.getString("IMG");
		// The local image is set first so something shows while the network image loads or when
		// IMG is blank; the same image is the fallback if loading fails.
		view.setImageResource(ResourcesUtil.getImageResources(item.getString("LOCAL_IMG")));
		if (StringUtils.isNotBlank(img)) {
			ImageReq req = new ImageReq(view, UrlUtils.getImgUrl(img));
			req.setFailedBitmap(ResourcesUtil.getImageResources(item.getString("LOCAL_IMG")));
			ImageUtils.get(view.getContext(), req);
		}
	}

	/**
	 * 登录后显示用户名，未登录显示登录/注册入口
	 */
	private void refreshUser() {
		UserInfo user = MainApp.getUserMgr().getUserInfo();
		if (user == null) {
			userView.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
		} else {
			// The name is chosen in order from user name, then login name, then telephone,
			// skipping blank values; for example, a blank user name with login name abc shows abc.
			String name = StringUtils.isNotBlank(user.getUserName()) ? user.getUserName() : user.getLoginName();
			userName.setText(StringUtils.isNotBlank(name) ? name : user.getTelephone());
			userView.setVisibility(View.VISIBLE);
			login.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The views may not be built yet when focus changes, so the refresh waits until they
		// exist.
		if (hasFocus && myContentView != null) {
			refreshUser();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUser();
	}

	private View.OnClickListener orderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			JSONObject obj = new JSONObject();
			// Example: the second shortcut has tag 1, so PARAMS carries type=to_pay and curIndex
			// with 1.
			obj.put("PARAMS", "type=" + ORDER_TYPES[index] + "&curIndex=!!" + index);
			// LOGIN is set on this request, as it is for the cart below.
			obj.put("LOGIN", true);
			jsMgr.toAct(MineOrderAct.class.getName(), obj);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_home_login:
			ActivityHelper.toAct(getActivity(), LoginAct.class, null);
			break;
		case R.id.mine_home_register:
			ActivityHelper.toAct(getActivity(), RegisterAct.class, null);
			break;
		case R.id.mine_home_user_layout:
			ActivityHelper.toAct(getActivity(), MineUserInfoAct.class, null);
			break;
		case R.id.mine_home_cart:
			JSONObject obj = new JSONObject();
			obj.put("LOGIN", true);
			jsMgr.toAct(MineCartAct.class.getName(), obj);
			break;
		}
	}
}
