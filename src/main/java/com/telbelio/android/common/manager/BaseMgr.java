package com.telbelio.android.common.manager;

import android.content.Context;

/**
 * Base of the app's managers. The context is static, so static manager methods can use it; the
 * last manager constructed sets it.
 */
public class BaseMgr {

	protected static Context myContext;

	public BaseMgr(Context context) {
		myContext = context;
	}
}
