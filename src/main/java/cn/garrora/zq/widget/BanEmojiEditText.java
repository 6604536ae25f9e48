/*
 * An edit text whose input filter drops emoji-range characters and, when the special flag is on,
 * anything other than letters, digits and spaces. Each constructor appends the filter once, after
 * any filters the base class set from attributes. The flag is read on every edit, so turning it on
 * affects only later input.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

/**
 * 不能输入表情符号的输入框；可再过滤特殊字符
 */
public class BanEmojiEditText extends EditText {

	private boolean mIsFilterSpecialy;

	private final InputFilter banFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				// Each half of a surrogate pair matches on its own, so both halves of a
				// supplementary character are dropped.
				if (isEmojiChar(c) || (mIsFilterSpecialy && !Character.isLetterOrDigit(c) && c != ' ')) {
					continue;
				}
				kept.append(c);
			}
			// Returning null keeps the source unchanged; otherwise the kept characters replace it.
			// For example, "ab" plus one surrogate pair is four chars, two are kept, and "ab" is
			// inserted.
			return kept.length() == end - start ? null : kept;
		}
	};

	public BanEmojiEditText(Context context) {
		super(context);
		setInputFilters();
	}

	public BanEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputFilters();
	}

	public BanEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setInputFilters();
	}

	/** 在已有的过滤器（如 maxLength）后加上表情过滤 */
	public void setInputFilters() {
		InputFilter[] filters = getFilters();
		for (InputFilter filter : filters) {
			// The identity check stops the same filter from being added twice when this is called
			// again.
			if (filter == banFilter) {
				return;
			}
		}
		InputFilter[] all = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, all, 0, filters.length);
		all[filters.length] = banFilter;
		setFilters(all);
	}

	/** 同时过滤字母、数字、空格以外的字符 */
	public void setmIsFilterSpecialy(boolean isFilterSpecialy) {
		mIsFilterSpecialy = isFilterSpecialy;
	}

	/** 有焦点时文字靠左，没有时靠右 */
	public void initFocusGravity() {
		setGravity((hasFocus() ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setGravity((hasFocus ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
			}
		});
	}

	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (isEmojiChar(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmojiChar(char c) {
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF);
	}
}
