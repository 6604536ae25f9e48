/*
 * Treats null and whitespace-only text alike as invalid input.
 */
package com.dalvitec.support.util;

/**
 * 常用判断。
 */
public class YiUtils {

	/** null 或只有空白的文字 */
	public static boolean isStringInvalid(String text) {
		return text == null || text.trim().length() == 0;
	}
}
