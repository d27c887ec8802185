/*
 * Fetches a station's extra images from the server and lists them under a "more" button. A request
 * starts on a button tap or through autoLoadData, but only after setStationId has stored a
 * non-blank id. HttpUtils.get reports back through the handler, tagged with WHAT_INIT, and the
 * handler passes the parsed reply to setDetailData. That method hides the spinner and then either
 * adds one image row per result entry or brings the button back and shows the server message.
 */
package com.telbelio.app.module.station.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StationDetailMoreView extends LinearLayout implements View.OnClickListener{
	
	
	/**
	 * Tag set on the request so handleMessage can send the reply to setDetailData.
	 */
	private static final int WHAT_INIT = 1;
	
	private View moreBtn;
	private View moreLoadingView;
	private FontAwesomeText moreLoadingImg;
	private LinearLayout moreListView;
	
	
	/**
	 * Stays null until setStationId is called, and loadData sends nothing while it is blank.
	 */
	private String stationId;

	
	public StationDetailMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	public StationDetailMoreView(Context context) {
		super(context);
		
		initView();
	}
	
	private void initView() {
		// Inflated with attachToRoot true, so findViewById on this view finds the layout's
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.station_detail_more, this, true);
		setOrientation(VERTICAL);
		
		moreBtn = findViewById(R.id.station_detail_more_btn);
		moreBtn.setOnClickListener(this);
		moreLoadingView = findViewById(R.id.station_detail_more_loading);
		moreLoadingImg = (FontAwesomeText) findViewById(R.id.station_detail_more_loading_img);
		moreListView = (LinearLayout) findViewById(R.id.station_detail_more_list);
		
	}
	
	@Override
	public void onClick(View view) {
		if (view == moreBtn) {
			loadData();
		}
	}
	
	/**
	 * Lets a host start loading without a tap, with the same blank-id guard.
	 */
	public void autoLoadData() {
		loadData();
	}
	
	@SuppressLint("HandlerLeak")
	private void loadData() {
		if (StringUtils.isNotBlank(stationId)) {
			// The button is hidden while the request is out, so it cannot be tapped to send
			// another request until a failure shows it again.
			moreLoadingView.setVisibility(VISIBLE);
			moreLoadingImg.startRotate(getContext(), true, FontAwesomeText.AnimationSpeed.SLOW);
			moreBtn.setVisibility(GONE);
			String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append("/StationAction/getStationMore.do").toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("stationId", stationId);
			HttpReq req = new HttpReq(url);
			req.setWhat(WHAT_INIT);
			req.setParams(params);
			req.setShowMask(false);
			HttpUtils.get(getContext(), req, handler);
		}
	}
	
	/**
	 * The spinner is stopped on both paths. New rows are added after any rows already in the list,
	 * because nothing here removes earlier children.
	 */
	private void setDetailData(JSONObject jo) {
		moreLoadingView.setVisibility(GONE);
		moreLoadingImg.stopAnimation();
        if (jo.getBooleanValue("success")) {
        	moreListView.setVisibility(VISIBLE);
        	JSONArray arr = jo.getJSONArray("result");
        	// A successful reply with no "result" array shows the list but adds nothing to it.
        	if (arr != null) {
        		for (int i=0; i < arr.size(); i++) {
        			JSONObject obj = arr.getJSONObject(i);
        			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					View child = createImageView(obj);
					moreListView.addView(child, layout);
        		}
        	}
        } else {
            // Showing the button again on failure lets the user retry, and the toast shows the
            // server's "msg" text.
            moreBtn.setVisibility(VISIBLE);
        	Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * A relative IMG_URL is prefixed with the image server context and a slash, so "a/b.jpg"
	 * becomes "<imageCtx>/a/b.jpg". Values starting with "http", which includes "https", are used
	 * unchanged, and a blank value goes to ImageReq as it is.
	 */
	private View createImageView(JSONObject obj) {
		// Inflated without a parent, so the caller's addView supplies the layout params.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.station_detail_more_item, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.station_detail_more_item_img);
		String url = obj.getString("IMG_URL");
		if (StringUtils.isNotBlank(url)) {
			if (!url.startsWith("http")) {
				url = new StringBuilder(String.valueOf(EnvMgr.getImageServerCtx())).append("/").append(url).toString();
			}
		}
		ImageReq req = new ImageReq(imgView, url);
		req.setFailedBitmap(R.drawable.ico_err_picture);
		ImageUtils.get(getContext(), req);
		return view;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The raw reply text comes from the message bundle under "response" and is parsed
			// before being routed by the what code.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch(msg.what) {
			case WHAT_INIT:
				setDetailData(jo);
				break;
			}
		}
	};

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
}
