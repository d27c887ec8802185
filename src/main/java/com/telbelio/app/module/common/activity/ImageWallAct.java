/*
 * Parses the datas extra as a JSON array, passes it to a full-screen ImageWallView, and puts the
 * number of images in the title.
 */
package com.telbelio.app.module.common.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.module.common.view.ImageWallView;

/**
 * 全屏图片墙，extra datas 为图片数组的 JSON。
 */
public class ImageWallAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageWallView wall = new ImageWallView(this, null);
		setContentView(wall);
		JSONArray images = JSONArray.parseArray(getIntent().getStringExtra("datas"));
		// A missing extra parses to null, which shows a count of 0; the wall skips a null array.
		setTitle("图片(" + (images == null ? 0 : images.size()) + ")");
		wall.refreshData(images);
	}
}
