/*
 * get looks the id up in the SparseArray kept as the row's tag and calls findViewById only on a
 * miss, storing what it found.
 */
package com.normerex.sdk.utils;

import android.util.SparseArray;
import android.view.View;

/** 列表行的子View缓存, 存在行View的tag里 */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// This assumes the row's tag is used for nothing else; a tag of another type throws
		// ClassCastException here.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View v = holder.get(id);
		if (v == null) {
			v = convertView.findViewById(id);
			holder.put(id, v);
		}
		return (T) v;
	}
}
