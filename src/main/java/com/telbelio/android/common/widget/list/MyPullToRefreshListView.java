package com.telbelio.android.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list with a message in place of an empty list (see setNoDateText, setErrorText).
 */
public class MyPullToRefreshListView extends PullToRefreshListView {

	private ListMsgView msgView;

	public MyPullToRefreshListView(Context context) {
		super(context);
		initMsgView();
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMsgView();
	}

	private void initMsgView() {
		msgView = new ListMsgView(getContext());
		setEmptyView(msgView);
	}

	public void setOnPull2RefreshListener(OnRefreshListener2<ListView> listener) {
		setOnRefreshListener(listener);
	}

	/**
	 * @param text shown when a load completes with no items
	 */
	public void setNoDateText(String text) {
		msgView.setNoDateText(text);
	}

	/**
	 * @param text shown when a load fails without a message
	 */
	public void setErrorText(String text) {
		msgView.setErrorText(text);
	}

	/**
	 * A load starts: an empty list shows nothing until it completes.
	 */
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
	 * Also shows the no-data text in place of an empty list.
	 */
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		msgView.setCompleteMsg();
	}
}
