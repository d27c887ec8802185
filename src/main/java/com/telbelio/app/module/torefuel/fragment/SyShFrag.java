/*
 * Shows either two entry buttons or a text, depending on the int type argument: 0 shows the
 * buttons and hides the text, and any other value shows the text and hides the buttons. When user
 * info is present, each button opens CNPCAct with type 0 or 1 and finishes the host activity.
 * Otherwise it opens LoginAct for a result with request code 8888.
 */
package com.telbelio.app.module.torefuel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.torefuel.activity.CNPCAct;

public class SyShFrag extends BaseFragment implements ICallback {

	private int type;
	@Bind(R.id.blank_view_btn_ll) LinearLayout btnLl;
	@Bind(R.id.blank_text)TextView blankText;
	
	public static SyShFrag newInstance(int type) {
		SyShFrag f = new SyShFrag();
		Bundle bdl = new Bundle();
		bdl.putInt("type", type);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.blank_view, container, false);
		ButterKnife.bind(this, view);
		// getArguments must be non-null here, so the fragment has to be created through
		// newInstance.
		type = getArguments().getInt("type");
		if (type == 0) {
			btnLl.setVisibility(View.VISIBLE);
			blankText.setVisibility(View.GONE);
		}else {
			blankText.setVisibility(View.VISIBLE);
			blankText.setText("即将上线");
			btnLl.setVisibility(View.GONE);
		}
		return getView(view);
	}

	@OnClick({R.id.blank_view_btn1, R.id.blank_view_btn2})
	void btnClick(View v) {
		switch (v.getId()) {
		case R.id.blank_view_btn1:
			//有账号的用户或新申请用户
			if (MainApp.getUserMgr().getUserInfo() != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				ActivityHelper.toAct(getActivity(), CNPCAct.class, bundle);
				getActivity().finish();
			}else {
				// No user info means the user is not logged in, so LoginAct is opened for a result
				// and the host activity stays open.
				ActivityHelper.toActForResult(getActivity(),LoginAct.class,null,8888);
			}

			break;
		case R.id.blank_view_btn2:
			//已持有中石油的加油卡的用户添加账号
			if (MainApp.getUserMgr().getUserInfo() != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				ActivityHelper.toAct(getActivity(), CNPCAct.class, bundle);
				getActivity().finish();
			}else {
				ActivityHelper.toActForResult(getActivity(),LoginAct.class,null,8888);
			}


			break;
		}
	}
	
	@Override
	public void onCallback(Object... param) {
	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	
}
