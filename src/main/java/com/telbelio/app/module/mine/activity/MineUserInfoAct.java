/*
 * Shows the current user's login name, user name and phone, and logs out through the single
 * button.
 */
package com.telbelio.app.module.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.common.UserInfo;

/**
 * 账户信息：当前登录用户的资料，可退出登录
 */
public class MineUserInfoAct extends BaseActionBarReturnAct implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("账户信息");
		setContentView(R.layout.mine_user_info);
		UserInfo user = MainApp.getUserMgr().getUserInfo();
		// Without a logged-in user there is nothing to show, so the screen closes at once and the
		// return skips the lookups below.
		if (user == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.mine_user_info_login)).setText(user.getLoginName());
		((TextView) findViewById(R.id.mine_user_info_name)).setText(user.getUserName());
		((TextView) findViewById(R.id.mine_user_info_phone)).setText(user.getTelephone());
		findViewById(R.id.mine_user_info_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the logout view has this listener, so the view is not checked.
		MainApp.getUserMgr().logOut();
		finish();
	}
}
