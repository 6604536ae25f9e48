/*
 * Turns face codes inside a string into inline images on a TextView or EditText. The constructor
 * compiles all codes into one alternation pattern and maps each code to a drawable id. show wraps
 * each match in an ImageSpan sized from the view's text size, then sets the result on the
 * handler's thread.
 */
package cn.garrora.zq.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情显示：文字里的表情代码（如 "[微笑]"）换成对应的表情图，图和字一样大。
 */
public class FaceRenderer {

	private final Context context;
	private final Map<String, Integer> icons = new HashMap<String, Integer>();
	private final Pattern pattern;

	/** texts 与 icons 一一对应；icons 不够时用 defaultIcon */
	public FaceRenderer(Context context, String[] texts, int[] icons, int defaultIcon) {
		this.context = context;
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			// A later duplicate text replaces the earlier icon. With 3 texts and 2 icons, the
			// third text gets defaultIcon.
			this.icons.put(texts[i], i < icons.length ? icons[i] : defaultIcon);
			// Codes are quoted so brackets match literally. Alternatives are tried in array order,
			// so when one code is a prefix of another, the earlier code wins.
			regex.append(i == 0 ? "" : "|").append(Pattern.quote(texts[i]));
		}
		pattern = Pattern.compile(regex.toString());
	}

	/** 显示 text；不在 handler 的线程上时交给 handler 去设 */
	public void render(TextView view, String text, Handler handler) {
		show(view, text, handler);
	}

	/** 输入框换成 text，光标留在原处 */
	public void setFaceText(EditText view, String text, Handler handler) {
		show(view, text, handler);
	}

	private void show(final TextView view, String text, Handler handler) {
		final SpannableString spanned = new SpannableString(text);
		// Icons are 1.2 times the text size, so 20px text gives 24px squares.
		int size = (int) (view.getTextSize() * 1.2f);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			Drawable icon = context.getResources().getDrawable(icons.get(matcher.group()));
			icon.setBounds(0, 0, size, size);
			spanned.setSpan(new ImageSpan(icon), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Runnable setter = new Runnable() {
			@Override
			public void run() {
				if (view instanceof EditText) {
					EditText edit = (EditText) view;
					// The old cursor is clamped into the new text. A cursor at 10 with 8
					// characters of new text ends up at 8.
					int selection = edit.getSelectionEnd();
					edit.setText(spanned);
					edit.setSelection(Math.max(0, Math.min(selection, spanned.length())));
				} else {
					view.setText(spanned);
				}
			}
		};
		// Runs at once when there is no handler or the caller is already on its looper. Otherwise
		// it posts the setter, and the view changes later.
		if (handler == null || handler.getLooper() == Looper.myLooper()) {
			setter.run();
		} else {
			handler.post(setter);
		}
	}
}
