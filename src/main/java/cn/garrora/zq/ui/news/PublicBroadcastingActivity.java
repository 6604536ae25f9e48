/*
 * Shows broadcast posts that arrive as chat messages in the conversation with user "10001", newest
 * first and paged by pull-to-refresh. initViews opens the conversation and wires the list, and
 * initDatas builds the list and adapter and posts MSG_PULL_DOWN. Each handler case adjusts
 * currentPage and calls loadMessages, which parses each message's "content" JSON attribute into a
 * PostStats. A listener, registered in onResume and removed in onStop, posts MSG_RELOAD when new
 * or offline messages come in. Long-click deletes one post, and the title bar's right button
 * clears the whole conversation.
 */
package cn.garrora.zq.ui.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.BroadcastAdapter;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.helper.FriendsLoader.FriendsCallback;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公益播报界面
 */
public class PublicBroadcastingActivity extends CustomTitleActivity implements
		OnItemClickListener, OnItemLongClickListener {

	// 数据
	private PullToRefreshListView listView;
	/**
	 * Rebuilt by loadMessages on every call, so it holds every page up to currentPage, newest
	 * first.
	 */
	private List<PostStats> beans;
	private BroadcastAdapter adapter;

	private EMConversation conversation;
	/**
	 * Oldest message at index 0 and newest at the end; the list is read backwards to show newest
	 * first.
	 */
	private List<EMMessage> messages;

	// handler
	private final int MSG_PULL_DOWN = 0;
	private final int MSG_PULL_UP = 1;
	private final int MSG_RELOAD = 2;

	// 分页
	private int currentPage;
	/**
	 * Page n shows at most n * 15 of the newest messages.
	 */
	private int pageSize = 15;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_news_public_broadcast);
		super.onCreate(arg0);

	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_PULL_DOWN:
			// A pull-down starts again from the first page.
			currentPage = 1;
			loadMessages();
			listView.onRefreshComplete();
			break;
		case MSG_PULL_UP:
			// loadMessages steps this back when the page holds no new messages.
			currentPage++;
			loadMessages();
			listView.onRefreshComplete();
			break;
		case MSG_RELOAD:
			loadMessages();
			break;
		default:
			break;
		}

	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		showMsgDialog(getString(R.string.empty_public_broadcasting),
				"", getString(R.string.cancel),
				getString(R.string.str_ok), new OnClickListener() {
					public void onClick(View v) {

					}
				}, new OnClickListener() {
					public void onClick(View v) {
						clearMessages();
					}
				});
	}

	@Override
	protected void initViews() {
		setTitleBarLeftBtnText(getString(R.string.back));		
		setTitle(R.string.news_public_welfare);
		
		setTitleBarRightBtnText(getString(R.string.empty));
		listView = (PullToRefreshListView) findViewById(R.id.mPublicBroadcastList);
		listView.setOnItemClickListener(this);

		conversation = EMChatManager.getInstance()
				.getConversation("10001");
		initPullToRefresh();

		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void initDatas() {
		beans = new ArrayList<PostStats>();
		adapter = new BroadcastAdapter(beans, PublicBroadcastingActivity.this);
		listView.setAdapter(adapter);

		getHandler().sendEmptyMessage(MSG_PULL_DOWN);
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	/**
	 * 加载消息
	 */
	private void loadMessages() {

		// The in-memory messages may be fewer than the stored ones, so more are loaded below when
		// the page asks for them.
		messages = conversation.getAllMessages();

		int msgCount = messages != null ? messages.size() : 0;

		// Loads only if storage holds more than memory and memory is short of the page. For
		// example, on page 2 with 15 in memory and 40 stored, it asks for 30 messages older than
		// the first one held.
		if (msgCount < conversation.getAllMsgCount()
				&& msgCount < currentPage * pageSize) {

			String msgId = null;

			if (messages != null && messages.size() > 0) {

				msgId = messages.get(0).getMsgId();

			}
			conversation.loadMoreMessages(true, msgId, currentPage * pageSize);
		}

		// Over the shown count; e.g. page 2 with 15 messages gives 14/15 = 0 <= 0, so the page
		// steps back to 1 and a toast shows. On page 1 the test is never true, even with 0
		// messages.
		if ((messages.size() - 1) / pageSize <= currentPage - 2) {

			currentPage--;
			showToast(getString(R.string.no_more_data));

		} else {
			// Takes the smaller of currentPage * pageSize and the message count. For example, page
			// 1 with 40 messages gives 15, and page 1 with 8 messages gives 8.
			int morePageSize = currentPage * pageSize + 1 <= messages.size() ? currentPage
					* pageSize
					: messages.size();

			beans.clear();

			// Walks from the newest message back through morePageSize messages.
			for (int i = messages.size() - 1; i >= messages.size()
					- morePageSize; i--) {

				try {
					PostStats bean = parseMessage(messages.get(i)
							.getJSONObjectAttribute("content"));

					// Messages whose content fails to parse are skipped, so beans can be shorter
					// than morePageSize.
					if (bean != null) {
						// The message's own time replaces the ctime set by parseMessage.
						bean.setTimestamp(messages.get(i).getMsgTime());
						beans.add(bean);
					}

				} catch (EaseMobException e) {

					e.printStackTrace();
				}

			}

			conversation.markAllMessagesAsRead();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 初始化下拉刷新
	 */
	private void initPullToRefresh() {

		// PULL_FROM_END enables only the pull-up gesture, so the first page comes from the
		// MSG_PULL_DOWN posted in initDatas.
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getHandler().sendEmptyMessage(MSG_PULL_DOWN);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getHandler().sendEmptyMessage(MSG_PULL_UP);

			}
		});

	}

	/**
	 * 解析消息
	 */
	@SuppressLint("SimpleDateFormat")
	private PostStats parseMessage(JSONObject json) {

		try {

			// Declared final so the loader callback below can fill in profile fields after this
			// method has returned.
			final PostStats bean = new PostStats();
			bean.setDid(json.getString("did"));
			bean.setUid(json.getString("uid"));

			// Only the string "1" sets a flag; any other value clears it. The same applies to
			// isfancy and isradio.
			if (json.getString("ischeck").equals("1")) {
				bean.setChecked(true);
			} else {
				bean.setChecked(false);
			}

			bean.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(json.getString("ctime")).getTime());
			bean.setTitle(json.getString("title"));
			bean.setPraiseCount(Integer.parseInt(json.getString("praisenum")));
			bean.setViewCount(Integer.parseInt(json.getString("viewcount")));
			bean.setContent(json.getString("content"));

			// piclist is comma-separated. When it is empty, no picture list is set.
			if (!TextUtils.isEmpty(json.getString("piclist"))) {
				List<String> pictures = new ArrayList<String>();
				String[]  piclistStringArray = json.getString("piclist").split("\\,");
				for (String picString: piclistStringArray) {
					pictures.add(picString);
				}
				bean.setPictures(pictures);
			}

			if (json.getString("isfancy").equals("1")) {
				bean.setFancy(1);
			} else {
				bean.setFancy(0);
			}

			if (json.getString("isradio").equals("1")) {
				bean.setRadio(1);
			} else {
				bean.setRadio(0);
			}

			bean.setCommentCount(Integer.parseInt(json
					.getString("commentcount")));

			// Profile fields arrive through the callback, possibly after the bean is already
			// shown, so the callback refreshes the adapter itself.
			FriendsLoader.getInstance().loadById(
					PublicBroadcastingActivity.this, json.getString("uid"),
					true, new FriendsCallback() {

						@Override
						public void onFailure(Throwable error, int statusCode,
								String content) {

						}

						@Override
						public void onCallLocalFriendBean(FriendsBean lFriend) {

							bean.setAvatar(lFriend.getFaceurl());
							bean.setDisplayName(lFriend.displayName());
							bean.setNote(lFriend.getNote());
							bean.setCardId(lFriend.getZqcardid());
							adapter.notifyDataSetChanged();
						}

					});

			return bean;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Reached when a key is missing or ctime does not match the date pattern.
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, SingleDisplayDynamicAtivity.class);
		// List positions run one above the beans index, so position 1 opens beans[0].
		intent.putExtra("bean", beans.get(position - 1));
		startActivity(intent);
	}

	/**
	 * 清空消息
	 */
	private void clearMessages() {

		// Clears the stored conversation as well as the shown list.
		EMChatManager.getInstance().clearConversation(conversation.getUserName());
		beans.clear();
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onRestart() {
		// Reloads at the current page on return, so posts deleted or received meanwhile show up.
		loadMessages();
		super.onRestart();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		showMsgDialog(getString(R.string.delete_public_broadcasting), "",
				getString(R.string.cancel), getString(R.string.str_ok),
				new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {

						// 列表按时间倒序显示，对应消息从末尾数起
						conversation.removeMessage(messages.get(
								messages.size() - position).getMsgId());
						// Both indexes count from the newest post. Position 1 removes the last
						// message above and beans[0] here.
						beans.remove(position - 1);
						adapter.notifyDataSetChanged();
					}
				});

		return true;
	}

	/**
	 * Handles only the event types passed at registration in onResume.
	 */
	EMEventListener messageListener = new EMEventListener() {

		@Override
		public void onEvent(EMNotifierEvent event) {

			switch (event.getEvent()) {

			case EventNewMessage:

				EMMessage message = (EMMessage) event.getData();

				// Messages from the broadcast sender reload this list and only vibrate or play a
				// tone. Messages from anyone else go to the general notifier.
				if (message.getFrom().equals("10001")) {

					getHandler().sendEmptyMessage(MSG_RELOAD);
					EaseUI.getInstance().getNotifier()
							.viberateAndPlayTone(message);
				} else {

					EaseUI.getInstance().getNotifier().onNewMsg(message);

				}
				break;
			case EventOfflineMessage:

				// Offline messages arrive as one event, so a single reload covers them.
				getHandler().sendEmptyMessage(MSG_RELOAD);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered while the activity is in the foreground, and removed again in onStop.
		EMChatManager.getInstance().registerEventListener(messageListener,
				new Event[] { Event.EventNewMessage, Event.EventOfflineMessage });
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(messageListener);
	}

}
