/*
 * Callback giving the list position whose collect button was tapped.
 */
package cn.garrora.zq.listener;

/**
 * 列表项的收藏按钮被点击
 */
public interface CollectionListener {

	void onCollectionChanged(int position);
}
