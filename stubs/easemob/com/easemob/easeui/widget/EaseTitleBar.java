package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 代替环信 EaseUI 的 EaseTitleBar：聊天界面的标题栏，左"返回"、中标题、右"详情"。
 */
public class EaseTitleBar extends LinearLayout {
	private final TextView leftLayout;
	private final TextView titleView;
	private final TextView rightLayout;

	/**
	 * Only a Context constructor, so unlike the EaseUI title bar this one cannot be inflated from
	 * layout XML.
	 */
	public EaseTitleBar(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		setGravity(Gravity.CENTER_VERTICAL);
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		leftLayout = item(context, "返回");
		titleView = item(context, null);
		titleView.setTextSize(18);
		rightLayout = item(context, "详情");
		addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
		addView(titleView, new LayoutParams(0, height, 1f));
		addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
	}

	private static TextView item(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(24, 0, 24, 0);
		view.setSingleLine();
		return view;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftLayoutClickListener(View.OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setRightLayoutClickListener(View.OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}
}
