/*
 * Fills a fixed grid of home recommendation tiles from one JSON object whose keys name slots: L on
 * the left, RTT or the RLT/RRT pair on the upper right, RBB or the RLB/RRB pair on the lower
 * right, and INS for an insurance entrance. setData drives loadData, which picks for each right
 * half whether the single tile or its two-tile container is visible. setView then writes each
 * slot's TITLE and image and binds its PATH to JSMgr.
 */
package com.telbelio.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.util.ResourcesUtil;

import org.apache.commons.lang3.StringUtils;

public class HomeRecommendView extends LinearLayout {
	private View Lview, RTTview, RBBview,RCview,RC2view; 
	private View RLTview, RRTview, RLBview, RRBview;
	private TextView LTitle, RTTTitle, RBBTitle, RLTTitle, RRTTitle, RLBTitle,
			RRBTitle;
	private TextView LExplain, RTTExplain, RBBExplain;
	private ImageView LImage, RTTImage, RBBImage, RLTImage, RRTImage, RLBImage,
			RRBImage;
	private JSONObject data;
	private LayoutInflater mInflater;
	ImageView insImg;
	LinearLayout insureLy;
	TextView insureTv;
	private JSMgr jsMgr;

	public HomeRecommendView(Context context) {
		this(context,null);
	}
	public HomeRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.home_recommend_view, this);
		jsMgr = new JSMgr(getContext());
		Lview = findViewById(R.id.home_l_view);
		RTTview = findViewById(R.id.home_rtt_view);
		RBBview = findViewById(R.id.home_rbb_view);
		RCview = findViewById(R.id.home_rc_view);
		RC2view = findViewById(R.id.home_rc2_view);
		RLTview = findViewById(R.id.home_rlt_view);
		RRTview = findViewById(R.id.home_rrt_view);
		RLBview = findViewById(R.id.home_rlb_view);
		RRBview = findViewById(R.id.home_rrb_view);
		LTitle = (TextView) findViewById(R.id.home_l_title);
		LExplain = (TextView) findViewById(R.id.home_l_explain);
		RTTTitle = (TextView) findViewById(R.id.home_rtt_title);
		RTTExplain = (TextView) findViewById(R.id.home_rtt_explain);
		RBBTitle = (TextView) findViewById(R.id.home_rbb_title);
		RBBExplain = (TextView) findViewById(R.id.home_rbb_explain);
		RLTTitle = (TextView) findViewById(R.id.home_rlt_title);
		RRTTitle = (TextView) findViewById(R.id.home_rrt_title);
		RLBTitle = (TextView) findViewById(R.id.home_rlb_title);
		RRBTitle = (TextView) findViewById(R.id.home_rrb_title);
		LImage = (ImageView) findViewById(R.id.home_l_img);
		RTTImage = (ImageView) findViewById(R.id.home_rtt_img);
		RBBImage = (ImageView) findViewById(R.id.home_rbb_img);
		RLTImage = (ImageView) findViewById(R.id.home_rlt_img);
		RRTImage = (ImageView) findViewById(R.id.home_rrt_img);
		RLBImage = (ImageView) findViewById(R.id.home_rlb_img);
		RRBImage = (ImageView) findViewById(R.id.home_rrb_img);
		insureLy=(LinearLayout) findViewById(R.id.insurance_entrance);
		insImg=(ImageView) findViewById(R.id.home_insurance_image);
		insureTv=(TextView) findViewById(R.id.home_insurance_explain);
	}
	public void setData(final JSONObject data) {
		this.data = data;
		loadData(data);
	}
	/**
	 * L and INS must be present, since getJSONObject yields null for an absent key and their
	 * objects are dereferenced without a check. When RTT is absent, RLT and RRT become required,
	 * and likewise RLB and RRB when RBB is absent.
	 */
	private void loadData(final JSONObject data) {
		JSONObject LJson = data.getJSONObject("L");
		JSONObject RTTJson = data.getJSONObject("RTT");
		JSONObject RLTJson = data.getJSONObject("RLT");
		JSONObject RRTJson = data.getJSONObject("RRT");
		JSONObject RLBJson = data.getJSONObject("RLB");
		JSONObject RRBJson = data.getJSONObject("RRB");
		JSONObject RBBJson = data.getJSONObject("RBB");
		LExplain.setText(LJson.getString("EXPLAIN"));
		setView(LJson, Lview, LTitle, LImage);
		// In each half either the single tile or the split container is visible, never both; the
		// hidden side keeps whatever an earlier call bound to it.
		if (RTTJson == null) {
			setView(RLTJson, RLTview, RLTTitle, RLTImage);
			setView(RRTJson, RRTview, RRTTitle, RRTImage);
			RTTview.setVisibility(GONE);
			RCview.setVisibility(VISIBLE);
		} else {
			RTTExplain.setText(RTTJson.getString("EXPLAIN"));
			setView(RTTJson, RTTview, RTTTitle, RTTImage);
			RTTview.setVisibility(VISIBLE);
			RCview.setVisibility(GONE);
		}

		if (RBBJson == null) {
			setView(RLBJson, RLBview, RLBTitle, RLBImage);
			setView(RRBJson, RRBview, RRBTitle, RRBImage);
			RBBview.setVisibility(GONE);
			RC2view.setVisibility(VISIBLE);
		} else {
			RBBExplain.setText(RBBJson.getString("EXPLAIN"));
			setView(RBBJson, RBBview, RBBTitle, RBBImage);
			RBBview.setVisibility(VISIBLE);
			RC2view.setVisibility(GONE);
		}
		showInsuranceEntrance(data);
	}

	/**
	 * Only L and the single right tiles get an EXPLAIN line, which loadData sets before calling
	 * this; here TITLE and IMG are shown, and a click passes PATH and the whole slot object to
	 * JSMgr.
	 */
	private void setView(final JSONObject jo, View v, TextView vt, ImageView vi) {
		String title = jo.getString("TITLE");
		vt.setText(title);
		String url = jo.getString("IMG");
		setImg(vi, url);
		final String path = jo.getString("PATH");
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jsMgr.toAct(path,jo);
			}
		});
	}
	/**
	 * A value containing a dot is treated as a remote image: relative paths get the image server
	 * prefix, values starting with http are kept, and the failure bitmap is looked up from the
	 * original string. A value without a dot names a local resource, and a blank value leaves the
	 * image untouched.
	 */
	private void setImg(ImageView imgView, String url) {
		if (StringUtils.isNotBlank(url)) {
			if (url.indexOf(".") != -1) {
				// Taken before the prefix is added, so the fallback lookup uses the raw name
				// instead of the full address.
				String url_ = new String(url);
				if (!url.startsWith("http")) {
					url = EnvMgr.getImageServerCtx()
							+ url;
				}
				ImageReq req = new ImageReq(imgView, url);
				req.setFailedBitmap(ResourcesUtil.getImageResources(url_));
				ImageUtils.get(getContext(), req);
			} else {
				imgView.setImageResource(ResourcesUtil.getImageResources(url));
			}
		}
	}
	/**
	 * Reuses setView, so the insurance text view shows the TITLE field rather than an EXPLAIN
	 * field.
	 */
	private void showInsuranceEntrance(JSONObject data){
		JSONObject insJson = data.getJSONObject("INS");
		setView(insJson, insureLy, insureTv, insImg);
	}
}
