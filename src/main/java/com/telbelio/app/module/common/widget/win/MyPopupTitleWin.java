/*
 * A MyPopupWin subclass that only forwards the context to its parent constructor.
 */
package com.telbelio.app.module.common.widget.win;

import android.content.Context;

import com.telbelio.android.common.widget.popupwin.MyPopupWin;

/**
 * 带标题的弹出窗。
 */
public class MyPopupTitleWin extends MyPopupWin {

	public MyPopupTitleWin(Context context) {
		super(context);
	}
}
