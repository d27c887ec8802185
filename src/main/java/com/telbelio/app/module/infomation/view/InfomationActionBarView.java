/*
 * Action bar whose only change is setting a fixed title; the base MyActionBarView passes its title
 * view to onCustTitleCreate, and both constructors forward to the base class.
 */
package com.telbelio.app.module.infomation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telbelio.app.view.MyActionBarView;

public class InfomationActionBarView extends MyActionBarView {

    public InfomationActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfomationActionBarView(Context context) {
        super(context);
    }

    @Override
    protected void onCustTitleCreate(TextView myTitleView) {
        myTitleView.setText("发现");
    }
}
