/*
 * A relative layout that reports the soft keyboard showing or hiding by comparing each new height
 * with the tallest height seen. The listener is notified only when the state flips.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 通过高度变化判断软键盘弹出、收起的RelativeLayout
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	/** 软键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	/** 软键盘收起 */
	public static final int KEYBOARD_STATE_HIDE = -2;

	private OnKeyboardStateChangedListener listener;
	private int maxHeight;
	private boolean keyboardShown;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The tallest height seen stands for the keyboard-free layout and never shrinks. For
		// example, after 1000, a resize to 700 is below 750 and counts as shown; going back to
		// 1000 counts as hidden.
		maxHeight = Math.max(maxHeight, h);
		// 高度比最大高度少了四分之一以上，视为软键盘弹出
		boolean shown = h < maxHeight * 3 / 4;
		if (shown != keyboardShown) {
			keyboardShown = shown;
			if (listener != null) {
				listener.onKeyboardStateChanged(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}

	public interface OnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
