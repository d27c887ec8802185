/*
 * Collects per-item comments for one order and submits them in one POST. The orderId extra, a
 * string, loads the items into MineToCommentView and enables the submit button; a tap serialises
 * the view's current data to JSON, rejects it if it contains emoji, and posts it. On success the
 * screen broadcasts action.refreshOrder and closes.
 */
package com.telbelio.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.mask.MaskHelper;
import com.telbelio.android.common.utils.EmojiFilter;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.app.R;
import com.telbelio.app.activity.BaseActionBarReturnAct;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.LogMgr;
import com.telbelio.app.module.mine.view.MineToCommentView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单评价界面
 */
public class MineToCommentAct extends BaseActionBarReturnAct implements
		View.OnClickListener {

	/**
	 * Built once when the class loads, from the app context at that moment; a later change to the
	 * context does not reach this URL.
	 */
	private static final String COMMENTSUBMITURL = new StringBuilder(
			String.valueOf(EnvMgr.getAppCtx())).append("/OrderAction/auth/commitByOrder.do")
			.toString();

	MineToCommentView list;
	private View btn;

	private String orderId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("订单-待评价");
		setContentView(R.layout.mine_order_to_comment);

		list = (MineToCommentView) findViewById(R.id.mine_list);
		btn = findViewById(R.id.btn_comment);

		Bundle bundle = this.getIntent().getExtras();
		// Without a non-blank orderId the button gets no listener, so taps do nothing.
		if (null != bundle) {
			orderId = bundle.getString("orderId");
			if (StringUtils.isNotBlank(orderId)) {
				list.refreshData(orderId);
				btn.setOnClickListener(this);
			}
		}

	}

	@Override
	public void onClick(View v) {
		List<JSONObject> datas = list.getDatas();
		comment(datas);
	}

	private void comment(List<JSONObject> datas) {
		// DisableCircularReferenceDetect makes fastjson write repeated objects out in full rather
		// than as $ref references.
		String str = JSON
				.toJSONString(datas, SerializerFeature.DisableCircularReferenceDetect);
		//判断是否包含Emoji表情，包含的表情不能发送到服务器
		if(EmojiFilter.containsEmoji(str)){
			Toast.makeText(this, "暂不支持表情回复", Toast.LENGTH_SHORT).show();
			return;
		}
		// The whole list goes as one comments field next to orderId.
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("comments", str);
		params.put("emm", LogMgr.getInstance(this).getModelPath(
				"MineToCommentAct"));
		HttpReq req = new HttpReq(COMMENTSUBMITURL, params);
		HttpUtils.post(MineToCommentAct.this, req, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 取消遮罩
			MaskHelper.unmask(MineToCommentAct.this);
			// 获取服务端返回值
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);

			// 判断评论是否成功
			if (jo.getBooleanValue("success")) {
				Toast.makeText(MineToCommentAct.this, "评价成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setAction("action.refreshOrder");
				// Same action the detail screen sends, so an open detail reloads after a comment.
				sendBroadcast(intent);
				MineToCommentAct.this.finish();
			} else {
				// On failure the server's msg is shown and the screen stays open for another try.
				String reason = jo.getString("msg");
				Toast.makeText(MineToCommentAct.this, reason, Toast.LENGTH_LONG)
						.show();
			}
		}

	};
}
