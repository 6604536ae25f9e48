/*
 * Detects the soft keyboard from the view's own size changes. Every change is forwarded as is. A
 * height change at constant width becomes a shown or hidden event carrying the difference.
 */
package cn.garrora.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 放在窗口底部铺满的视图，靠自身高度变化判断软键盘弹出和收起
 */
public class SoftKeyBoardSatusView extends LinearLayout {

	public interface SoftKeyBoardListener {
		void onKeyboardShown(int h);

		void onKeyboardHidden(int h);

		void onSizeChange(int w, int h, int oldw, int oldh);
	}

	private SoftKeyBoardListener listener;

	public SoftKeyBoardSatusView(Context context) {
		super(context);
	}

	public SoftKeyBoardSatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSoftKeyBoardListener(SoftKeyBoardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null) {
			return;
		}
		listener.onSizeChange(w, h, oldw, oldh);
		// 宽度不变、高度变小为键盘弹出，变大为收起；h 为键盘高度
		if (oldh != 0 && w == oldw) {
			// For example, a height going from 1800 to 1000 reports shown with 800. An unchanged
			// height reports nothing.
			if (h < oldh) {
				listener.onKeyboardShown(oldh - h);
			} else if (h > oldh) {
				listener.onKeyboardHidden(h - oldh);
			}
		}
	}
}
