/*
 * Expandable pull-to-refresh list whose empty view is a ListMsgView; every message call is passed
 * on to that view.
 */
package com.telbelio.android.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

/**
 * Pull-to-refresh expandable list with a message in place of an empty list, as
 * MyPullToRefreshListView.
 */
public class MyPullToRefreshExpandableListView extends PullToRefreshExpandableListView {

	/**
	 * Created in both constructors, so it is never null once construction is done.
	 */
	private ListMsgView msgView;

	public MyPullToRefreshExpandableListView(Context context) {
		super(context);
		initMsgView();
	}

	public MyPullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMsgView();
	}

	private void initMsgView() {
		msgView = new ListMsgView(getContext());
		// Becomes the empty view, so its text shows only while the list has no items.
		setEmptyView(msgView);
	}

	public void setNoDateText(String text) {
		msgView.setNoDateText(text);
	}

	public void setErrorText(String text) {
		msgView.setErrorText(text);
	}

	public void setInitMsg() {
		msgView.setInitMsg();
	}

	public void setCompleteMsg() {
		msgView.setCompleteMsg();
	}

	public void setErrorMsg(String msg) {
		msgView.setErrorMsg(msg);
	}

	/**
	 * Ending a refresh also sets the no-data text for the case where the list is still empty.
	 */
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		msgView.setCompleteMsg();
	}
}
