package com.easemob.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 代替环信 EaseUI 的 EaseChatInputMenu：输入框、"+"（展开扩展菜单）和"发送"；扩展菜单的各项由聊天界面登记。
 */
public class EaseChatInputMenu extends LinearLayout {
	private final EditText editText;
	private final LinearLayout extendMenuContainer;
	private ChatInputMenuListener listener;

	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	public EaseChatInputMenu(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout primaryMenu = new LinearLayout(context);
		editText = new EditText(context);
		Button moreButton = new Button(context);
		moreButton.setText("+");
		Button sendButton = new Button(context);
		sendButton.setText("发送");
		primaryMenu.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		primaryMenu.addView(moreButton);
		primaryMenu.addView(sendButton);
		extendMenuContainer = new LinearLayout(context);
		extendMenuContainer.setVisibility(GONE);
		addView(primaryMenu);
		addView(extendMenuContainer);

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (!TextUtils.isEmpty(content) && listener != null) {
					listener.onSendMessage(content);
					editText.setText("");
				}
			}
		});
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				extendMenuContainer.setVisibility(extendMenuContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public EditText getEditText() {
		return editText;
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
		registerExtendMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
	}

	public void registerExtendMenuItem(String name, int drawableRes, final int itemId,
			final EaseChatExtendMenuItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(name);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 24, 0, 24);
		if (drawableRes != 0) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		}
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(itemId, v);
			}
		});
		extendMenuContainer.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	public void hideExtendMenuContainer() {
		extendMenuContainer.setVisibility(GONE);
	}

	/**
	 * 扩展菜单展开时只收起它并返回 false；否则返回 true，由调用方关闭界面
	 */
	public boolean onBackPressed() {
		if (extendMenuContainer.getVisibility() == VISIBLE) {
			hideExtendMenuContainer();
			return false;
		}
		return true;
	}
}
