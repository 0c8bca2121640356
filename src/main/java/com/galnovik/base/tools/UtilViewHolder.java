/*
 * Looks up a row's child views by id and caches them in a SparseArray kept as the row's tag, so
 * the tag must hold nothing else.
 */
package com.galnovik.base.tools;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用 ViewHolder：按 id 缓存子 View，缓存放在行根 View 的 tag 中。
 */
public class UtilViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		// A null lookup is cached too, but the null check sends every later call back to
		// findViewById.
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
