package com.dalvitec.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvitec.support.common.ViewHolder;

import java.util.List;

/**
 * 单一行布局的列表适配器，子类在 bindView 中绑定一行。
 */
public abstract class HolderAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;
	private final int layoutId;

	public HolderAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = convertView == null ? new ViewHolder(LayoutInflater.from(context)
				.inflate(layoutId, parent, false)) : (ViewHolder) convertView.getTag();
		bindView(holder, getItem(position));
		return holder.getItemView();
	}

	public abstract void bindView(ViewHolder holder, T item);
}
