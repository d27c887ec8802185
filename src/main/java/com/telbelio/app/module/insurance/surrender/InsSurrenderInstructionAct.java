/*
 * Instruction screen for surrender. Tapping the image opens InsSurrenderIndexAct and tapping the
 * home icon opens HomeAct.
 */
package com.telbelio.app.module.insurance.surrender;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.module.home.activity.HomeAct;

/**
 * 退保说明界面
 */
public class InsSurrenderInstructionAct extends BaseActionBarReturnAct implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ins_surrender_instruction);
		setTitle(getString(R.string.ins_surrender_list_title));
		ImageView img = (ImageView) findViewById(R.id.ins_surrender_instruction_img);
		img.setOnClickListener(this);
		
		ImageView toHome = (ImageView) findViewById(R.id.to_home_view);
		toHome.setOnClickListener(this);
	}

	@Override
	protected void onConfirmClick(View view) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ins_surrender_instruction_img:
			ActivityHelper.toAct(this, InsSurrenderIndexAct.class, null);
			break;
		case R.id.to_home_view:
			ActivityHelper.toAct(this, HomeAct.class, null);
			break;
		default:
			break;
		}
		// Runs for every click, including ids not matched above, so the screen always closes after
		// a tap and does not stay behind the screen it opened.
		finish();
	}

}
