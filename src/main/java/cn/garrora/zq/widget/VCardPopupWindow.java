/*
 * Shows a three-item popup from popup_vcard_menu and wires all three text items to the caller's
 * listener, which tells them apart by view id. showPersonalMenu and showGroupMenu only change
 * labels and visibility, so the ids the listener sees stay delete_layout, ban_layout and
 * report_layout whatever the items now read.
 */
package cn.garrora.zq.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrora.zq.R;

/**
 * 标题栏“更多”弹出菜单：三项（delete_layout、ban_layout、report_layout），点击交给调用者的监听。
 * 默认为个人资料菜单（删除好友、屏蔽、举报）。
 */
public class VCardPopupWindow extends PopupWindow {

	private TextView deleteText;
	private TextView banText;
	private TextView reportText;

	/**
	 * Focusable wrap-content window; the transparent background with outside touch lets a tap
	 * outside close it.
	 */
	public VCardPopupWindow(Activity activity, View.OnClickListener listener) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_vcard_menu, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		deleteText = (TextView) view.findViewById(R.id.delete_layout);
		banText = (TextView) view.findViewById(R.id.ban_layout);
		reportText = (TextView) view.findViewById(R.id.report_layout);
		deleteText.setOnClickListener(listener);
		banText.setOnClickListener(listener);
		reportText.setOnClickListener(listener);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/** 非好友时隐藏“删除好友” */
	public void hideDeleteItems() {
		deleteText.setVisibility(View.GONE);
	}

	/** 屏蔽 / 取消屏蔽 */
	public void setBanText(int resId) {
		banText.setText(resId);
	}

	/** 通讯录菜单：扫一扫、添加好友、创建群组 */
	public void showPersonalMenu() {
		deleteText.setText(R.string.menu_scan);
		banText.setText(R.string.mail_add_friend);
		reportText.setText(R.string.menu_create_group);
	}

	/** 我的动态菜单：发布动态、公益广播 */
	public void showGroupMenu() {
		deleteText.setText(R.string.send_dynamic);
		banText.setText(R.string.news_public_welfare);
		// The third item is hidden rather than relabelled, leaving two entries.
		reportText.setVisibility(View.GONE);
	}
}
