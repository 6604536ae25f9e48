/*
 * A progress bar that uses the platform's horizontal style as its default style attribute; only
 * the XML-inflation constructor exists.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条（系统的水平进度条样式）
 */
public class HorizontalProgressBar extends ProgressBar {

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
