/*
 * Builds the fragment's content from a new InfomationView on every onCreateView and passes it to
 * the base fragment's getView; the focus callback only forwards to the superclass.
 */
package com.telbelio.app.module.infomation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.infomation.view.InfomationView;

public class InfomationFrag extends BaseFragment {
    private InfomationView infomationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        infomationView = new InfomationView(getActivity());
        return getView(infomationView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
