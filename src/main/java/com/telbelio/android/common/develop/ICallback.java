package com.telbelio.android.common.develop;

/**
 * General callback; the meaning of the arguments is agreed between caller and callee.
 */
public interface ICallback {

	public void onCallback(Object... objects);

}
