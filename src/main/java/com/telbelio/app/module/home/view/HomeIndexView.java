/*
 * Builds the home screen by inflating a layout that holds an action bar, a banner wall, a menu
 * wall, a mileage panel, an activity web tile and an advert list, then filling them. Content first
 * comes from the HomeAdvertDB cache. When the cache is missing or flagged for refresh, a network
 * load runs, and its callback feeds the same loadAdvertData path; pull-to-refresh starts that load
 * too. Menu taps become small JSON messages for the callback given to setOnMenuItemClick, while
 * banner and activity taps go to JSMgr.
 */
package com.telbelio.app.module.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.manager.NetworkMgr;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.widget.scrollView.MyPullToRefreshScrollView;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.db.HomeAdvertDB;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.common.view.AdvertWall;
import com.telbelio.app.view.WebLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HomeIndexView extends FrameLayout implements android.view.View.OnClickListener {
	private HomeActionBarView barView;
	private AdvertWall advertWall;
	private AdvertWall menuItemWall;
	/**
	 * Parses the STARTTIME and ENDTIME strings of the activity object; a string that does not
	 * match this pattern makes loadActivity fall into its catch.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private JSMgr jsMgr;
	public static final int SELF_PACKAGE = 222;
	public static final int ALL_SELF = 333;
	private MyPullToRefreshScrollView mPullRefreshScrollView;
	private ICallback menuClickCallback;
	/**
	 * Delegates to the mileage panel, which init has already looked up by the time any constructor
	 * returns.
	 */
	public void onResumeInit() {
		homeIndexMileView.onResumeInit();
	}

	private HomeIndexMileView homeIndexMileView;
	
	public HomeIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public HomeIndexView(Context context) {
		super(context);
		init(context);
	}
	private WebLayout webLayout;
	private HomeAdvertListView advertListView;
	/**
	 * Views are looked up before the refresh listener is set and refreshData runs, because
	 * refreshData reaches barView, both walls, the web tile and the advert list in one pass.
	 */
	private void init(Context context) {
		jsMgr = new JSMgr(getContext());
		
		LayoutInflater.from(getContext()).inflate(R.layout.home_index_view,
				this, true);
		barView = (HomeActionBarView) findViewById(R.id.homeactionview);
		advertWall = (AdvertWall) findViewById(R.id.adverwall);
		menuItemWall = (AdvertWall) findViewById(R.id.menu_item_wall);
		homeIndexMileView = (HomeIndexMileView) findViewById(R.id.home_index_mile_view);
		webLayout = (WebLayout) findViewById(R.id.home_activity_view);
		advertListView = (HomeAdvertListView) findViewById(R.id.home_advert_list);
		LogMgr.getInstance(getContext()).logClientInfo("HomeThreeView");
		
		mPullRefreshScrollView = (MyPullToRefreshScrollView) findViewById(R.id.main_refresh_view);
		
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull gesture skips the cache and goes straight to the network load, whose
				// callback ends the refresh animation.
				HomeIndexView.this.loadDatas();
			}
		});
		refreshData();
	}
	
	public void setNetCallback(ICallback callback) {
		barView.setNetCallback(callback);
	}
	
	/**
	 * Stored data is drawn at once so the screen is filled while the network is pending. A network
	 * load follows when nothing is cached or when the cached object has isRefresh set to true. Any
	 * exception, from the cache read or from drawing, is printed and dropped.
	 */
	private void refreshAdvert() {
		try{
			JSONObject data = HomeAdvertDB.getInstance().getAdvert(getContext());

			if (data != null) {
				loadAdvertData(data);
				if (data.getBooleanValue("isRefresh")) {
					loadDatas();
				}
			} else {
				loadDatas();
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * The banner array fills the banner wall, the advert array the advert rows and the activity
	 * object the activity tile.
	 */
	private void loadAdvertData(JSONObject data) {
		JSONArray array = data.getJSONArray("banner");
		refreshData(array);
		JSONArray advert = data.getJSONArray("advert");
		refreshAdvert(advert);
		JSONObject activity = data.getJSONObject("activity");
		loadActivity(activity);
	}

	/**
	 * The callback gets a success flag in args[0], compared as text so only a value that prints as
	 * true counts, and the JSON payload in args[1].
	 */
	public void loadDatas() {
		HomeAdvertDB.getInstance().loadDatas(getContext(),
				new ICallback() {

					@Override
					public void onCallback(Object... args) {
						if (args != null && args.length > 1) {
							try {
								boolean success = Boolean
										.parseBoolean("" + args[0]);
								if (success) {
									JSONObject jo = (JSONObject) args[1];
									loadAdvertData(jo);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								// In finally so that a payload which fails to cast or draw still
								// stops the pull-to-refresh spinner.
								mPullRefreshScrollView.onRefreshComplete();
							}
						}

					}
				});
	}
	

	private void refreshAdvert(JSONArray advert) {
		advertListView.setDatas(advert);
	}
	public void refreshData() {
		refreshCity();
		refreshCar();
		refreshAdvert();
	}
	private void refreshCity() {
		barView.initLocation();
	}


	public void refreshAdvertChanged() {
		refreshAdvert();
	}
	
	private void refreshCar() {
		barView.refreshCarData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_buyins_menu_rl:
			JSONObject buyinsJObj = new JSONObject();
			buyinsJObj.put("menuId", R.id.to_buyins_menu_rl);
			menuClickCallback.onCallback(buyinsJObj);
			break;
		case R.id.to_surrender_menu_rl:
			JSONObject surrenderJObj = new JSONObject();
			surrenderJObj.put("menuId", R.id.to_surrender_menu_rl);
			menuClickCallback.onCallback(surrenderJObj);
			break;
		case R.id.to_refuel_menu_rl:
			JSONObject object = new JSONObject();
			object.put("menuId", R.id.to_refuel_menu_rl);
			menuClickCallback.onCallback(object);
			break;
		case R.id.query_travio_menu_rl:
			JSONObject traJson = new JSONObject();
			traJson.put("menuId", R.id.query_travio_menu_rl);
			menuClickCallback.onCallback(traJson);
			break;
		case R.id.to_selfhelp_menu_rl:
			JSONObject selfHelpJObj = new JSONObject();
			selfHelpJObj.put("menuId", R.id.to_selfhelp_menu_rl);
			menuClickCallback.onCallback(selfHelpJObj);
			break;
		default:
			break;
		}
	}
	
	private boolean hasCar(int requsetCode) {
		boolean hasCar = false;
		if (MainApp.getCarMgr().getCarInfo() == null) {
			ActivityHelper
					.toActForResult((Activity) getContext(),
							CarSelectAct.class, null,
							requsetCode);
		} else {
			hasCar = true;
		}
		return hasCar;
	}
	/**
	 * Both walls are paused and resumed together, so callers pair stopAutoScroll with
	 * startAutoScroll.
	 */
	public void stopAutoScroll() {
		advertWall.stopAutoScroll();
		menuItemWall.stopAutoScroll();
	}

	public void startAutoScroll() {
		advertWall.startAutoScroll();
		menuItemWall.startAutoScroll();
	}


	/**
	 * Builds banner pages from array. With exactly two banners the views are created twice, so two
	 * entries give four pages and the wall gets two=true; three entries give three pages and
	 * false. A null array leaves the banner wall as it was, but the menu wall is rebuilt on every
	 * call.
	 */
	public void refreshData(JSONArray array) {
		ArrayList<View> datas = new ArrayList<View>();
		if (array!=null) {
			boolean two = false;
			datas.addAll(createView(array));
			
			if (array.size()==2) {
				datas.addAll(createView(array));
				two=true;
			}
			advertWall.setData(datas,two);
		}
		
		menuItemWall.setData(createMenuView(),false);
	}

	private ArrayList<View> createMenuView() {
		ArrayList<View> datas = new ArrayList<View>();
		// attachToRoot is false so the page goes to the wall instead of this layout; the second
		// inflation repeats the same page with the same click wiring.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.index_scroll_five_view, this, false);
		view.findViewById(R.id.to_refuel_menu_rl).setOnClickListener(this);
		view.findViewById(R.id.query_travio_menu_rl).setOnClickListener(this);
		view.findViewById(R.id.to_buyins_menu_rl).setOnClickListener(this);
		view.findViewById(R.id.to_surrender_menu_rl).setOnClickListener(this);
		view.findViewById(R.id.to_selfhelp_menu_rl).setOnClickListener(this);
        datas.add(view);
		
		View view2 = LayoutInflater.from(getContext()).inflate(R.layout.index_scroll_five_view, this, false);
		view2.findViewById(R.id.to_refuel_menu_rl).setOnClickListener(this);
		view2.findViewById(R.id.query_travio_menu_rl).setOnClickListener(this);
		view2.findViewById(R.id.to_buyins_menu_rl).setOnClickListener(this);
		view2.findViewById(R.id.to_surrender_menu_rl).setOnClickListener(this);
		view2.findViewById(R.id.to_selfhelp_menu_rl).setOnClickListener(this);
		datas.add(view2);
		return datas;
	}

	public void setOnMenuItemClick(ICallback callback) {
		menuClickCallback = callback;
	}
	/**
	 * One page per banner object: IMG_URL is appended to the image server prefix, a placeholder
	 * replaces a failed download, and a tap opens PATH through JSMgr along with the whole object.
	 * Each image is wrapped in a full-size RelativeLayout.
	 */
	private ArrayList<View> createView(JSONArray array) {
		ArrayList<View> datas = new ArrayList<View>();
		for (int i = 0; i < array.size(); i++) {
			final JSONObject obj = array.getJSONObject(i);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageReq req = new ImageReq(imageView, EnvMgr
					.getImageServerCtx()
					+ obj.getString("IMG_URL"));
			req.setFailedBitmap(R.drawable.ico_no_picture);
			ImageUtils.get(getContext(), req);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = obj.getString("PATH");
					jsMgr.toAct(path,obj);
				}
			});
			RelativeLayout rl = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addView(imageView, params);
			try {
				Color.parseColor(obj.getString("COLOR"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			datas.add(rl);

		}
		return datas;
	}

	public void changeCity(String cityName) {
		if (barView!=null) {
			barView.changeCity(cityName);
		}
	
	}

	/**
	 * The tile is shown only when the network is up, the object is present, URL is not blank and
	 * the current time lies within STARTTIME to ENDTIME inclusive, so an end time equal to now
	 * still shows it. Every other path falls through to GONE, while a parse failure jumps to catch
	 * and leaves the visibility as it was.
	 */
	private void loadActivity(final JSONObject activity) {
		try {
			if (NetworkMgr.isNetworkAvailable(getContext())&&activity!=null) {
				
				final String url = activity.getString("URL");
				if (StringUtils.isNotBlank(url)) {
					final String toUrl = activity.getString("TOURL");
					String startTime = activity.getString("STARTTIME");
					String endTime = activity.getString("ENDTIME");
					Date startDate = sdf.parse(startTime);
					Date endDate = sdf.parse(endTime);
					Date date = new Date();
					boolean isClick = activity.getBooleanValue("isClick");
					if (date.getTime()>=startDate.getTime()&&date.getTime()<=endDate.getTime()) {
						webLayout.loadUrl(url);
						webLayout.setClickable(isClick);
						// A listener is attached only for clickable activities; it opens TOURL
						// through JSMgr together with the activity object.
						if (isClick) {
							webLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									jsMgr.toAct(toUrl,activity);
								}
							});
						}
						webLayout.setVisibility(View.VISIBLE);
						return;
					}
				}
			}
			webLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
