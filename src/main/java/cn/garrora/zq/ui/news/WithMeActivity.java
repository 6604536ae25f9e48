/*
 * Shows the comments arriving in one fixed chat conversation as a newest-first list that grows a
 * page at a time. Each message's "content" JSON attribute is parsed into a PostDetail, and
 * commentList and commentMsgIds are filled together so that a list index maps back to a message id
 * for deletion. All loading runs through loadMessages. It is reached from handler messages sent by
 * initDatas, the pull-to-refresh callbacks and the chat event listener, and directly from
 * onRestart. The listener is registered in onResume and removed in onStop, and the title bar's
 * right button clears the whole conversation after confirmation.
 */
package cn.garrora.zq.ui.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NewsWithMeAdapter;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.PostDetail;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithMeActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private PullToRefreshListView refreshListView;
	private NewsWithMeAdapter commentAdapter;
	private List<PostDetail> commentList;
	private EMConversation conversation;
	
	/**
	 * Handler message codes: reset to the first page, add one page, or rebuild the current page.
	 */
	private final int MSG_RESET_PAGE = 0, MSG_LOAD_MORE = 1, MSG_RELOAD = 2;
	/**
	 * page counts the pages shown and is 1 after a reset; pageSize is the number of comments per
	 * page.
	 */
	private int page, pageSize = 15;

	private int selectedIndex;
	private List<EMMessage> messages;
	/**
	 * Message ids kept at the same indexes as commentList, so removing an entry from one must
	 * remove it from the other.
	 */
	private List<String> commentMsgIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_news_with_me);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_RESET_PAGE:
				this.page = 1;
				loadMessages();
				// Ends the pull-to-refresh indicator after the list is rebuilt; MSG_RELOAD skips
				// this because it is sent by chat events, not by a pull.
				refreshListView.onRefreshComplete();
				break;
			case MSG_LOAD_MORE:
				this.page ++;
				loadMessages();
				refreshListView.onRefreshComplete();
				break;
			case MSG_RELOAD:
				loadMessages();
				break;

			default:
				break;
		}
	}

	@Override
	protected void installListeners()
	{

	}

	@Override
	protected void uninstallListeners()
	{

	}

	@Override
	public void onTitleBarRightBtnClick(View v)
	{
		showMsgDialog(getString(R.string.empty_reply), "", getString(R.string.cancel), getString(R.string.str_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearConversation2();
			}
		});
	}

	private void clearConversation2()
	{
		// Deletes the stored conversation, then empties both parallel lists so the adapter shows
		// nothing.
		EMChatManager.getInstance().clearConversation(conversation.getUserName());
		commentList.clear();
		commentMsgIds.clear();
		commentAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initViews()
	{
		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshVList);
		refreshListView.setOnItemLongClickListener(this);
		
		setTitleBarRightBtnText(getString(R.string.empty));
		setTitleBarLeftBtnText(getString(R.string.back));
		setTitle(R.string.news_with_me);
		// All comments come from this one conversation id; the message listener below matches the
		// same id on incoming messages.
		conversation = EMChatManager.getInstance().getConversation("10002");

		initPullToRefresh();
	}

	@Override
	protected void initDatas()
	{
		commentList = new ArrayList<PostDetail>();
		commentAdapter = new NewsWithMeAdapter(this, commentList);
		refreshListView.setAdapter(commentAdapter);
		refreshListView.setOnItemClickListener(this);
		
		// The first page is loaded through the handler, like every later reload.
		getHandler().sendEmptyMessage(MSG_RESET_PAGE);
	}
	
	@Override
	protected void onRestart()
	{
		// Rebuilds the current page when the user returns to the screen, without changing page.
		loadMessages();
		refreshListView.onRefreshComplete();
		
		super.onRestart();
	}
	
	/**
	 * Rebuilds commentList from the newest page*pageSize messages, newest first, or steps page
	 * back and shows a toast when the requested page lies past the data.
	 */
	private void loadMessages()
	{
		messages = conversation.getAllMessages();
		int messageCount = messages != null ? messages.size() : 0;
		
		// 当前聊天记录小于总聊天记录时(正常情况下应该相等)，进行多余聊天记录的补齐
		if (messageCount < conversation.getAllMsgCount() && messageCount < page * pageSize)
		{
			// The anchor is the oldest message in memory (index 0), so older messages are
			// requested from before it, up to page*pageSize.
			String messageID = null;
			
			if (messages != null && messages.size() > 0)
			{
				messageID = messages.get(0).getMsgId();
			}
			
			conversation.loadMoreMessages(true, messageID, page * pageSize);
		}
		
		// With pageSize 15 and 20 messages, (20-1)/15 is 1, so page 1 (1-1=0) and page 2 (2-1=1)
		// pass, while page 3 gives 2 and fails; the else branch then undoes the increment from
		// MSG_LOAD_MORE.
		if (page - (messages.size() - 1) / pageSize < 2)	// 上拉(每次增加一页数据)
		{
			// start is the number of messages to show: page*pageSize while more messages exist
			// than that, else all of them, so with 20 messages page 1 gives 15 and page 2 gives
			// 20.
			int start = page * pageSize + 1 <= messages.size() ? page * pageSize : messages.size();
			
			commentList.clear();
			commentMsgIds.clear();
			
			// Walks from the last, newest message back over start entries, e.g. indexes 19 down to
			// 5 for start 15.
			for (int i = messages.size() - 1; i >= messages.size() - start; i--)
			{
				try
				{
					PostDetail postCommentItem = parseComment(messages.get(i).getJSONObjectAttribute("content"));
					
					// Messages whose content fails to parse are skipped, so commentList can hold
					// fewer than start entries; the id is added only together with its comment to
					// keep the lists aligned.
					if (postCommentItem != null)
					{
						postCommentItem.setMessageTime(messages.get(i).getMsgTime());
						commentList.add(postCommentItem);
						commentMsgIds.add(messages.get(i).getMsgId());
					}
				}
				catch (EaseMobException e)
				{
					e.printStackTrace();
				}
				
			}
			
			// Marks every message in the conversation read after each rebuild, not only the ones
			// shown.
			conversation.markAllMessagesAsRead();
			commentAdapter.notifyDataSetChanged();
		}
		else
		{
			page--;
			showToast(getString(R.string.no_more_data));
		}
	}
	
	private void initPullToRefresh()
	{
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getHandler().sendEmptyMessage(MSG_RESET_PAGE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getHandler().sendEmptyMessage(MSG_LOAD_MORE);
			}
		});

	}

	/**
	 * Copies a message's comment JSON into a new PostDetail, taking the issuer fields from its
	 * userinfo object. Returns null when a field is missing or ctime doesn't parse. It also starts
	 * two friend lookups whose callbacks overwrite fields later and refresh the adapter.
	 */
	@SuppressLint("SimpleDateFormat")
	private PostDetail parseComment(JSONObject comment)
	{
		try
		{
			final PostDetail target = new PostDetail();
			final JSONObject issuer = comment.getJSONObject("userinfo");
			target.setDid(comment.getString("did"));
			target.setUid(comment.getString("uid"));
			
			target.setModel(issuer.getString("nickname"));
			target.setBrand(issuer.getString("uid"));
			target.setSerial(issuer.getString("photo"));
			target.setVideoUrl(issuer.getString("replycontent"));
			target.setProvider(issuer.getString("note"));
			target.setSummary(comment.getString("issuernote"));
			target.setThumbnail(comment.getString("commentmsg"));
			
			// Only the string "1" sets checked; any other value, such as "0", clears it. The same
			// rule maps isfancy and isradio to 1 or 0.
			if (comment.getString("ischeck").equals("1"))
			{
				target.setChecked(true);
			}
			else
			{
				target.setChecked(false);
			}
			
			// ctime must match the pattern yyyy-MM-dd HH:mm:ss in the default time zone; a
			// mismatch throws ParseException and the whole comment is dropped.
			target.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(comment.getString("ctime")).getTime());
			target.setTitle(comment.getString("title"));
			target.setPraiseNum(Integer.parseInt(comment.getString("praisenum")));
			target.setViewNum(Integer.parseInt(comment.getString("viewcount")));
			target.setContent(comment.getString("content"));
			
			// piclist is split on commas, so "a,b" gives two entries; an empty string leaves
			// pictures unset.
			if (!TextUtils.isEmpty(comment.getString("piclist")))
			{
				List<String> pictures = new ArrayList<String>();
				String[] picArray = comment.getString("piclist").split("\\,");
				
				for (String url : picArray)
				{
					pictures.add(url);
				}
				
				target.setPictures(pictures);
			}
			
			if (comment.getString("isfancy").equals("1"))
			{
				target.setFancy(1);
			}
			else
			{
				target.setFancy(0);
			}
			
			if (comment.getString("isradio").equals("1"))
			{
				target.setRadio(1);
			}
			else
			{
				target.setRadio(0);
			}
			
			target.setCommentNum(Integer.parseInt(comment.getString("commentcount")));
			// Looks up the issuer by uid; when friend data arrives it replaces the nickname, photo
			// and note read from userinfo and refreshes the adapter so the row shows them.
			FriendsLoader.getInstance().loadById(this, issuer.getString("uid"), true, new FriendsLoader.FriendsCallback()
			{
				@Override
				public void onFailure(Throwable error, int errorNo, String strMsg)
				{

				}

				@Override
				public void onCallLocalFriendBean(FriendsBean friend)
				{
					target.setSerial(friend.getFaceurl());
					target.setModel(friend.displayName());
					target.setProvider(friend.getNote());
					
					target.setCategory(friend.getZqcardid());
					
					commentAdapter.notifyDataSetChanged();
				}
			});
			
			// The same lookup for the commenter's uid fills the avatar, nickname, note and card
			// id.
			FriendsLoader.getInstance().loadById(this, comment.getString("uid"), true, new FriendsLoader.FriendsCallback()
			{
				@Override
				public void onFailure(Throwable error, int errorNo, String strMsg)
				{

				}

				@Override
				public void onCallLocalFriendBean(FriendsBean friend)
				{
					target.setAvatar(friend.getFaceurl());
					target.setNickname(friend.displayName());
					target.setNote(friend.getNote());
					target.setCardId(friend.getZqcardid());
					commentAdapter.notifyDataSetChanged();
				}
			});
			
			return target;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// List positions run one ahead of commentList indexes, so position 1 maps to index 0.
		selectedIndex = position - 1;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectedIndex = position - 1;
		
		showMsgDialog(getString(R.string.delete_reply), "", getString(R.string.cancel), getString(R.string.str_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Removes the id first and uses it to delete the stored message, then removes the
				// comment at the same index, keeping both lists aligned.
				conversation.removeMessage(commentMsgIds.remove(selectedIndex));
				commentList.remove(selectedIndex);
				commentAdapter.notifyDataSetChanged();
			}
		});

		return true;
	}
	
	/**
	 * Handles new and offline messages while it is registered, between onResume and onStop.
	 */
	EMEventListener messageListener = new EMEventListener()
	{
		@Override
		public void onEvent(EMNotifierEvent event)
		{
			switch (event.getEvent())
			{
				case EventNewMessage:
					EMMessage message = (EMMessage) event.getData();
					
					// Messages from the comment conversation rebuild the list and only vibrate or
					// play a tone; all other messages go to the general new-message notifier.
					if (message.getFrom().equals("10002"))
					{
						getHandler().sendEmptyMessage(MSG_RELOAD);
						EaseUI.getInstance().getNotifier().viberateAndPlayTone(message);
					}
					else
					{
						EaseUI.getInstance().getNotifier().onNewMsg(message);
					}
					break;
				case EventOfflineMessage:
					getHandler().sendEmptyMessage(MSG_RELOAD);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers for just these two event types, which match the cases handled above.
		EMChatManager.getInstance().registerEventListener(messageListener, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
				EMNotifierEvent.Event.EventOfflineMessage });
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(messageListener);
	}
}
