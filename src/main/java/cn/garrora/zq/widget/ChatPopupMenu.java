/*
 * One shared popup menu for chat messages. setup inflates the three items for a page and routes
 * their clicks to one listener, show drops the menu below the pressed message, and dismiss hides
 * it. Because the instance is shared, each page must call setup before show, and show does nothing
 * until then.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.garrora.zq.R;

/**
 * 长按聊天消息弹出的菜单：复制、转发、删除，点击交给聊天页处理。
 */
public class ChatPopupMenu {

	private static ChatPopupMenu instance;

	private PopupWindow popupWindow;

	public static synchronized ChatPopupMenu getInstance() {
		if (instance == null) {
			instance = new ChatPopupMenu();
		}
		return instance;
	}

	/** 为 context 的页面建菜单，三项的点击交给 listener */
	public void setup(Context context, View.OnClickListener listener) {
		// Hides the previous page's popup before the field is replaced, so that popup is not left
		// on screen.
		dismiss();
		View view = LayoutInflater.from(context).inflate(R.layout.popup_chat_menu, null);
		view.findViewById(R.id.copyMenuTV).setOnClickListener(listener);
		view.findViewById(R.id.retweetMenuTV).setOnClickListener(listener);
		view.findViewById(R.id.deleteMenuTV).setOnClickListener(listener);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background, together with outside-touchable, lets a tap outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	/** 在被长按的消息 anchor 下面弹出；sender 为这条消息的发送者 */
	public void show(View anchor, String sender) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
