/*
 * Hosts one of two fragment flows in a single container, chosen by the intent's "type" extra. With
 * 0 it adds two pages and switches between them by hiding one and showing the other; any other
 * value shows one progress page. goBack runs from both the back icon and the hardware back key,
 * and either returns to the first page or finishes. putParam and getParam expose a shared
 * key-value map to whoever holds this activity.
 */
package com.telbelio.app.module.torefuel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.app.R;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.torefuel.fragment.ApplyProgressFrag;
import com.telbelio.app.module.torefuel.fragment.CNPC2Frag;
import com.telbelio.app.module.torefuel.fragment.CNPCFrag;

import java.util.HashMap;
import java.util.Map;

public class CNPCAct extends FragmentActivity {
	@Bind(R.id.title_tv)
    TextView titleTv;
	@Bind(R.id.layout_bottom)
	View layoutBottomView;
	/**
	 * Index into fragments of the page now shown; only changePage moves it.
	 */
	int currentIndex = 0;
	CNPCFrag cnpcFrag;
	CNPC2Frag cnpc2Frag;
	ApplyProgressFrag applyProgressFrag;//开卡过程页面 ApplyProgressFrag
	/**
	 * Pages that changePage can switch to, in the order their indices name; initFrame sets this
	 * once.
	 */
	private BaseFragment[]	fragments;
	private int type = 0;//0为跳开卡，1为跳到申请进度
	private Map<String, Object>	paramMap	= new HashMap<String, Object>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityMgr.getInstance().addActivity(this);
		setContentView(R.layout.com_fragment);
		// Binding must come before initFrame, because initFrame writes titleTv.
		ButterKnife.bind(this);
		type = getIntent().getExtras().getInt("type");//0，跳到开卡页面，1,跳到进度页面
		initFrame();
		// The bottom bar stays hidden in both flows.
		layoutBottomView.setVisibility(View.GONE);
	}
	public void putParam(String key, Object value) {
        paramMap.put(key, value);
    }

    public Object getParam(String key) {
        return paramMap.get(key);
    }
	/**
	 * With type 0, both pages are added to R.id.container at once and the second is hidden, so a
	 * later switch only hides and shows. Any type other than 0 takes the progress branch.
	 */
	private void initFrame() {
		if(type==0){
			cnpcFrag = CNPCFrag.newInstance(null);
			cnpc2Frag = CNPC2Frag.newInstance(null);
			
			fragments = new BaseFragment[] { cnpcFrag,cnpc2Frag, };
			titleTv.setText("开卡");
			getSupportFragmentManager().beginTransaction().add(R.id.container, cnpcFrag)
					.add(R.id.container, cnpc2Frag).hide(cnpc2Frag).show(cnpcFrag).commit();
		}else {
			applyProgressFrag = ApplyProgressFrag.newInstance(null);
			fragments = new BaseFragment[] { applyProgressFrag };
			titleTv.setText("开卡进度");
			getSupportFragmentManager().beginTransaction().add(R.id.container, applyProgressFrag).show(applyProgressFrag).commit();
		}
	}
	/**
	 * In the two-page flow, back from page 1 returns to page 0 instead of closing, and back from
	 * page 0 finishes. Any other index does nothing.
	 */
	@OnClick(R.id.back_iv)
	void goBack() {
		if(type==0){
			if(currentIndex==0){
				finish();
			}else if(currentIndex==1){
				changePage(0);
			}
		}else {
			finish();
		}
	}
	/**
	 * Example: on page 0, changePage(1) hides fragments[0], adds fragments[1] only if it is not
	 * attached yet, shows it and sets currentIndex to 1. Calling it with the current index does
	 * nothing. step must be a valid index into fragments, so in the progress flow only 0 is
	 * accepted.
	 */
	public void changePage(int step) {
		if(currentIndex != step){
			FragmentTransaction trx = 
					getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentIndex]);
			if(!fragments[step].isAdded()){
				trx.add(R.id.container,fragments[step]);
			}
			trx.show(fragments[step]).commit();
			currentIndex = step;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Back is consumed, so only goBack decides when the screen finishes; other keys, such
			// as volume, keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
