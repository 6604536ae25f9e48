/*
 * Builds the messages tab from the Easemob chat SDK: fixed entries with unread badges above a list
 * of ordinary conversations. onCreateView wires the clicks and reads the service account ids, then
 * each onResume calls refresh and updateUnreadCount. refresh drops empty conversations, chat
 * rooms, the two system accounts and the service accounts. It sorts the rest newest first and
 * turns each into a ServiceItem row. A row's name and avatar may be filled in later by an
 * asynchronous friend lookup.
 */
package cn.garrora.zq.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.db.InviteMessgeDao;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.ChatHistoryAdapter;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.ServiceItem;
import cn.garrora.zq.fragment.base.BaseFragment;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.ui.news.ChatActivity;
import cn.garrora.zq.ui.news.NewFriendsMsgActivity;
import cn.garrora.zq.ui.news.OfficialNoticeActivity;
import cn.garrora.zq.ui.news.PublicBroadcastingActivity;
import cn.garrora.zq.ui.news.ServiceActivity;
import cn.garrora.zq.ui.news.WithMeActivity;

/**
 * 消息页：新朋友、公益广播、与我相关、官方通知、客服几个入口和它们的未读数，下面是会话列表
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener {

	/** 推送公益广播的系统账号 */
	private static final String PUBLIC_WELFARE_ID = "10001";
	/** 推送“与我相关”的系统账号 */
	private static final String WITH_ME_ID = "10002";

	private TextView newFriendUnread;
	private TextView publicWelfareUnread;
	private TextView withMeUnread;
	private TextView serviceUnread;
	private ListView conversationList;
	private ChatHistoryAdapter adapter;
	/**
	 * The row list handed to the adapter. refresh clears and refills this same object rather than
	 * assigning a new list.
	 */
	private List<ServiceItem> conversations = new ArrayList<ServiceItem>();
	/** 客服的环信账号 */
	private Set<String> serviceIds = new HashSet<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		newFriendUnread = (TextView) view.findViewById(R.id.news_new_friend_unread);
		publicWelfareUnread = (TextView) view.findViewById(R.id.news_public_welfare_unread);
		withMeUnread = (TextView) view.findViewById(R.id.news_with_me_unread);
		serviceUnread = (TextView) view.findViewById(R.id.news_service_unread);
		view.findViewById(R.id.news_new_friend_layout).setOnClickListener(this);
		view.findViewById(R.id.news_public_welfare_layout).setOnClickListener(this);
		view.findViewById(R.id.news_with_me_layout).setOnClickListener(this);
		view.findViewById(R.id.news_official_layout).setOnClickListener(this);
		view.findViewById(R.id.news_service_layout).setOnClickListener(this);

		conversationList = (ListView) view.findViewById(R.id.news_conversation_list);
		adapter = new ChatHistoryAdapter(getActivity(), conversations);
		conversationList.setAdapter(adapter);
		conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped row's serviceType holds the conversation name and its iconUrl the
				// display name, both set in toItem.
				ServiceItem item = adapter.getConversation(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", item.getServiceType());
				// Passes 2 for a group conversation and 1 otherwise, found by looking the
				// conversation up again.
				intent.putExtra("chatType", isGroup(item.getServiceType()) ? 2 : 1);
				intent.putExtra("NICKNAME", item.getIconUrl());
				startActivity(intent);
			}
		});

		// Runs before any refresh, so serviceIds is filled by the time onResume filters
		// conversations.
		readServiceTeam();
		return view;
	}

	/** 客服列表（MainActivity 传入的 zqServiceTeam） */
	private void readServiceTeam() {
		// With no arguments or an empty value, the set stays empty. Then no conversation is
		// treated as a service one and the service badge stays hidden.
		String team = getArguments() == null ? null : getArguments().getString("zqServiceTeam");
		if (TextUtils.isEmpty(team)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(team);
			for (int i = 0; i < array.length(); i++) {
				serviceIds.add(array.getJSONObject(i).getString("thirduid"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh runs first. Both methods rely on serviceIds, which readServiceTeam filled during
		// onCreateView.
		refresh();
		updateUnreadCount();
	}

	/**
	 * 重新读取会话列表（系统账号和客服的会话不在其中），最新的在前
	 */
	public void refresh() {
		// refresh is public and may be called before onCreateView has built the adapter; in that
		// case it does nothing.
		if (adapter == null) {
			return;
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			String name = conversation.getUserName();
			if (conversation.getAllMsgCount() == 0 || PUBLIC_WELFARE_ID.equals(name)
					|| WITH_ME_ID.equals(name) || serviceIds.contains(name)
					|| conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
				continue;
			}
			list.add(conversation);
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts in descending order of time: last messages at 100 and 200 come out as 200,
				// 100. Equal times return 0 and keep their order, because Collections.sort is
				// stable.
				return ta == tb ? 0 : (tb > ta ? 1 : -1);
			}
		});
		conversations.clear();
		for (EMConversation conversation : list) {
			conversations.add(toItem(conversation));
		}
		adapter.notifyDataSetChanged();
	}

	private ServiceItem toItem(EMConversation conversation) {
		final ServiceItem item = new ServiceItem();
		String name = conversation.getUserName();
		EMMessage last = conversation.getLastMessage();
		item.setServiceType(name);
		// Starts with the conversation name as the label. The row still has text if the group
		// isn't found, or if the friend lookup fails or hasn't returned yet.
		item.setIconUrl(name);
		item.setUpdateTime(last.getMsgTime());
		item.setSortOrder(conversation.getUnreadMsgCount());
		// Only text messages show their body; any other type shows the fixed media string.
		item.setDescription(last.getType() == EMMessage.Type.TXT
				? ((TextMessageBody) last.getBody()).getMessage()
				: getString(R.string.news_media_message));
		if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(name);
			if (group != null) {
				item.setIconUrl(group.getGroupName());
			}
		} else {
			// The lookup may answer after this method returns. The callback then updates the
			// captured item in place and redraws the list, while onFailure leaves the name as the
			// label.
			FriendsLoader.getInstance().loadByThirdUid(getActivity(), name, true,
					new FriendsLoader.FriendsCallback() {
						@Override
						public void onFailure(Throwable error, int errorNo, String strMsg) {
						}

						@Override
						public void onCallLocalFriendBean(FriendsBean friend) {
							item.setIconUrl(friend.displayName());
							item.setLinkUrl(friend.getFaceurl());
							adapter.notifyDataSetChanged();
						}
					});
		}
		return item;
	}

	private boolean isGroup(String name) {
		return EMChatManager.getInstance().getConversation(name).getType()
				== EMConversation.EMConversationType.GroupChat;
	}

	/**
	 * 更新各入口的未读数
	 */
	public void updateUnreadCount() {
		// Same guard as in refresh, since the badges don't exist before onCreateView.
		if (newFriendUnread == null) {
			return;
		}
		showCount(newFriendUnread, new InviteMessgeDao(getActivity()).getUnreadMessagesCount());
		showCount(publicWelfareUnread, unreadOf(PUBLIC_WELFARE_ID));
		showCount(withMeUnread, unreadOf(WITH_ME_ID));
		int service = 0;
		for (String id : serviceIds) {
			// One badge sums the unread counts of all service accounts; for example, 2 and 3 give
			// 5.
			service += unreadOf(id);
		}
		showCount(serviceUnread, service);
	}

	private int unreadOf(String username) {
		EMConversation conversation = EMChatManager.getInstance().getAllConversations().get(username);
		// An account with no conversation yet counts as 0.
		return conversation == null ? 0 : conversation.getUnreadMsgCount();
	}

	private void showCount(TextView view, int count) {
		if (count > 0) {
			view.setText(String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space in the layout. A zero or negative count hides it.
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_new_friend_layout:
			startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
			break;
		case R.id.news_public_welfare_layout:
			startActivity(new Intent(getActivity(), PublicBroadcastingActivity.class));
			break;
		case R.id.news_with_me_layout:
			startActivity(new Intent(getActivity(), WithMeActivity.class));
			break;
		// The official-notice entry has no unread badge of its own.
		case R.id.news_official_layout:
			startActivity(new Intent(getActivity(), OfficialNoticeActivity.class));
			break;
		case R.id.news_service_layout:
			startActivity(new Intent(getActivity(), ServiceActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}
}
