package com.baoyz.swipemenulistview;

/**
 * 代替 SwipeMenuListView 的 SwipeMenuCreator：为每一行建立菜单。
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
