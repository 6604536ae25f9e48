/*
 * Shows the message history with one contact (activeUid), or the subscription feed, from a cursor
 * the SDK returns, and handles taps and long presses on its rows. Once the service is ready, a
 * background task loads both users' vcards for the photo URLs, genders and title passed to the
 * adapter, then calls refreshMessageList. That method posts to the UI handler, builds a new
 * adapter over a fresh cursor and closes the old one. Pull-down, the message broadcast, voice
 * playback, the long-press popup and resend all work through msgAdapter's current cursor.
 */
package cn.garrora.zq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.ChatMsgAdapter;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.dialog.PhotoViewDialog;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.BaseChatActivity;
import cn.garrora.zq.ui.vcard.SelectVcardActivity;
import cn.garrora.zq.ui.vcard.UserInfoDataActivity;
import cn.garrora.zq.util.AudioPlayState;
import cn.garrora.zq.widget.ChatPopupMenu;

import com.lee.pullrefresh.lib.PullToRefreshBase;

public class ChatActivity extends BaseChatActivity implements View.OnClickListener {

	private MessageReceiver messageReceiver;
	
	/**
	 * Set by pull-down so the next rebuild keeps the reader near the older rows instead of jumping
	 * to the newest one; cleared at the end of every rebuild.
	 */
	private boolean isRefreshing=false;
	private int myGender;
	private int otherGender;
	private boolean isLongPressed;
	private AnimationDrawable currentAnimation = null;
	/**
	 * Id of the voice message last started; a second tap on the same id while it plays only stops
	 * it.
	 */
	public String playingMsgId = "";
	/**
	 * Row count from before the last pull-down, used to place the list after the larger page
	 * loads.
	 */
	private int lastCount=0;
	
	@Override
	protected void installListeners() {
		super.installListeners();
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action string used by whoever broadcasts new messages, or the receiver
		// never fires.
		filter.addAction("NOTIFICATION_ON_MESSAGE_RECEIVED");
		registerReceiver(messageReceiver, filter);
		msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	if(msgAdapter!=null){
            		// Taken before pageSize grows so the rebuild can tell how many older rows were
            		// added.
            		lastCount=msgAdapter.getCount();
            	}
            	// Each pull re-queries with a limit ten rows larger rather than appending, so the
            	// whole cursor is replaced.
            	pageSize=pageSize+10;
            	isRefreshing=true;
            	refreshMessageList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
	}

	@Override
	protected void uninstallListeners() {
		super.uninstallListeners();
		// Pairs with the registration in installListeners; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// Vcard loading runs off the main thread; the title change is posted back through the
		// handler because views may only be touched on the UI thread.
		ZQXmppSDK.getInstance().getBackgroundService().executes(new Runnable(){
			@Override
			public void run() {
				
				final VcardBean vcard = new VcardBean();
				ZQXmppSDK.getInstance().loadVcardInfo(UserAccount.getCurrent(ChatActivity.this).getUid(), false, vcard, false, new VcardBean.ZQVCardListener() {
					@Override
					public void onSuccess() {
						EMPTY_TITLE=vcard.getPhotoUrl();
						myGender=vcard.getGender();
						ZQXmppLog.getInstance().i("chat activity mMyGender:"+myGender);
						currentPage=Integer.valueOf(vcard.getSubscribe());
					}
					@Override
					public void onFailed() {
					}
				});
				
				
				final VcardBean bean = new VcardBean();
				ZQXmppSDK.getInstance().loadVcardInfo(activeUid, false, bean, false, new VcardBean.ZQVCardListener() {
					@Override
					public void onSuccess() {
						EMPTY_HINT=bean.getPhotoUrl();
						otherGender=bean.getGender();
						ZQXmppLog.getInstance().i("chat activity mOtherGender:"+otherGender);
						getHandler().post(new Runnable(){
							@Override
							public void run() {
								if (!isSubscribe) {
									setTitle(bean.displayName(ChatActivity.this));
								} else {
									setTitle(R.string.str_mine_subscribe);
								}
							}
						});
					}
					@Override
					public void onFailed() {
					}
				});
				
				// If the vcard callbacks have not run by the time the posted rebuild runs, the
				// adapter gets whatever photo URLs and genders the fields hold then.
				refreshMessageList();
			}
		});
	}

	/**
	 * Rebuilds the adapter from scratch on every call; posting to the handler keeps all cursor and
	 * list work on one thread.
	 */
	private void refreshMessageList() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The old cursor is kept until the new adapter is attached so the list never reads
				// a closed cursor.
				Cursor oldCursor = msgAdapter != null ? msgAdapter.getCursor() : null;
				Cursor cursor;
				if (isSubscribe) {
					cursor = ZQXmppSDK.getInstance().subscribeRecordWithLimit(pageSize,activeUid);
				} else {
					cursor = ZQXmppSDK.getInstance().chatMsgRecordWithLimit(pageSize,activeUid);
				}
				msgAdapter = new ChatMsgAdapter(ChatActivity.this, cursor, true,faceRenderer, EMPTY_TITLE, EMPTY_HINT, myGender, otherGender);
				msgAdapter.setAudioClickListener(new VoicePlayClickListener());
				msgAdapter.setAvatarClickListener(new UserHeadClickListener());
				msgAdapter.setImageClickListener(new ImageClickListener());
				msgAdapter.setTouchListener(new LongPressTouchListener());
				msgAdapter.setResendClickListener(new ResendClickListener());
				((ListView)msgListView.getRefreshableView()).setAdapter(msgAdapter);
				if (oldCursor != null && oldCursor != cursor) {
					oldCursor.close();
				}
				msgListView.onPullDownRefreshComplete();
				msgAdapter.notifyDataSetChanged();
				// Normal refresh scrolls to the newest row; after a pull, older rows sit at the
				// top. Example: lastCount 10, pageSize 20, new count 20 > 10, so selection is 20 -
				// 10 - 1 = 9, the last newly loaded row. If history ran out (count not above
				// pageSize - 10), no scroll happens.
				if(!isRefreshing&& msgAdapter.getCount() > 0){
					((ListView)msgListView.getRefreshableView()).setSelection(msgAdapter.getCount() - 1);
				}else if(isRefreshing&& msgAdapter.getCount() > pageSize-10){
					((ListView)msgListView.getRefreshableView()).setSelection(msgAdapter.getCount() -lastCount - 1);
				}
				isRefreshing=false;
				// In the subscription view the bottom menu is hidden unless the conversation is
				// with the signed-in user.
				if (!(ZQXmppSDK.getInstance().getUserId()).equals(activeUid)) {
					if (isSubscribe) {
						bottomMenuLayout.setVisibility(View.GONE);
					}
				}
				LoadingDialog.getInstance().dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The adapter is detached before its cursor is closed so the list does not draw from a
			// closed cursor; any exception here is ignored.
			if (msgAdapter != null) {
				if (msgAdapter.getCursor() != null) {
					((ListView)msgListView.getRefreshableView()).setAdapter(null);
					msgAdapter.getCursor().close();
					msgAdapter = null;
				}
			}
		} catch (Exception e) {

		}
		if (chatPopupWidget != null) {
			if (chatPopupWidget.isShowing()) {
				chatPopupWidget.dismiss();
			}
		}
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void onTitleBarRightImgBtnClick(View v) {
		super.onTitleBarRightImgBtnClick(v);
		Intent zoomIntent = new Intent(this,UserInfoDataActivity.class);
		zoomIntent.putExtra("UID", activeUid);
		zoomIntent.putExtra("CHAT", false);
		startActivity(zoomIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops when the screen leaves; the next voice tap creates a new AudioPlayState.
		if (voicePlayer != null) {
			voicePlayer.stop();
			voicePlayer = null;
		}
	}

	/**
	 * Picks the outgoing or incoming animation by sender, then starts it; the cast needs both
	 * resources to be AnimationDrawables. currentAnimation is kept so the next tap can stop it.
	 */
	private void playVoiceAnimation(ImageView voiceIconView, String fromId) {
		if (fromId.equals(UserAccount.getCurrent(ChatActivity.this).getUid())) {
			voiceIconView.setImageResource(R.anim.voice_to_icon);
		} else {
			voiceIconView.setImageResource(R.anim.voice_from_icon);
		}
		ZQXmppLog.getInstance().v("showanim");
		currentAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		currentAnimation.start();
	}

	private void startVoiceAnimation(View view) {
		String fromIds = (String) view.getTag(R.id.key_uid);
		if (fromIds.equals(UserAccount.getCurrent(ChatActivity.this).getUid())) {
			ImageView voiceIconView = (ImageView) view.findViewById(R.id.content_left_sound_img);
			voiceIconView.setImageResource(R.anim.voice_from_icon);
		} else {
			ImageView voiceIconView = (ImageView) view.findViewById(R.id.content_right_sound_img);
			voiceIconView.setImageResource(R.anim.voice_to_icon);
		}
		ZQXmppLog.getInstance().v("showanim");
		ImageView voiceIcon = (ImageView) view.findViewById(R.id.content_left_sound_img);
		currentAnimation = (AnimationDrawable) voiceIcon.getDrawable();
		currentAnimation.start();
	}

	/**
	 * Moves the adapter's shared cursor to the pressed row; onClick later reads that same cursor
	 * position, which is the only link between the popup and its message.
	 */
	private void showPopupMenu(View v) {
		int  position=(Integer) v.getTag(R.id.key_position);
		ZQXmppLog.getInstance().i("mChatListview:"+position);
		msgAdapter.getCursor().moveToPosition(position);
		String body=msgAdapter.getCursor().getString(msgAdapter.getCursor().getColumnIndex("a0302"));
		ChatPopupMenu.getInstance().setup(this, this);
		ChatPopupMenu.getInstance().show(v, body);
	}
	
	@Override
	public void onClick(View v) {
		// Reads the row the cursor was left on by showPopupMenu; the stored content is parsed into
		// a ZQMessage to decide what each menu item allows.
		Cursor cursor = msgAdapter.getCursor();
		String contetns = cursor.getString(cursor.getColumnIndex("a0304"));
		final ZQMessage msg=ZQMessage.fromString(contetns);
		switch (v.getId())
		{
			// Only plain text is copied; other types only show a toast.
			case R.id.copyMenuTV:
				if(msg.getType().equals(ZQMessage.MsgType.PLANTEXT)){
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(msg.getBody());
					ZQXmppLog.getInstance().i("clip:"+clip.getText());
				}else {
					showToast(R.string.no_retweet);
				}
				break;
			// Audio messages and subscription chats cannot be forwarded; otherwise the raw stored
			// content is handed to SelectVcardActivity.
			case R.id.retweetMenuTV:
				if(msg.getType().equals(ZQMessage.MsgType.AUDIO)){
					showToast(R.string.sound_no_retweet);
					break;
				}
				if(isSubscribe){
					showToast(R.string.subscribe_no_retweet);
					break;
				}
				Intent intent = new Intent(this,SelectVcardActivity.class);
				intent.putExtra("toUser", activeUid);
				intent.putExtra("content", cursor.getString(cursor.getColumnIndex("a0304")));
				intent.putExtra("isSubscribe", isSubscribe);
				intent.putExtra("isRetweet", true);
				startActivity(intent);
				break;
			case R.id.deleteMenuTV:
				// Four columns of the current row identify the record for the SDK to remove.
				ZQXmppSDK.getInstance().removeChatSigleRecord(cursor.getString(cursor.getColumnIndex("a0305")),
						cursor.getString(cursor.getColumnIndex("a0302")),
						cursor.getString(cursor.getColumnIndex("a0303")),
						cursor.getString(cursor.getColumnIndex("a0309")));
				break;
		}
		// The menu closes after any choice, including a refused one.
		ChatPopupMenu.getInstance().dismiss();
	}
	
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("NOTIFICATION_ON_MESSAGE_RECEIVED")) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							// Only rebuilds when there is no adapter or cursor yet; when one
							// exists, this broadcast triggers no refresh here.
							if (msgAdapter == null || msgAdapter.getCursor() == null) {
								refreshMessageList();
							}
						}
					});
			}
		}
	}
	
	/**
	 * The view's tags carry the sender id, the message id and, under the default tag, the audio
	 * path. Example: tap A plays A; tap A again stops A; tap B while A plays stops A and starts B.
	 */
	protected class VoicePlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String fromId = (String) v.getTag(R.id.key_uid);
			String uuid = (String) v.getTag(R.id.key_msg_id);
			if (voicePlayer == null) {
				voicePlayer = new AudioPlayState();
			}
			int stop=0;
			if (playingMsgId.equals(uuid)) {
				stop = 1;
			} else {
				playingMsgId = uuid;
			}
			if (voicePlayer.getPlayer() != null) {
				if (AudioPlayState.isPlaying) {
					voicePlayer.stop();
					if (currentAnimation != null) {
						currentAnimation.stop();
						// Redraws rows so the stopped message's icon is reset by the adapter.
						msgAdapter.notifyDataSetChanged();
						// tapping the message that is playing only stops it
						if (stop != 0) {
							return;
						}
					}
				}
			}

			// On natural completion the shared playing flag is cleared and the icon set to its
			// final static frame for that side.
			voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					AudioPlayState.isPlaying = false;
					if (fromId.equals(UserAccount.getCurrent(ChatActivity.this).getUid())) {
						((ImageView) v).setImageResource(R.drawable.icon_sounds_right3);
					} else {
						((ImageView) v).setImageResource(R.drawable.icon_sounds_left3);
					}
				}
			});

			try {
				voicePlayer.play((String) v.getTag());
				playVoiceAnimation((ImageView) v, fromId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The right-side avatar opens the signed-in user's profile, any other the contact's; CHAT is
	 * true here, false from the title bar button.
	 */
	protected class UserHeadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.chatting_item_right_userhead){
				Intent zoomIntent = new Intent(ChatActivity.this,UserInfoDataActivity.class);
				zoomIntent.putExtra("UID", ZQXmppSDK.getInstance().getUserId());
				zoomIntent.putExtra("CHAT", true);
				startActivity(zoomIntent);
			}else{
				Intent zoomIntent = new Intent(ChatActivity.this,UserInfoDataActivity.class);
				zoomIntent.putExtra("UID", activeUid);
				zoomIntent.putExtra("CHAT", true);
				startActivity(zoomIntent);
			}
		}
	}
	
	protected class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ZQMessage msg=(ZQMessage) v.getTag();
			// Only image messages with a body open the viewer; the body is used as the image
			// address.
			if(msg!=null&&msg.getBody()!=null&&msg.getType().equals(ZQMessage.MsgType.IMAGE)){
			VcardBean vcard = new VcardBean();
			vcard.setLogo(msg.getBody());
			PhotoViewDialog.getInstance().showImageUrl(ChatActivity.this, vcard.getLogo(), true);
			}
		}
	}

	/**
	 * A long press is detected by time, not by the system: at least 500 ms between ACTION_DOWN and
	 * a later ACTION_MOVE. DOWN falls through with a gap near zero, so a finger held perfectly
	 * still with no MOVE events never opens the menu.
	 */
	protected class LongPressTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downTime = SystemClock.elapsedRealtime();
					isLongPressed = false;
					ZQXmppLog.getInstance().i("NativeOnTouchListener ACTION_DOWN downTime:"+downTime);
					// falls through to measure the press duration
				case MotionEvent.ACTION_MOVE:
					moveTime = SystemClock.elapsedRealtime();
					ZQXmppLog.getInstance().i("NativeOnTouchListener ACTION_MOVE touchTime:"+moveTime);
					long disTime=moveTime - downTime;
					if (disTime>= 500 && !isLongPressed) {
						ZQXmppLog.getInstance().i("NativeOnTouchListener ACTION_MOVE disTime:"+disTime);
						isLongPressed = true;
						showPopupMenu(v);
					}
					break;
			}
			// Returning true once the menu is shown consumes the rest of the gesture, so the row's
			// click handling does not also run.
			if(isLongPressed){
				return isLongPressed;
			}
			ZQXmppLog.getInstance().i("NativeOnTouchListener flag:"+isLongPressed);
			return isLongPressed;
		}
	}

	/**
	 * Shared by all rows; each ACTION_DOWN resets them.
	 */
	private long downTime = 0;
	private long moveTime = 0;

	private class ResendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the id of the failed message; resend happens only after the user
			// confirms, and cancel does nothing.
			final String id2 = (String) v.getTag();
			ZQXmppLog.getInstance().i("ChatMsgAdapter id2:"+id2);
			showMsgDialog(null, getString(R.string.str_re_send),
					getString(R.string.str_ok), getString(R.string.str_cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ZQXmppSDK.getInstance().resend(id2, activeUid);
						}
					}, null);
		}
	}
}
