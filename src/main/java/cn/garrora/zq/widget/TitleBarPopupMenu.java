/*
 * A popup with a single save item whose click closes the popup and then passes the view to the
 * caller's listener. A transparent background with outside touch lets a tap elsewhere close it.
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
 * 标题栏右上角的菜单：一项“保存到手机”（savePopTxt），点击后收起并交给调用者的监听
 */
public class TitleBarPopupMenu extends PopupWindow {

	public TitleBarPopupMenu(Context context, final View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_title_bar_menu, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.savePopTxt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener given to the constructor must not be null, since it is called on
				// every click.
				listener.onClick(v);
			}
		});
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
