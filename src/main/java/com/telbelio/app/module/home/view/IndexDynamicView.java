/*
 * Stacks the given welcome view and an ImageView, both filling the frame, and loads the image URL
 * read by SpUtils under IndexAct.SHARESTORE_STARTINFO.
 */
package com.telbelio.app.module.home.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.module.home.activity.IndexAct;
import com.telbelio.app.util.UrlUtils;

/**
 * 动态欢迎页：静态欢迎页之上铺满保存的启动信息中的图片（IMG_URL，相对地址在图片服务器下）。
 */
public class IndexDynamicView extends FrameLayout {

	public IndexDynamicView(Context context, View indexView) {
		super(context);
		addView(indexView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		JSONObject info = (JSONObject) SpUtils.getJson(context, IndexAct.SHARESTORE_STARTINFO);
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image is added after indexView, so it is drawn on top; indexView shows through while
		// the ImageView has no picture yet.
		addView(img, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageUtils.get(context, new ImageReq(img, UrlUtils.getImgUrl(info.getString("IMG_URL"))));
	}
}
