/*
 * Wraps a subclass's content view in an inflated layout that carries a no-network banner, and
 * shows or hides that banner based on whether a network is available. Subclasses pass their view
 * to getView(View) from onCreateView and return the wrapper it gives back. onResume and onPause
 * report page start and end to the analytics manager. Fragment defines no onWindowFocusChanged
 * callback, so the banner is re-checked there only when some caller invokes that method.
 */
package com.telbelio.app.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.view.NotNetworkView;

public class BaseFragment extends Fragment{

	private NotNetworkView notNetworkView;
	private View layout;

	public void onWindowFocusChanged(boolean hasFocus) {
		setNetworkViewShow();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/**
	 * This overloads Fragment's no-argument getView rather than replacing it. The given view goes
	 * into the wrapper's default_view frame, and the wrapper is returned. If anything throws, the
	 * original view is returned unwrapped and notNetworkView may stay null.
	 */
	protected View getView(View view){
		try{
			layout = LayoutInflater.from(getActivity()).inflate(R.layout.home_not_network_view, null);
			notNetworkView = (NotNetworkView) layout.findViewById(R.id.network_view);
			setNetworkViewShow();
			FrameLayout fl = (FrameLayout) layout.findViewById(R.id.default_view);
			fl.addView(view);
			view = layout;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * The null checks cover calls made before getView has inflated the banner. In that case
	 * nothing happens.
	 */
	private void setNetworkViewShow() {
		try{
			if(!NetworkMgr.isNetworkAvailable(getActivity())){
				if (notNetworkView != null) {
					notNetworkView.setVisibility(View.VISIBLE);
				}
			}else {
				if (notNetworkView != null) {
					notNetworkView.setVisibility(View.GONE);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try{
			MainApp.getUmengMgr().onPageEnd();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		try{
			MainApp.getUmengMgr().onPageStart();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
