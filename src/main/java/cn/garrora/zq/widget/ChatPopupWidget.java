package cn.garrora.zq.widget;

import android.widget.PopupWindow;

/**
 * 聊天页上的弹出窗口，聊天页关闭时收起。
 */
public class ChatPopupWidget extends PopupWindow {
}
