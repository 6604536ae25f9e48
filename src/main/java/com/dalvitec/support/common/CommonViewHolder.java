/*
 * Row holder used by CommonAdapter: get either inflates a new row or takes the holder stored in a
 * recycled row's tag, and records the position each time.
 */
package com.dalvitec.support.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行：按 id 缓存行内的控件，并记住行所在的位置。
 */
public class CommonViewHolder extends ViewHolder {

	private int position;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflating against parent without attaching gives the row the list's layout params and
		// leaves attachment to the list.
		super(LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		// A recycled convertView must come from this class, since its tag is cast to
		// CommonViewHolder.
		CommonViewHolder holder = convertView == null ? new CommonViewHolder(context, parent,
				layoutId) : (CommonViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public View getConvertView() {
		return getItemView();
	}

	public int getPosition() {
		return position;
	}

	public View getView(int viewId) {
		return findView(viewId);
	}

	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}
}
