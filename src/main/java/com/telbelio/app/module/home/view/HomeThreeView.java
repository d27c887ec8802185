/*
 * Inflates the old home layout and wires its parts: the bar gets location and car data, the
 * recommend view gets cached home data, and the carousel and advert list come from HomeAdvertDB's
 * advert data. refreshData shows cached adverts first and downloads only when needed.
 * Pull-to-refresh also calls loadDatas, whose callback redraws the adverts and ends the refresh
 * indicator. The constructor runs refreshData, so a new view loads at once.
 */
package com.telbelio.app.module.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.widget.scrollView.MyPullToRefreshScrollView;
import com.telbelio.app.R;
import com.telbelio.app.db.HomeAdvertDB;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.common.view.AdvertWall;
import com.telbelio.app.util.UrlUtils;

import java.util.ArrayList;

/**
 * 旧版首页内容：标题栏（城市、车型）、轮播广告、推荐功能格子（HomeAdvertDB 首页数据）和广告列表，可下拉刷新。
 */
public class HomeThreeView extends FrameLayout {
	private HomeActionBarView barView;
	private AdvertWall advertWall;
	private HomeRecommendView recommendView;
	private HomeAdvertListView advertListView;
	private MyPullToRefreshScrollView refreshView;
	private JSMgr jsMgr;

	public HomeThreeView(Context context) {
		super(context);
		jsMgr = new JSMgr(context);
		LayoutInflater.from(context).inflate(R.layout.home_three_view, this, true);
		barView = (HomeActionBarView) findViewById(R.id.homeactionview);
		advertWall = (AdvertWall) findViewById(R.id.adverwall);
		recommendView = (HomeRecommendView) findViewById(R.id.home_recommend_view);
		advertListView = (HomeAdvertListView) findViewById(R.id.home_advert_list_view);
		refreshView = (MyPullToRefreshScrollView) findViewById(R.id.main_refresh_view);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> view) {
				loadDatas();
			}
		});
		refreshData();
	}

	public void setNetCallback(ICallback callback) {
		barView.setNetCallback(callback);
	}

	public void changeCity(String cityName) {
		barView.changeCity(cityName);
	}

	/**
	 * 先显示缓存，没有缓存或缓存过期时重新下载。
	 */
	public void refreshData() {
		barView.initLocation();
		barView.refreshCarData();
		recommendView.setData(HomeAdvertDB.getInstance().getHemoData(getContext()));
		JSONObject data = HomeAdvertDB.getInstance().getAdvert(getContext());
		if (data != null) {
			showAdvert(data);
		}
		if (data == null || data.getBooleanValue("isRefresh")) {
			loadDatas();
		}
	}

	public void loadDatas() {
		HomeAdvertDB.getInstance().loadDatas(getContext(), new ICallback() {
			@Override
			public void onCallback(Object... args) {
				// Only a successful load with data redraws; the first argument is the success flag
				// and the second the advert object.
				if (Boolean.TRUE.equals(args[0]) && args[1] != null) {
					showAdvert((JSONObject) args[1]);
				}
				// Runs on every outcome, so a failed load still ends the pull-to-refresh
				// indicator.
				refreshView.onRefreshComplete();
			}
		});
	}

	private void showAdvert(JSONObject data) {
		JSONArray banner = data.getJSONArray("banner");
		// Without a banner array the carousel keeps its current pages, while the advert list below
		// is still replaced.
		if (banner != null) {
			ArrayList<View> pages = new ArrayList<View>();
			for (int i = 0; i < banner.size(); i++) {
				// Each click listener keeps its own banner entry and passes that entry's PATH and
				// the whole entry to JSMgr.
				final JSONObject obj = banner.getJSONObject(i);
				ImageView img = new ImageView(getContext());
				ImageReq req = new ImageReq(img, UrlUtils.getImgUrl(obj.getString("IMG_URL")));
				req.setFailedBitmap(R.drawable.ico_no_picture);
				ImageUtils.get(getContext(), req);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						jsMgr.toAct(obj.getString("PATH"), obj);
					}
				});
				pages.add(img);
			}
			advertWall.setData(pages);
		}
		advertListView.setDatas(data.getJSONArray("advert"));
	}

	public void stopAutoScroll() {
		advertWall.stopAutoScroll();
	}

	/**
	 * Auto-scroll is started and stopped only by these two methods; this view does not start it
	 * itself.
	 */
	public void startAutoScroll() {
		advertWall.startAutoScroll();
	}
}
