package com.telbelio.android.common.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.android.common.utils.DialogUtils;

/**
 * A view shown as a dialog: centred over a dimmed screen, or, with an anchor, in a popup below the
 * anchor. By default a tap outside the view (or back) closes it.
 */
public class DialogReq {

	private final View showView;

	private final View anchor;

	private final PopupWindow pw;

	private boolean clickBackgroundClose = true;

	private DialogUtils dialogUtils;

	public DialogReq(View showView) {
		this(showView, null);
	}

	public DialogReq(View showView, View anchor) {
		this.showView = showView;
		this.anchor = anchor;
		// A view that an earlier dialog showed is taken out of that dialog first.
		if (showView.getParent() instanceof ViewGroup) {
			((ViewGroup) showView.getParent()).removeView(showView);
		}
		if (anchor != null) {
			pw = new PopupWindow(showView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			Context context = showView.getContext();
			FrameLayout background = new FrameLayout(context);
			background.setBackgroundColor(0x99000000);
			background.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (clickBackgroundClose) {
						dismiss();
					}
				}
			});
			// Taps on the view itself must not reach the background.
			FrameLayout box = new FrameLayout(context);
			box.setClickable(true);
			box.addView(showView);
			background.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			pw = new PopupWindow(background, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		pw.setFocusable(true);
	}

	public void setClickBackgroundClose(boolean clickBackgroundClose) {
		this.clickBackgroundClose = clickBackgroundClose;
	}

	/**
	 * Shows the dialog over the activity of the context (or of the view when the context has none).
	 */
	public void show(Context context) {
		// With a background drawable the window closes on back and on outside taps.
		pw.setBackgroundDrawable(clickBackgroundClose ? new ColorDrawable(0) : null);
		pw.setOutsideTouchable(clickBackgroundClose);
		if (anchor != null) {
			pw.showAsDropDown(anchor);
		} else {
			Activity act = ActivityMgr.getActivity(context);
			if (act == null) {
				act = ActivityMgr.getActivity(showView.getContext());
			}
			pw.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	public void dismiss() {
		pw.dismiss();
	}

	public DialogUtils getDialogUtils() {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
		return dialogUtils;
	}

	public PopupWindow getPw() {
		return pw;
	}

	public View getShowView() {
		return showView;
	}
}
