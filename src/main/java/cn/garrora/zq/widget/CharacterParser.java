/*
 * Maps each non-ASCII character to the initial letter of its pinyin. It encodes the character in
 * GB2312, turns the two bytes into a zone-position code and finds which CODES interval holds that
 * code. Characters that do not encode to two bytes, or that fall outside every interval, come back
 * unchanged. The shared instance is built eagerly.
 */
package cn.garrora.zq.widget;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，用于好友列表的字母索引和搜索。
 * GB2312一级汉字（常用字）按拼音排列，由区位码所在区间得到首字母；其他字符原样保留。
 */
public class CharacterParser {

	/** 各首字母在GB2312中第一个汉字的区位码，最后一项为一级汉字的结尾 */
	private static final int[] CODES = { 1601, 1637, 1833, 2078, 2274, 2302,
			2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027,
			4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w',
			'x', 'y', 'z' };

	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 把字符串中的汉字换成拼音首字母
	 */
	public String convert(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c < 128 ? c : initial(c));
		}
		return sb.toString();
	}

	private char initial(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (bytes.length != 2) {
			return c;
		}
		// Each byte minus 160 gives the zone and the position; for example, bytes 0xB0 0xA1 give
		// 16*100 + 1 = 1601, the start of the 'a' interval.
		int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
		// CODES has one more entry than LETTERS, so CODES[i + 1] stays in bounds.
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= CODES[i] && code < CODES[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
