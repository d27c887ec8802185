/*
 * Shows one station's detail page and opens follow-up screens from it. setViewData fills in the
 * visible fields from the "stationInfo" object and its comment list. It filters "serviceList" by
 * the given item ids, stores the station through setDatas and passes the station id to the
 * embedded StationDetailMoreView. The click listeners then read the stored fields (data, datas,
 * items, images, webUrl, statioNum) to dial, open a map, or start other activities, and they cast
 * the view's Context to Activity. Until setViewData has run, most of these taps do nothing.
 */
package com.telbelio.app.module.station.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.widget.list.NestListView;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.common.activity.ImageWallAct;
import com.telbelio.app.module.common.view.ImageWallView;
import com.telbelio.app.module.common.view.StarView;
import com.telbelio.app.module.shop.adapter.StationItemsAdapter;
import com.telbelio.app.module.station.activity.StationCommentAct;
import com.telbelio.app.module.station.activity.StationIntruduceAct;
import com.telbelio.app.module.station.activity.StationRepairListAct;
import com.telbelio.app.module.station.adapter.StationCommentAdapetr;
import com.telbelio.app.util.MapsUtil;
import com.telbelio.app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StationDetailView extends FrameLayout implements View.OnClickListener{
	
	private View flowView;
	private FrameLayout imgsView;
	private TextView imgView;
	private ImageWallView imgs;
	private TextView name;
	private StarView score;
	private TextView commentCount;
	private RelativeLayout identification;
	private TextView businessTime;
	private TextView address;
	
	private TextView commentCount2;
	private StationDetailMoreView moreView;
	private View callView;
	private View mapView;
	private View itemsView;
	private View intruduceView;
	private NestListView itemsList;
	private StationItemsAdapter stationItemsAdapter;
	private View stationCommentView;
	private View moreCommentView;
	private View commentView;
	private NestListView commentList;
	
	/**
	 * Phone number from SERVICE_PHONE, which calllistener dials.
	 */
	private String statioNum;
	private MapsUtil mapsUtil;
	/**
	 * The stationInfo object stored by setDatas, and null before that. It feeds the map, comment
	 * and intro actions and the load listener.
	 */
	private JSONObject data;
	/**
	 * The whole serviceList array. The repair list screen receives all of it, while this view
	 * shows only the entries matching items.
	 */
	private JSONArray datas;
	private JSONArray images;
	/**
	 * Ids of the service items to show. When null, the item list is hidden.
	 */
	private ArrayList<Integer> items;
	private String webUrl;
	
	private StationCommentAdapetr adapter;
	
	private ICallback onLoadListener;
	
	private View.OnClickListener calllistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LogMgr.getInstance(getContext()).logClientInfo("StationDetailView_call");
			SystemUtils.callPhone(getContext(), statioNum);
			
		}
	};
	
	/**
	 * The main coordinate pair is always read. The Google pair is read only when LONGITUDE_GOOGLE
	 * is non-blank and otherwise stays 0. A main longitude or latitude of 0 or below opens
	 * nothing. Any exception, including one from a null data before setViewData, is caught and
	 * printed.
	 */
	private View.OnClickListener mapistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				double longitude = data.getDoubleValue("LONGITUDE");
				double latitude = data.getDoubleValue("LATITUDE");
				
				double longitude_g = 0, latitude_g = 0;
				if (StringUtils.isNotBlank(data.getString("LONGITUDE_GOOGLE"))){
					longitude_g = data.getDoubleValue("LONGITUDE_GOOGLE");
					latitude_g = data.getDoubleValue("LATITUDE_GOOGLE");
				}
				
				if (longitude > 0 && latitude > 0) {
					// Built on the first tap with the stored station's coordinates. Later taps reuse
					// it until setViewData stores another station.
					if (mapsUtil == null) {
						mapsUtil = new MapsUtil(getContext(), latitude, longitude,latitude_g,longitude_g);
					}
					mapsUtil.onClick();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	};
	
	private View.OnClickListener itemsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// datas is null before setViewData, or when the reply lacked serviceList, and then a
			// tap does nothing. Otherwise the repair list gets the full array as JSON text plus
			// the item ids.
			if (datas != null) {
				Bundle bundle = new Bundle();
				bundle.putString("data", datas.toJSONString());
				bundle.putIntegerArrayList("items", items);
				ActivityHelper.toAct((Activity)getContext(), StationRepairListAct.class, bundle);
			}
		}
	};
	
	@SuppressLint("ResourceAsColor")
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.station_detail_view, this, true);
		
		imgsView = (FrameLayout) findViewById(R.id.imgs_view);
		imgView = (TextView) findViewById(R.id.station_img_view);
		imgView.setOnClickListener(this);
		imgs = (ImageWallView) findViewById(R.id.station_imgs);
		name = (TextView) findViewById(R.id.station_name);
		score = (StarView) findViewById(R.id.station_score);
		score.setStarColor(R.color.theme_start_yellow);
		score.setStarSize(10);
		commentCount = (TextView) findViewById(R.id.station_comment_count);
		identification = (RelativeLayout) findViewById(R.id.station_location_view);
		businessTime = (TextView) findViewById(R.id.station_bussine_time);
		address = (TextView) findViewById(R.id.station_detail_address);
		
		callView = findViewById(R.id.station_detail_call_view);
		mapView = findViewById(R.id.station_detail_map_view);
		mapView.setOnClickListener(mapistener);
		
		itemsView = findViewById(R.id.service_item_view);
		flowView = findViewById(R.id.service_flow_view);
		flowView.setOnClickListener(this);
		itemsView.setClickable(true);
		itemsView.setOnClickListener(itemsListener);
		moreView = (StationDetailMoreView) findViewById(R.id.station_detail_more);
		
		commentView = findViewById(R.id.comment_view);
		commentView.setOnClickListener(this);
		itemsList = (NestListView)findViewById(R.id.service_item_list);
		stationItemsAdapter = new StationItemsAdapter(getContext());
		itemsList.setAdapter(stationItemsAdapter);
		
		intruduceView = findViewById(R.id.service_intruduce_view);
		intruduceView.setOnClickListener(this);
		
		stationCommentView = findViewById(R.id.service_comment_view);
		moreCommentView = findViewById(R.id.more_comment_view);
		moreCommentView.setOnClickListener(this);
		commentCount2 = (TextView) findViewById(R.id.station_comment_view_count);
		commentList = (NestListView) findViewById(R.id.comment_list);
		adapter = new StationCommentAdapetr(getContext());
		commentList.setAdapter(adapter);
		// Asks the location manager for a fresh location each time a detail view is built. Nothing
		// in this class reads the result.
		MainApp.getLocationMgr().updataLocation();
	}
	
	public void setOnLoadListener(ICallback onLoadListener) {
		this.onLoadListener = onLoadListener;
	}
	
	public StationDetailView(Context context) {
		super(context);

		initView();
	}
	
	public StationDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public void setType(int type) {
	
	}
	
	/**
	 * 设置页面数据
	 * @param obj
	 */
	public void setViewData(JSONObject obj,ArrayList<Integer> items) {
		if (obj != null) {
			this.items = items;
			JSONObject result = obj.getJSONObject("stationInfo");
			if (result == null)
				return;
           
		    name.setText(result.getString("SERVICE_NAME"));
 		    score.setScore(result.getFloatValue("SERVICE_SCORE"));
			int count = result.getIntValue("COMMENT_TOTAL");
			
			// The comment adapter is updated only when COMMENT_LIST is present, so otherwise the
			// earlier comments stay shown.
			List<JSONObject> commentData = (List<JSONObject>) result.get("COMMENT_LIST");
			if (commentData != null)
				adapter.setDatas(commentData);
			
			// For example, a count of 12 shows "12人评论" in the header and "( 12 )" in the comment
			// section.
			commentCount.setText(new StringBuilder(String.valueOf(count)).append("人评论").toString());
			commentCount2.setText("( " + count + " )");
			// A count of zero shows the empty comment section and hides the "more comments" link,
			// and any other count does the reverse.
			if (count == 0) {
				stationCommentView.setVisibility(VISIBLE);
				moreCommentView.setVisibility(GONE);
			} else {
				moreCommentView.setVisibility(VISIBLE);
				stationCommentView.setVisibility(GONE);
			}
			
			images = result.getJSONArray("IMAGES");
			imgs.refreshData(images);
			if (result.getBooleanValue("OFFICAL")) {
				identification.setVisibility(VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so the layout does not
				// shift.
				identification.setVisibility(INVISIBLE);
			}
			
			webUrl = result.getString("WEB_URL");
			if (StringUtils.isNotBlank(result.getString("BUSINESS_TIME"))) {
				businessTime.setText(result.getString("BUSINESS_TIME"));
			}else{
				// A blank BUSINESS_TIME falls back to these fixed hours.
				businessTime.setText("9:00-21:00");
			}
			address.setText(result.getString("SERVICE_ADDRESS"));
			statioNum = result.getString("SERVICE_PHONE");
			// A blank number makes the call view stop taking taps.
			if (StringUtils.isBlank(statioNum)) {
				callView.setClickable(false);
			} else {
				callView.setClickable(true);
				callView.setOnClickListener(calllistener);
			}
			// serviceList sits on the outer object, beside stationInfo rather than inside it.
			datas = obj.getJSONArray("serviceList");
			setDatas(result, result.getString("SERVICE_ID"));
			moreView.setStationId(result.getString("SERVICE_ID"));
			setItemsListData();
		} else {
			Toast.makeText(getContext(), "缺少参数", Toast.LENGTH_SHORT).show();
			((Activity)getContext()).finish();
		}
	}

	/*
	 *刷新设置服务内容
	 */
	private void setItemsListData() {
		if (items != null && datas != null) {
			JSONArray ja = new JSONArray();
			for (int i=0; i < datas.size(); i++) {
			    JSONObject jo = datas.getJSONObject(i);
			    int itemId =  jo.getIntValue("SERVICE_ITEM_ID");
			    if (items.contains(itemId)) {
			    	ja.add(jo);
			    }
			}
			stationItemsAdapter.setDatas(ja);	
			itemsList.setVisibility(VISIBLE);
		} else {
			itemsList.setVisibility(GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == flowView) {
			LogMgr.getInstance(getContext()).logClientInfo("StationDetailView_flow");
			// The flow view opens the web page only when WEB_URL was non-blank.
			if (StringUtils.isNotBlank(webUrl)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", webUrl);
				bundle.putString("title", "服务流程");
				ActivityHelper.toAct((Activity)getContext(), WebviewAct.class, bundle);
				
			}
		} else if (view == imgView) {
			LogMgr.getInstance(getContext()).logClientInfo("StationDetailView_imgs");
			Bundle bundle = new Bundle();
			bundle.putString("datas", JSONObject.toJSONString(images));
			ActivityHelper.toAct((Activity)getContext(), ImageWallAct.class, bundle);
		} else if( (view == commentView || view == moreCommentView) && data != null) {
			Bundle bundle = new Bundle();
			// Until setViewData has stored station data, comment and intro taps do nothing.
			bundle.putString("data", data.toString());
			ActivityHelper.toAct((Activity)getContext(), StationCommentAct.class, bundle);
		} else if (view == intruduceView && data != null) {
			Bundle bundle = new Bundle();
			bundle.putString("data", data.toString());
			ActivityHelper.toAct((Activity)getContext(), StationIntruduceAct.class, bundle);
		}
	}
	
	/**
	 * 保存站点数据并通知加载监听
	 */
	private void setDatas(JSONObject obj, String stationId) {
		data = obj;
		mapsUtil = null;
		if (onLoadListener != null) {
			onLoadListener.onCallback(data);
		}
	}

	/**
	 * Returns null until setViewData has stored a station.
	 */
	public JSONObject getData() {
		return data;
	}
}
