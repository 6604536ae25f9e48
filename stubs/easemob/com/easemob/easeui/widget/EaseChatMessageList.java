package com.easemob.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替环信 EaseUI 的 EaseChatMessageList：一个会话的消息列表。刷新时重读会话并标为已读；
 * 应用给的自定义行优先，其余用 EaseChatRow。
 */
public class EaseChatMessageList extends FrameLayout {
	private final ListView listView;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EMConversation conversation;
	private EaseCustomChatRowProvider customRowProvider;
	private MessageListItemClickListener itemClickListener;
	private EaseChatRow.OnEaseChatRowListenner rowListener;

	public interface MessageListItemClickListener {
		void onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onBubbleLongUp(EMMessage message);

		void onUserAvatarClick(String username);
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			EaseChatRow row = null;
			if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
				row = customRowProvider.getCustomChatRow(message, position, this);
			}
			if (row == null) {
				row = new EaseChatRow(getContext(), message, position, this);
			}
			row.setUpView(itemClickListener, rowListener);
			return row;
		}
	};

	/**
	 * Only a Context constructor; Android inflates layout XML through a (Context, AttributeSet)
	 * constructor, so unlike the EaseUI widget this list can only be built in code.
	 */
	public EaseChatMessageList(Context context) {
		super(context);
		listView = new ListView(context);
		listView.setDivider(null);
		addView(listView);
	}

	public void init(EMConversation conversation, EaseCustomChatRowProvider customRowProvider) {
		this.conversation = conversation;
		this.customRowProvider = customRowProvider;
		listView.setAdapter(adapter);
	}

	public void setItemClickListener(MessageListItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setRowListenner(EaseChatRow.OnEaseChatRowListenner rowListener) {
		this.rowListener = rowListener;
		adapter.notifyDataSetChanged();
	}

	public void refresh() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				messages.clear();
				messages.addAll(conversation.getAllMessages());
				conversation.markAllMessagesAsRead();
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void refreshSelectLast() {
		refresh();
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(messages.size() - 1);
			}
		});
	}

	private void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
}
