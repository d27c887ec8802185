/*
 * Looks up a row's child by id once and keeps it in a SparseArray stored as the row's tag, so
 * reused rows skip findViewById.
 */
package com.telbelio.app.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子控件缓存：子控件按 id 存在行的 tag（SparseArray）里，只查找一次。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag must be free for this cache, because any other tag object fails this cast.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
