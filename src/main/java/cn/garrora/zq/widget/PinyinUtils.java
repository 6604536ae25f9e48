/*
 * Upper-cases CharacterParser's output, so ASCII letters in the input are upper-cased too.
 */
package cn.garrora.zq.widget;

/**
 * 拼音工具：返回大写的拼音首字母串
 */
public class PinyinUtils {

	public static String toPinyin(String text) {
		return CharacterParser.getInstance().convert(text).toUpperCase();
	}
}
