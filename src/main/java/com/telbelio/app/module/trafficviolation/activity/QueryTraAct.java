/*
 * Hosts a two-page traffic-violation query screen in one container: the query page at index 0 and
 * the result page at index 1. Pages are switched by hiding and showing fragments, not by replacing
 * them, so each keeps its state. onCreate binds views, sets the title, hides the bottom bar, then
 * adds both pages with only the query page visible. changePage moves between pages and records the
 * visible one in currentIndex. goBack and the Back key read currentIndex to decide between closing
 * the screen and returning to the query page.
 */
package com.telbelio.app.module.trafficviolation.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.app.R;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.trafficviolation.fragment.QueryTraFrag;
import com.telbelio.app.module.trafficviolation.fragment.QueryTraResultFrag;

/**
 * 违章查询
 * 
 */
public class QueryTraAct extends FragmentActivity{
	@Bind(R.id.layout_bottom)View bottomView;
	@Bind(R.id.title_tv)TextView titleTv;
	/**
	 * Index into fragments of the visible page; it starts at 0 because initFrame shows the query
	 * page first.
	 */
	int currentIndex = 0;
	private QueryTraFrag queryTraFrag;
	private QueryTraResultFrag queryTraResultFrag;
	private BaseFragment[] fragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are not restored: initFrame adds them afresh, so restored ones would stay on
		// top of the new ones.
		super.onCreate(null);
		ActivityMgr.getInstance().addActivity(this);
		setContentView(R.layout.com_fragment);
		// Must come after setContentView so the bound views exist, and before initComponent, which
		// uses them.
		ButterKnife.bind(this);
		initComponent();
		initFrame();
	}
	@OnClick(R.id.back_iv)
	void goBack() {
		if(currentIndex == 0) {
			finish();
		}else {
			changePage(0, null);
		}
	}
	private void initComponent() {
		titleTv.setText("违章查询");
		bottomView.setVisibility(View.GONE);
	}
	private void initFrame() {
		queryTraFrag = QueryTraFrag.newInstance();
		queryTraResultFrag = QueryTraResultFrag.newInstance();
		// Array order matches the step numbers used by changePage and goBack: 0 is the query page,
		// 1 the result page.
		fragments = new BaseFragment[] {
				queryTraFrag,
				queryTraResultFrag
				}; 
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		// The result page is added now, though hidden, so its views are created and initData can
		// fill them before it is first shown.
		trx.add(R.id.container, queryTraResultFrag).hide(queryTraResultFrag);
		trx.add(R.id.container, queryTraFrag).show(queryTraFrag).commit();		
	} 
	public void changePage(int step, JSONObject jsonObject) {
		// Asking for the page already shown does nothing, so calling with step 1 while results are
		// visible does not reload them.
		if(currentIndex != step) {	
			// Only step 1 reads jsonObject; goBack passes null for step 0.
			if(step == 1) {
				queryTraResultFrag.initData(jsonObject);
			}
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentIndex]);
			if(!fragments[step].isAdded()) {
				trx.add(R.id.container, fragments[step]);
			}
			trx.show(fragments[step]).commit();
			currentIndex = step;
		}
	}

	/**
	 * Back goes through goBack, so on the result page it returns to the query page instead of
	 * closing. Other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		}
		return super.onKeyDown(keycode, e);
	}
}
