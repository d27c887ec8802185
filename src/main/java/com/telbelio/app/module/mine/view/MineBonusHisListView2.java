/*
 * Reuses the bonus list and changes only the request path, pointing it at the history endpoint.
 */
package com.telbelio.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 已使用或已过期的优惠券
 */
public class MineBonusHisListView2 extends MineBonusListView2 {

	public MineBonusHisListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getUrl() {
		return "/UserAction/auth/bonusHisList.do";
	}
}
