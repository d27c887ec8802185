/*
 * Lists the user's addresses in a MineAddressTwo view and reloads that list when a launched screen
 * comes back. The formShop extra is passed to the list, and when it is 2 it also reveals a
 * management row whose button reopens this same screen; the right action-bar view opens
 * MineAddressFormAct to add an address.
 */
package com.telbelio.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.mine.view.MineAddressTwo;

public class MineAddressAct extends BaseActionBarReturnAct implements
		View.OnClickListener {
	private MineAddressTwo addressView;
	private TextView mgr;
	private View mgrView;
	private int formShop = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt yields 0 when the key is absent, so the default of 1 survives only
			// when there are no extras at all.
			formShop = bundle.getInt("formShop");
		}
		setContentView(R.layout.mine_address);
		setTitle(getResources().getString(R.string.mine_address_title));

		addressView = (MineAddressTwo) findViewById(R.id.mine_address_list2);
		addressView.refreshData();
		addressView.setNum(formShop);

		mgrView = findViewById(R.id.address_mgr_layout);
		mgr = (TextView) findViewById(R.id.address_mgr_button);
		mgr.setOnClickListener(this);
		createRightView(MainApp.getStringMgr().get("MineAddressAct_xz", "新增"));
		if (formShop == 2) {
			mgrView.setVisibility(View.VISIBLE);
		} else {
			mgrView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is the address form; it refreshes only on result 1, which the form sets after
		// a successful save or delete.
		case 1:
			switch (resultCode) {
			case 1:
				addressView.refreshData();
				break;
			}

			break;
		case 1111:
			addressView.refreshData();
			break;
		}
	}

	@Override
	protected void onConfirmClick(View v) {
		ActivityHelper.toActForResult(this, MineAddressFormAct.class, null,
				1);
	}

	@Override
	public void onClick(View v) {
		if (v == mgr) {
			ActivityHelper.toActForResult(this, MineAddressAct.class, null,
					1111);
		}
	}
}
