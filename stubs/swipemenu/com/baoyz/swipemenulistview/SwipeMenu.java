package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替 SwipeMenuListView 的 SwipeMenu：一行的侧滑菜单项。
 */
public class SwipeMenu {

	/**
	 * Only the item list is kept here, whereas the library's SwipeMenu is constructed with a
	 * Context and also carries a view type.
	 */
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
