/*
 * Stacks a ViewPager and a bottom-centred row of dot TextViews. setData swaps the shared page
 * list, resets to page 0 and rebuilds the dots, and the pager's page-change listener recolours
 * them. The adapter and the auto-scroll Runnable both read the pages field, so a new list takes
 * effect at once.
 */
package com.telbelio.app.module.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播墙：左右翻页，底部圆点指示当前页，可自动轮播。
 */
public class AdvertWall extends FrameLayout {

	private static final int INTERVAL = 4000;
	private final ViewPager pager;
	private final LinearLayout dots;
	private List<View> pages = new ArrayList<View>();

	/**
	 * Moves one page forward and wraps: with 3 pages, item 2 goes to (2+1)%3 = 0. It reposts
	 * itself every 4 seconds, even with a single page, until stopAutoScroll removes it.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
			}
			postDelayed(this, INTERVAL);
		}
	};

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and re-add every page, so a new list
			// replaces the old views instead of keeping stale ones.
			return POSITION_NONE;
		}
	};

	public AdvertWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
	}

	public void setData(ArrayList<View> views) {
		setData(views, false);
	}

	/**
	 * @param two 页面是两张广告各重复一次（共4页），圆点只显示两个
	 */
	public void setData(ArrayList<View> views, boolean two) {
		pages = views;
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		dots.removeAllViews();
		// With two set, 4 pages give 2 dots; a single page or pair gives none, because the loop
		// needs count > 1.
		int count = two ? views.size() / 2 : views.size();
		for (int i = 0; count > 1 && i < count; i++) {
			TextView dot = new TextView(getContext());
			dot.setText("\u25CF");
			dot.setPadding(4, 0, 4, 4);
			dots.addView(dot);
		}
		markDot(0);
	}

	private void markDot(int position) {
		int count = dots.getChildCount();
		// position % count maps repeated pages onto their dot, e.g. page 3 of 4 with 2 dots lights
		// dot 1; with no dots the body never runs, so 0 is never a divisor.
		for (int i = 0; i < count; i++) {
			((TextView) dots.getChildAt(i)).setTextColor(i == position % count ? 0xFFFF6600 : 0xFFCCCCCC);
		}
	}

	public void startAutoScroll() {
		// Removing first keeps at most one pending tick, so repeated starts do not speed up
		// scrolling.
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	public void stopAutoScroll() {
		removeCallbacks(next);
	}
}
