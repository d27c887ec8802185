/*
 * Turns a JSON array of images into one CENTER_CROP ImageView page each. Each image is fetched
 * through ImageUtils with a fallback picture on failure, and the pages are shown in the inherited
 * AdvertWall.
 */
package com.telbelio.app.module.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.util.UrlUtils;

import java.util.ArrayList;

/**
 * 图片墙：每张图片一页，左右翻看。
 */
public class ImageWallView extends AdvertWall {

	public ImageWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param images 图片地址，或带 IMG_URL 的对象；相对地址前加图片服务器
	 */
	public void refreshData(JSONArray images) {
		ArrayList<View> views = new ArrayList<View>();
		// A null array gives an empty page list.
		for (int i = 0; images != null && i < images.size(); i++) {
			Object image = images.get(i);
			// Entries that are not objects are used as the URL through String.valueOf.
			String url = image instanceof JSONObject ? ((JSONObject) image).getString("IMG_URL") : String.valueOf(image);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageReq req = new ImageReq(imageView, UrlUtils.getImgUrl(url));
			req.setFailedBitmap(R.drawable.ico_no_picture);
			ImageUtils.get(getContext(), req);
			views.add(imageView);
		}
		// The one-argument setData draws one dot per image, and none for a single image.
		setData(views);
	}
}
