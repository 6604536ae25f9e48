/*
 * Wraps a row view, stores itself in the view's tag so a recycled row leads back to it, and caches
 * child lookups by id.
 */
package com.dalvitec.support.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表的一行：按 id 缓存行内的控件。
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View itemView;

	public ViewHolder(View itemView) {
		this.itemView = itemView;
		itemView.setTag(this);
	}

	public View getItemView() {
		return itemView;
	}

	public View findView(int viewId) {
		View view = views.get(viewId);
		// An id that is not found caches null and is looked up again on the next call.
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}
}
