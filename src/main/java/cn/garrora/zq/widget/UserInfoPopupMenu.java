/*
 * Builds a focusable, wrap-content popup from popup_userinfo_menu whose four text items all report
 * clicks to the one listener passed in, so that listener tells them apart by the clicked view's
 * id. Callers relabel the first item and hide items through the setters after construction, before
 * or while the popup is showing.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrora.zq.R;

/**
 * 名片页标题栏菜单：订阅、分享、保存到手机、举报（collect/share/save/reportPopTxt），点击交给调用者的监听
 */
public class UserInfoPopupMenu extends PopupWindow {

	private TextView subscribeText;
	private TextView shareText;
	private TextView saveText;
	private TextView reportText;

	/**
	 * The last super argument makes the window focusable; the transparent background together with
	 * outside touch lets a tap outside the menu close it.
	 */
	public UserInfoPopupMenu(Context context, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_userinfo_menu, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		subscribeText = (TextView) view.findViewById(R.id.collectPopTxt);
		shareText = (TextView) view.findViewById(R.id.sharePopTxt);
		saveText = (TextView) view.findViewById(R.id.savePopTxt);
		reportText = (TextView) view.findViewById(R.id.reportPopTxt);
		subscribeText.setOnClickListener(listener);
		shareText.setOnClickListener(listener);
		saveText.setOnClickListener(listener);
		reportText.setOnClickListener(listener);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/** 订阅 / 取消订阅 */
	public void setSubscribeText(int resId) {
		subscribeText.setText(resId);
	}

	/**
	 * Each visibility setter takes View.VISIBLE, INVISIBLE or GONE; GONE also removes the row's
	 * space.
	 */
	public void setSubscribeItemVisibility(int visibility) {
		subscribeText.setVisibility(visibility);
	}

	public void setShareItemVisibility(int visibility) {
		shareText.setVisibility(visibility);
	}

	public void setSaveItemVisibility(int visibility) {
		saveText.setVisibility(visibility);
	}

	public void setReportItemVisibility(int visibility) {
		reportText.setVisibility(visibility);
	}
}
