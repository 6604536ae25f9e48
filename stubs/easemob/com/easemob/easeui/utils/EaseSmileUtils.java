package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 代替环信 EaseUI 的 EaseSmileUtils：把文字中的表情代码换成图片。本替身没有表情图，文字原样返回。
 */
public class EaseSmileUtils {
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
