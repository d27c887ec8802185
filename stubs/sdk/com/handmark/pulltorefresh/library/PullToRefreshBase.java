// Stand-in for Android-PullToRefresh (handmark): a view wrapping a scrollable view; pulling it down
// at its top (or up at its end, by Mode) shows a progress bar and calls the refresh listener until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final FrameLayout wrapper;
	private final ProgressBar header;
	private final ProgressBar footer;
	private final int pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private float downY;
	private boolean pulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (48 * getResources().getDisplayMetrics().density);
		// A bare progress bar stands in for the header and footer; the handmark library shows a
		// loading layout with an image and a label instead.
		header = new ProgressBar(context);
		footer = new ProgressBar(context);
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		wrapper = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		super.addView(header, -1, lp);
		super.addView(wrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footer, -1, new LayoutParams(lp));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Children given in a layout go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	/**
	 * Shows the view in place of the (adapter) view while that has no items.
	 */
	public void setEmptyView(View emptyView) {
		wrapper.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (refreshableView instanceof AdapterView) {
			((AdapterView<?>) refreshableView).setEmptyView(emptyView);
		}
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private boolean canPull(float dy) {
		if (refreshing) {
			return false;
		}
		boolean list = refreshableView.getVisibility() == VISIBLE;
		if (dy > 0) {
			return mode != Mode.PULL_FROM_END && !(list && refreshableView.canScrollVertically(-1));
		}
		return mode != Mode.PULL_FROM_START && !(list && refreshableView.canScrollVertically(1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			pulling = Math.abs(dy) > pullDistance / 4 && canPull(dy);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		// Nothing moves during the pull here: the distance counts only at release, while the
		// handmark view scrolls its header into sight as the finger moves.
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) >= pullDistance && canPull(dy)) {
				startRefresh(dy > 0);
			}
			pulling = false;
			return true;
		default:
			return true;
		}
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		(fromStart ? header : footer).setVisibility(VISIBLE);
		// Both listeners run here when both are set; in the handmark library each setter clears
		// the other listener, so only the last one set is called.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
		if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
