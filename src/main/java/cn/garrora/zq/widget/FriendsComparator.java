/*
 * Orders friends by their sort letters, with "#" after all others.
 */
package cn.garrora.zq.widget;

import java.util.Comparator;

import cn.garrora.zq.entity.FriendsBean;

/**
 * 好友按索引字母排序，"#"排在最后
 */
public class FriendsComparator implements Comparator<FriendsBean> {

	@Override
	public int compare(FriendsBean o1, FriendsBean o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		// Equal letters return first, so two "#" entries compare as equal instead of each claiming
		// to be larger.
		if (l1.equals(l2)) {
			return 0;
		}
		if ("#".equals(l1)) {
			return 1;
		}
		if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
