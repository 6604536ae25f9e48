package cn.garrora.zq.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import cn.garrora.zq.entity.FriendsBean;

/**
 * 好友列表按拼音首字母排序（FriendsFragment 的做法）和按首字母搜索（ChooseFriendActivity 的做法）
 */
public class FriendOrderTest {

	private static FriendsBean friend(String name) {
		FriendsBean bean = new FriendsBean();
		bean.setName(name);
		String letter = PinyinUtils.toPinyin(name).substring(0, 1);
		bean.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
		return bean;
	}

	@Test
	public void friendsSortByInitialWithOthersLast() {
		List<FriendsBean> friends = new ArrayList<FriendsBean>();
		for (String name : new String[] { "张三", "123", "李四", "bob", "王五", "☆星" }) {
			friends.add(friend(name));
		}
		Collections.sort(friends, new FriendsComparator());
		List<String> order = new ArrayList<String>();
		for (FriendsBean bean : friends) {
			order.add(bean.getSortLetters() + bean.getName());
		}
		assertEquals("[Bbob, L李四, W王五, Z张三, #123, #☆星]", order.toString());
	}

	@Test
	public void namesConvertToInitialsForSearch() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zs", parser.convert("张三"));
		assertEquals("zqyA", parser.convert("众圈友A"));
		assertTrue(parser.convert("Lily李").toLowerCase().matches(".*lilyl.*"));
	}
}
