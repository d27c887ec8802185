/*
 * Lists the user's surrender records and sends the user to log in first when nobody is logged in.
 * onCreate binds InsSurrenderListView and the empty view, then either loads the list for the
 * current user id or starts LoginAct for a result. onActivityResult loads the list once login has
 * produced a user. The list reports each load through callback, which shows the empty view with a
 * no-data message when the data is null or empty and hides it otherwise. Tapping the empty view
 * while it is shown opens InsInquireIndexAct.
 */
package com.telbelio.app.module.insurance.surrender;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.insurance.InsInquireIndexAct;
import com.telbelio.app.module.insurance.surrender.view.InsSurrenderListView;

import java.util.List;

/**
 * 退保列表主界面
 */
public class InsSurrenderIndexAct extends BaseActionBarReturnAct implements View.OnClickListener{
	
	/**
	 * Request code for the LoginAct launch; onActivityResult matches on it.
	 */
	public static final int RESULT_INS_SURRENDER_LOGIN = 1011;
	
	private InsSurrenderListView list;
	private View empty;
	
	/**
	 * Called by the list after a load; obj[0] is cast unchecked to a list of JSON objects.
	 */
	private ICallback callback = new ICallback() {
		@Override
		public void onCallback(Object... obj) {
			List<JSONObject> datas = (List<JSONObject>) obj[0];
			if(datas == null || datas.size()  == 0){
				empty.setVisibility(View.VISIBLE);
				// The message text is set again each time the list comes back empty.
				TextView t = (TextView) empty.findViewById(R.id.empty_textView);
				t.setText(getString(R.string.ins_surrender_no_data));
			}else{
				empty.setVisibility(View.GONE);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ins_surrender_list);
		setTitle(getString(R.string.ins_surrender_list_title));
		
		// The list and empty view are bound first, so onActivityResult can load the list after login.
		list = (InsSurrenderListView) findViewById(R.id.ins_surrender_list);
		list.setICallback(callback);
		
		empty = findViewById(R.id.ins_surrender_empty);
		// Kept hidden until the first load result arrives, so it does not appear before there is
		// data to judge.
		empty.setVisibility(View.GONE);
		empty.setOnClickListener(this);
		if(MainApp.getUserMgr().getUserInfo() == null){
			ActivityHelper.toActForResult(this, LoginAct.class, null, RESULT_INS_SURRENDER_LOGIN);
		}else{
			list.doLoad(MainApp.getUserMgr().getUserInfo().getUserId());
		}
	}
	
	@Override
	protected void onConfirmClick(View view) {
		
	}
	@Override
	public void onClick(View view) {
		// isShown keeps a tap from counting while the empty view is hidden.
		if(view == empty && empty.isShown()){
			ActivityHelper.toAct(this, InsInquireIndexAct.class, null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request is handled. resultCode is not checked; whether a user now exists
		// decides what happens.
		switch (requestCode) {
		case RESULT_INS_SURRENDER_LOGIN:
			// The user is still null when the login was left without logging in.
			if(MainApp.getUserMgr().getUserInfo() != null){
				list.doLoad(MainApp.getUserMgr().getUserInfo().getUserId());
			}
			break;
		}
	}
}
