/*
 * Orders vcards by the pinyin of their display names, with names whose pinyin starts with an
 * uppercase letter placed before all others.
 */
package cn.garrora.zq.sdk.util;

import java.util.Comparator;

import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.widget.PinyinUtils;

/**
 * 名片按显示名字的拼音首字母排序；不以字母开头的（含没有名字的）排在最后，同 FriendsComparator 的 "#"
 */
public class PinyinComparator implements Comparator<VcardBean> {

	@Override
	public int compare(VcardBean o1, VcardBean o2) {
		String p1 = PinyinUtils.toPinyin(o1.displayName());
		String p2 = PinyinUtils.toPinyin(o2.displayName());
		boolean letter1 = p1.matches("[A-Z].*");
		boolean letter2 = p2.matches("[A-Z].*");
		// Example: "Li" against "#x" gives letter1 true and letter2 false, so -1 puts "Li" first;
		// two letter-led or two non-letter names fall through to plain string order.
		if (letter1 != letter2) {
			return letter1 ? -1 : 1;
		}
		return p1.compareTo(p2);
	}
}
