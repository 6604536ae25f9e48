/*
 * Narrows CommonAdapter's convert to bindView, which sees the row only as a ViewHolder, so
 * subclasses use findView and getItemView but not the position.
 */
package com.dalvitec.support.adapter;

import android.content.Context;

import com.dalvitec.support.common.CommonViewHolder;
import com.dalvitec.support.common.ViewHolder;

import java.util.List;

/**
 * 单一行布局的列表适配器，子类在 bindView 中绑定一行。
 */
public abstract class HolderAdapter<T> extends CommonAdapter<T> {

	public HolderAdapter(Context context, List<T> items, int layoutId) {
		super(context, items, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, T item) {
		bindView(holder, item);
	}

	public abstract void bindView(ViewHolder holder, T item);
}
