/*
 * Builds one rating row per goods of an order that is waiting for review, and keeps the user's
 * input in the same JSONObjects the server sent. refreshData fetches the goods for an order id.
 * setDatas rebuilds the rows and the datas list together, so getDatas holds one object per row.
 * Each object carries RANK and CONTENT, which the row's listeners keep up to date. A caller
 * reading getDatas therefore gets the current input without querying any view.
 */
package com.telbelio.app.module.mine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单中待评价的商品：每件商品打分（RANK）并填写评价（CONTENT）
 */
public class MineToCommentView extends LinearLayout {
	/**
	 * getDatas returns this list itself. Its objects are the ones the row listeners change, so a
	 * caller sees every edit.
	 */
	private List<JSONObject> datas = new ArrayList<JSONObject>();

	public MineToCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public List<JSONObject> getDatas() {
		return datas;
	}

	public void refreshData(String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/commentGoods.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
				if (jo.getBooleanValue("success")) {
					setDatas(jo.getJSONArray("result"));
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setDatas(JSONArray goods) {
		// The views and the list are both cleared first, so a second load shows no leftover rows
		// or entries from an earlier order.
		removeAllViews();
		datas.clear();
		for (int i = 0; i < goods.size(); i++) {
			// The object is final so the anonymous listeners below can capture this row's own
			// entry.
			final JSONObject item = goods.getJSONObject(i);
			// These defaults match the bar's starting 5 stars and the empty text box. An untouched
			// row still yields rank 5 and empty content.
			item.put("RANK", 5);
			item.put("CONTENT", "");
			datas.add(item);
			// The row is inflated without attaching and is added once it is filled.
			View row = LayoutInflater.from(getContext()).inflate(R.layout.mine_comment_item, this, false);
			((TextView) row.findViewById(R.id.mine_comment_item_name)).setText(item.getString("GOODS_NAME"));
			ImageReq req = new ImageReq((ImageView) row.findViewById(R.id.mine_comment_item_img), UrlUtils.getImgUrl(item.getString("IMG")));
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
			RatingBar rank = (RatingBar) row.findViewById(R.id.mine_comment_item_rank);
			rank.setRating(5);
			rank.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The rating is cut to an int, so 3.5 stars is stored as 3.
					item.put("RANK", (int) rating);
				}
			});
			((EditText) row.findViewById(R.id.mine_comment_item_content)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit stores the whole current text, not just the change.
					item.put("CONTENT", s.toString());
				}
			});
			addView(row);
		}
	}
}
