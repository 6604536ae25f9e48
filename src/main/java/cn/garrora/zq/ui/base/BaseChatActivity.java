/*
 * Runs a one-to-one chat screen: it connects the input bar (text box, send button, emoji pager,
 * tools panel and hold-to-talk voice button) to ZQXmppSDK send calls, and tells the SDK which
 * conversation is on screen. Any work that needs the SDK's background service runs on an executor
 * and reports back through the activity handler, and processHandlerMessage dispatches those
 * messages. Loading polls every 500 ms until the service exists, then calls onServiceReady for
 * subclasses. The isSubscribe flag, read from the intent in initDatas, switches sending, photo
 * picking and unread clearing to their subscribe variants and hides the voice, vcard and location
 * controls.
 */
package cn.garrora.zq.ui.base;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.ChatMsgAdapter;
import cn.garrora.zq.face.FaceRenderer;
import cn.garrora.zq.commom.GuideConfig;
import cn.garrora.zq.commom.NotificationHelper;
import cn.garrora.zq.dialog.VoiceRecordDialog;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.ui.account.BDLocationActivity;
import cn.garrora.zq.ui.vcard.SelectVcardActivity;
import cn.garrora.zq.util.AudioPlayState;
import cn.garrora.zq.util.AudioRecorder;
import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.util.EmotionManager;
import cn.garrora.zq.util.ListRefreshHelper;
import cn.garrora.zq.widget.BanEmojiEditText;
import cn.garrora.zq.widget.ChatPopupWidget;

import com.dalvitec.support.task.YiThreadFactory;
import com.dalvitec.support.util.YiImageUtil;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.io.File;
import java.util.concurrent.Executor;

public class BaseChatActivity extends cn.garrora.zq.ui.base.CustomTitleActivity implements
		VoiceRecordDialog.VoiceRecordListener {
	/**
	 * Handler codes used only inside this class. MSG_LOAD_DATA and MSG_REFRESH_UNREAD are reposted
	 * after 500 ms to retry while the background service is still null.
	 */
	private static final int MSG_LOAD_DATA = 1;
	private static final int MSG_DATA_READY = 2;
	private static final int MSG_REFRESH_UNREAD = 3;

	/**
	 * Request codes given to PhotoUtils and matched in onActivityResult. When a launched activity
	 * returns RESULT_OK for REQUEST_CLOSE_ON_RESULT, this screen finishes.
	 */
	protected static final int REQUEST_PICK_PHOTO = 0;
	protected static final int REQUEST_TAKE_PHOTO = 1;
	protected static final int REQUEST_CROP_PHOTO = 2;
	protected static final int REQUEST_CLOSE_ON_RESULT = 3;

	/**
	 * These codes are public so holders of this activity's handler can post them; EmotionManager
	 * is given that handler. MSG_INSERT_EMOTION expects the face text as a String in msg.obj.
	 */
	public static final int MSG_SCROLL_BOTTOM = 4;
	public static final int MSG_INSERT_EMOTION = 5;
	public static final int MSG_SEND_VOICE = 6;

	protected static String EMPTY_TITLE = "";
	protected static String EMPTY_HINT = "";

	protected PullToRefreshListView msgListView;
	private ImageButton voiceButton;
	protected ViewPager emotionPager;
	protected LinearLayout pagerIndexLayout;
	private LinearLayout toolsLayout;
	protected LinearLayout bottomMenuLayout;
	private TextView sendButton;
	private ImageButton emojiButton;
	private EditText msgEditText;
	private LinearLayout footerLayout;
	private Button pressVoiceButton;
	private LinearLayout vcardLayout;
	private LinearLayout locationLayout;
	/**
	 * Only toggleVoiceMode changes this flag. It is true while the hold-to-talk button replaces
	 * the text box.
	 */
	private boolean isVoiceMode = false;
	/**
	 * True while the footer shows the tools panel. showToolsPanel reads it to decide whether a
	 * toggle opens or closes the footer.
	 */
	private boolean isToolsShown = false;
	private InputMethodManager inputMethodManager;
	private VoiceRecordDialog voiceRecordDialog;
	private AudioRecorder audioRecorder;
	protected AudioPlayState voicePlayer;
	protected ChatMsgAdapter msgAdapter;
	/**
	 * Camera output location, created just before capture starts. It is saved in
	 * onSaveInstanceState and restored in onCreate, so the REQUEST_TAKE_PHOTO result can still
	 * find the file if the activity was recreated while the camera was open.
	 */
	private Uri photoUri;
    private NotificationHelper notificationHelper;
	protected EmotionManager emotionManager;
	protected FaceRenderer faceRenderer;
	protected ChatPopupWidget chatPopupWidget;
	/**
	 * Emoji filter state. beforeTextChanged saves the cursor and the old text, and onTextChanged
	 * reverts to that text. textRestoring marks the change caused by the revert itself so that
	 * change is not checked again.
	 */
	private int textCursorPos;
	private String previousText;
	private boolean textRestoring;
	/**
	 * Assigned in initDatas. waitForBackgroundService and clearUnreadMessages both run on it, so
	 * neither works before initDatas has run.
	 */
	private Executor executor;
	/**
	 * Peer id from the "userto" extra. onResume hands it to the SDK as the active conversation and
	 * onStop clears it.
	 */
	protected String activeUid;
	/**
	 * Only stored and returned through getCallback and setCallback; nothing in this class invokes
	 * it.
	 */
	private interface ChatCallback {
		public void onFinished();
	}
    protected int pageSize = 20;
	/**
	 * Read from the "isSubscribe" extra. It switches this screen between subscribe and general
	 * chat behaviour.
	 */
	protected boolean isSubscribe = false;
    protected int currentPage = 0;

	public ChatCallback getCallback() {
		return callback;
	}

	public void setCallback(ChatCallback callback) {
		this.callback = callback;
	}

	private ChatCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups the base class makes during
		// its own onCreate find the views of activity_base_chat.
		setContentView(R.layout.activity_base_chat);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this conversation and its chat type ("subscribe" or "general") as open in the SDK,
		// then clears its unread count because the user is now looking at it.
		ZQXmppSDK.getInstance().setmActiveUid(activeUid);
		if (isSubscribe) {
			ZQXmppSDK.getInstance().setmChatType("subscribe");
		} else {
			ZQXmppSDK.getInstance().setmChatType("general");
		}
		clearUnreadMessages();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Removes the active conversation from the SDK and clears unread again, so messages that
		// arrived while the screen was visible are not left counted.
		ZQXmppSDK.getInstance().setmActiveUid(null);
		ZQXmppSDK.getInstance().setmChatType(null);
		clearUnreadMessages();
	}
	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DATA:
			waitForBackgroundService();
			break;
		case MSG_DATA_READY:
			onServiceReady();
			break;
		case MSG_REFRESH_UNREAD:
			clearUnreadMessages();
			break;
		case MSG_INSERT_EMOTION:
			// 插入表情
			final String faceStr = (String) msg.obj;
			// The "[DEL]" face simulates a DEL key press and release, so the EditText deletes the
			// same way a hardware backspace would, including its normal handling of a selection.
			if ("[DEL]".equals(faceStr)) {
				KeyEvent kv_down = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL);
				KeyEvent kv_up = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_DEL);
				msgEditText.onKeyDown(KeyEvent.KEYCODE_DEL, kv_down);
				msgEditText.onKeyUp(KeyEvent.KEYCODE_DEL, kv_up);
			} else {
				// Inserts at the cursor, or appends when there is no cursor or it sits at the end.
				// For example, with text "ab" the cursor at 2 equals the length, so the face is
				// appended; with the cursor at 1, it goes between the two letters.
				int start = msgEditText.getSelectionStart();
				Editable mEditable = msgEditText.getEditableText();
				if (start < 0 || start >= mEditable.length()) {
					mEditable.append(faceStr);
				} else {
					mEditable.insert(start, faceStr);
				}
				// Re-renders the whole box from its plain string after each insert, so face codes
				// show as their icons.
				faceRenderer.setFaceText(msgEditText,
						msgEditText.getText().toString(), getHandler());
			}

			break;
		case MSG_SEND_VOICE:
			sendVoiceMessage();
			break;
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}

	@Override
	protected void initViews() {
		// Runs lookups and helper construction only. EmotionManager gets the pager views it drives
		// plus the handler; FaceRenderer uses EmotionManager's text and icon tables, so inserted
		// codes and rendered icons match.
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		msgListView = (PullToRefreshListView) findViewById(R.id.chatListview);
		ListRefreshHelper.initPullToRefresh(this, msgListView);
		sendButton = (TextView) findViewById(R.id.chatSendBt);
		voiceButton = (ImageButton) findViewById(R.id.chatVoiceImageBt);
		toolsLayout = (LinearLayout) findViewById(R.id.chatToolsLL);
		emojiButton = (ImageButton) findViewById(R.id.chatEmojiBt);
		msgEditText = (EditText) findViewById(R.id.chatMsgEt);
		pressVoiceButton = (Button) findViewById(R.id.chatPressVoiceBt);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		audioRecorder = new AudioRecorder();
		footerLayout = (LinearLayout) findViewById(R.id.chatFooterLL);
		emotionPager = (ViewPager) findViewById(R.id.chatViewpager);
		pagerIndexLayout = (LinearLayout) findViewById(R.id.chatPagerIndexLL);
		vcardLayout = (LinearLayout) findViewById(R.id.vcardLL);
		locationLayout = (LinearLayout) findViewById(R.id.locationLL);
		bottomMenuLayout = (LinearLayout) findViewById(R.id.bottomMenuLL);
        notificationHelper = new NotificationHelper(this,(NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		emotionManager = new EmotionManager(this, emotionPager, pagerIndexLayout, findViewById(R.id.chatPagerEmojiToolbarLL),getHandler());
		faceRenderer = new FaceRenderer(this,
				EmotionManager.getEmotionTexts(), EmotionManager.getEmotionIcons(),
				R.drawable.face);
	}

	@Override
	protected void initDatas() {
		// Reads the extras. The title bar's info button is set in every case except a subscribe
		// chat whose peer id equals the logged-in user id.
		if (getIntent().hasExtra("userto")) {
			activeUid = getIntent().getStringExtra("userto");
		}
		if (getIntent().hasExtra("isSubscribe")) {
			isSubscribe = getIntent().getBooleanExtra("isSubscribe",false);
		}
		if (isSubscribe && activeUid.equals(ZQXmppSDK.getInstance().getUserId())) {

		}else {
			setTitleBarRightImageBtnSrc(R.drawable.chatting_user_info_selector);
		}
		// The executor must exist before the first waitForBackgroundService call just below.
		executor = YiThreadFactory.getExecutorService();
		waitForBackgroundService();
		// Subscribe chats are text and photo only. The send button stays visible even when the box
		// is empty, because inputWatcher skips the swap back to voice when isSubscribe is set.
		if (isSubscribe) {
			vcardLayout.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			pressVoiceButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			voiceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Polling loop. Each check runs on the executor. A null service posts MSG_LOAD_DATA after 500
	 * ms, which calls this method again with no retry limit. A ready service posts MSG_DATA_READY,
	 * so onServiceReady runs on the handler thread.
	 */
	protected void waitForBackgroundService() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (ZQXmppSDK.getInstance().getBackgroundService() == null) {
					// 后台服务尚未就绪，稍后重试
					getHandler().sendEmptyMessageDelayed(MSG_LOAD_DATA, 500);
				} else {
					getHandler().sendEmptyMessage(MSG_DATA_READY);
				}
			}
		});
	}

	/**
	 * Empty hook, called once the background service exists. Subclasses override it to load their
	 * data.
	 */
	protected void onServiceReady() {

	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	protected void installListeners() {
		msgEditText.addTextChangedListener(inputWatcher);

		msgEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text box closes the emoji or tools footer. Returning false lets the
				// EditText still take focus and bring up the keyboard.
				hideFooterPanel();
				return false;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is captured and the box is cleared on the UI thread before the
				// background send. In general chats the text goes to sendTextMessage unchanged;
				// only the subscribe path skips empty text.
				final String msgContent = msgEditText.getText().toString();
				msgEditText.setText("");
				// The send runs on the background service. On the subscribe path the SDK must be
				// authed. Then the count decides: 1023 shows subscribe_no_celection, below 5 sends
				// (a count of 4 sends), and anything else, 5 for example, shows
				// subscribe_more_five. Toasts are posted to the handler because this runnable is
				// off the UI thread.
				ZQXmppSDK.getInstance().getBackgroundService()
						.executes(new Runnable() {
							@Override
							public void run() {
                                if (isSubscribe) {
                                    try {
                                        if (!(ZQXmppSDK.getInstance().isAuthed())) {
                                            showMsgDialog(getResources().getString(R.string.have_connected));
                                        }else {
                                            int count = ZQXmppSDK.getInstance().getSubscribeMessageCount();
                                            if (count == 1023){
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToast(R.string.subscribe_no_celection);
                                                    }
                                                });

                                            }else if (count < 5){
                                                if(!TextUtils.isEmpty(msgContent))
                                                ZQXmppSDK.getInstance().sendSubscribeMessage(msgContent);
                                            }else{
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToast(R.string.subscribe_more_five);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    ZQXmppLog.getInstance().i("send message general 1");
                                    sendTextMessage(msgContent);
                                    ZQXmppLog.getInstance().i("send message general 1_1");
                                }
							}
						});

				// This runs immediately, not after the background send, so it jumps to the last
				// row the adapter holds right now.
				if (msgAdapter != null && msgAdapter.getCount() > 0) {
					ListView vi = msgListView.getRefreshableView();
					vi.setSelection(msgAdapter.getCount() - 1);// 发送完消息数据列表跳到末行
				}
			}
		});

		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onVoiceChooseBtnClick(v);
			}
		});


		// Hold-to-talk handling. On the very first touch ever, the recorder is only started and
		// stopped once and the GuideConfig flag is cleared, so that touch records nothing. After
		// that, each touch stops playback, hides the keyboard and footer, then handles down, move
		// and up.
		pressVoiceButton.setOnTouchListener(new View.OnTouchListener() {
			//手指按住的所在View的Rect，用于检测手指移动后是否超出当前View的范围。
			private Rect touchRect;
			private float touchX;
			private float touchY;
			// Cap on a press. The ACTION_MOVE branch finishes and sends the recording once
			// pressDuration reaches this value.
			private int longPressMillis = 5000; //按住超过这个时长则自动结束录音并发送。
			long downTime = 0L;
			long eventTime = 0L;
			long pressDuration=0L;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				GuideConfig config = GuideConfig.getInstance(BaseChatActivity.this);
				if (config.isFirstRecord()){
					try{
						audioRecorder.startRecord();
						audioRecorder.stopRecord();
						config.setFirstRecord(false);
						YiPrefsKeeper.write(BaseChatActivity.this, config);
					}catch (Exception e){
						e.printStackTrace();
					}

				}else{
					ZQXmppLog.getInstance().i("distance onTouch");
					// Stops any clip that is playing and refreshes the list, so the item's playing
					// state redraws.
					if (AudioPlayState.isPlaying){
						if (msgAdapter != null){
							msgAdapter.notifyDataSetChanged();
						}
						if (voicePlayer != null){
							voicePlayer.stop();
						}

					}
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					hideFooterPanel();
					// The rect comes from getLocalVisibleRect, which uses view-local coordinates,
					// so event.getX and getY can be tested against it directly. The dialog is
					// created once and reused for later presses.
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						if (pressVoiceButton.getVisibility() == View.VISIBLE){
							downTime = System.currentTimeMillis();
							eventTime = System.currentTimeMillis();
							pressDuration = 0L;

							ZQXmppLog.getInstance().i("distance ACTION_DOWN:" + pressDuration);
							pressVoiceButton.setText(R.string.str_chat_release_voice);
							pressVoiceButton.setBackgroundResource(R.drawable.chat_voice_release);
							touchRect = new Rect();

							pressVoiceButton.getLocalVisibleRect(touchRect);  //在触屏事件中，获取当前按住的View的范围Rect。
							touchX=event.getX();
							touchY=event.getY();
							if (voiceRecordDialog==null) {
								voiceRecordDialog = new VoiceRecordDialog(BaseChatActivity.this,R.style.custom_dialog_transparent, audioRecorder);
								voiceRecordDialog.setVoiceRecordListener(BaseChatActivity.this);
							}
							voiceRecordDialog.show();
						}
					}else if (event.getAction() == MotionEvent.ACTION_UP){
						ZQXmppLog.getInstance().i("distance ACTION_UP:" + pressDuration);
						// pressDuration is reset on ACTION_DOWN and updated by ACTION_MOVE inside the rect. Once a
						// press has been auto-finished at 5000 ms, touchRect is null and this
						// branch does nothing.
						if (pressVoiceButton.getVisibility() == View.VISIBLE &&
								pressDuration < longPressMillis){
							pressVoiceButton.setText(R.string.str_chat_press_voice);
							pressVoiceButton.setBackgroundResource(R.drawable.chat_voice_press);
							if (voiceRecordDialog != null && voiceRecordDialog.isShowing()){
								voiceRecordDialog.finishRecord();
							}
							// Sends only if the last known finger position is inside the rect and
							// the dialog was not canceled. MSG_SEND_VOICE is delayed 300 ms.
							// Clearing touchRect ends the press.
							if (touchRect != null && touchRect.contains((int)touchX,(int)touchY)){ //判断手指抬起的时候是否还在控件的范围内。
								if (!voiceRecordDialog.isCanceled()){
									getHandler().sendEmptyMessageDelayed(MSG_SEND_VOICE, 300);
								}
							}
							touchRect = null;
						}

					}else if (event.getAction() == MotionEvent.ACTION_MOVE){
						// pressDuration is only updated by move events inside the rect. For
						// example, a move 5200 ms after down gives 5200, which is at least 5000,
						// so the recording is finished and sent here. A finger held still for 6000
						// ms with no move events keeps 0, and ACTION_UP finishes it normally.
						touchX=event.getX();
						touchY=event.getY();
						if (touchRect != null){

							if (touchRect.contains((int)touchX,(int)touchY)){
								if (voiceRecordDialog != null){
									voiceRecordDialog.showRecording();
									eventTime = System.currentTimeMillis();
									pressDuration = eventTime - downTime;
									ZQXmppLog.getInstance().i("distance ACTION_MOVE:" + pressDuration);
									if (pressDuration >= longPressMillis &&
											pressVoiceButton.getVisibility() == View.VISIBLE){
										pressVoiceButton.setText(R.string.str_chat_press_voice);
										pressVoiceButton.setBackgroundResource(R.drawable.chat_voice_press);
										if (voiceRecordDialog != null && voiceRecordDialog.isShowing()){
											voiceRecordDialog.finishRecord();
										}
										if (touchRect != null && touchRect.contains((int) touchX,(int)touchY)){
											if (!voiceRecordDialog.isCanceled()){
												getHandler().sendEmptyMessageDelayed(MSG_SEND_VOICE, 300);
											}
										}
										touchRect = null;
									}
								}

							}else{
								//说明手指在移动时移动到了控件范围以外，取消录音。
								if (voiceRecordDialog != null){
									voiceRecordDialog.showCancelHint();
								}
							}
						}
					}
				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}




		});
	}

	/**
	 * 对返回键的处理，如果正显示emoji表情 则隐藏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press closes an open emoji or tools footer and is consumed. Otherwise
		// Back goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if (hideFooterPanel()) {
				updateEmojiButton(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false when no footer is visible, so callers such as onKeyDown know nothing was
	 * closed. showToolsPanel(false) hides the footer and resets isToolsShown, and the emoji pages
	 * are hidden as well.
	 */
	protected boolean hideFooterPanel() {
		boolean isFooterShow = (footerLayout.getVisibility() == View.VISIBLE);

		if (!isFooterShow) {
			return false;
		}

		showToolsPanel(false);
		if (emotionManager.isEmotionShown()) {
			emotionManager.hideEmotion();
			footerLayout.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * 发送普通的文本消息
	 * 
	 * @param msgContent
	 *            消息内容
	 */
	public void sendTextMessage(String msgContent) {
		// Wraps the text as a ZQMessage body and sends it with the fixed 5000 delay. If that
		// fails, the text is put back on the UI thread, but only when the box is still empty, so
		// any new typing is kept.
		try {
			ZQXmppLog.getInstance().i("send message general 3");
			ZQMessage msg = new ZQMessage();
			msg.setBody(msgContent);
			sendRawMessage(msg.toString());
		} catch (Exception e) {
			e.printStackTrace();
			final String unsentText = msgContent;
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (msgEditText.getText().length() == 0) {
						msgEditText.setText(unsentText);
					}
				}
			});
		}
	}

	TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ZQXmppLog.getInstance().i("input text change:"+s.toString());
			// An empty box swaps the send button back to the voice button, but only in general
			// chats.
			if (s.length() == 0) {
				if (!isSubscribe) {
					sendButton.setVisibility(View.GONE);
					voiceButton.setVisibility(View.VISIBLE);
				}
			} else {
				voiceButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			}

			if (!textRestoring) {
				try {
					// If the change inserted two or more characters and the inserted run, measured
					// from the cursor saved before the change, contains emoji, the box reverts to
					// previousText with the cursor at the end. For example, with "hi" and the
					// cursor at 2, a two-character paste checks subSequence(2, 4).
					// Single-character inputs (count 1) are never checked. setText runs this
					// watcher again, and the textRestoring flag makes that nested pass only reset
					// the flag.
					if (count >= 2
							&& BanEmojiEditText.containsEmoji(s
									.subSequence(textCursorPos,
											textCursorPos + count).toString())) {
						textRestoring = true;
						msgEditText.setText(previousText);
						Editable text = msgEditText.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				textRestoring = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			ZQXmppLog.getInstance().i("input text before:" + s.toString());
			if (!textRestoring) {
				// The snapshot is skipped during a revert, so the pre-emoji text survives the
				// nested watcher calls.
				textCursorPos = msgEditText.getSelectionEnd();
				// 记录输入前的文本，检测到输入表情时恢复为该文本
				previousText = s.toString();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			ZQXmppLog.getInstance().i("input text after:" + s.toString());
		}
	};

	/**
	 * MediaPlayer is used only to read the clip's length. That length goes into the message as
	 * audio_duration, and the send delay is the length plus 5000 ms. For example, a 3200 ms clip
	 * gives a delay of 8200. Any failure is printed and the message is not sent.
	 */
	private void sendVoiceMessage() {
		ZQXmppSDK.getInstance().getBackgroundService()
				.execute(new Runnable() {
					@Override
					public void run() {
						MediaPlayer player = null;
						try {
							String url = audioRecorder.getAudioUrl();
							player = new MediaPlayer();
							// MediaPlayer reads the local file, while the message body carries
							// getAudioUrl. The finally block releases the player on both success
							// and failure.
							player.setDataSource(audioRecorder.getFilePath());
							player.prepare();
							ZQMessage msg = new ZQMessage();
							msg.setType(ZQMessage.MsgType.AUDIO);
							msg.setBody(url);
							msg.addParam("audio_duration",
									String.valueOf(player.getDuration()));
							ZQXmppLog.getInstance().i("player.getDuration():" + player.getDuration());
							sendMessageWithDelay(msg.toString(), player.getDuration()+ 5000);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (player != null) {
								player.release();
							}
						}
					}
				});
	}

	/**
	 * 发送原始的消息
	 */
	protected void sendRawMessage(String rawMessageBody) {
		// Every text and raw message uses the fixed 5000 delay. Voice uses its own clip-based
		// delay instead.
		ZQXmppLog.getInstance().i("send message general 4");
		sendMessageWithDelay(rawMessageBody, 5000);
	}

	/**
	 * Shared exit point for text and voice messages: the body goes to the SDK addressed to
	 * activeUid with the given delay.
	 */
	protected void sendMessageWithDelay(String msgBody, long delay) {
		ZQXmppLog.getInstance().i("send message general 5");
		ZQXmppSDK.getInstance().sendMessage(msgBody, activeUid, delay);
	}

	/**
	 * emotion表情显示按钮点击处理方法 *
	 */
	public void onEmoBtnClick(View v) {
		// Toggles the emoji footer. Opening it hides the tools panel, shows the pager and its
		// index row, hides the keyboard, leaves voice mode and switches the button to the keyboard
		// icon. Resetting isToolsShown makes the next tools click open the footer instead of
		// closing it.
		try {
			if (emotionManager.isEmotionShown()) {
				// 关闭表情
				emotionManager.hideEmotion();
				footerLayout.setVisibility(View.GONE);
				updateEmojiButton(false);
			} else {
				toolsLayout.setVisibility(View.GONE);
				footerLayout.setVisibility(View.VISIBLE);
				emotionPager.setVisibility(View.VISIBLE);
				pagerIndexLayout.setVisibility(View.VISIBLE);
				// 显示表情
				emotionManager.showEmotion();
				isToolsShown = false;

				// 隐藏软键盘
				inputMethodManager.hideSoftInputFromWindow(
						footerLayout.getWindowToken(), 0);

				// A visible press button means isVoiceMode is true, so this flip returns to text
				// input without closing the footer just opened.
				if (pressVoiceButton.getVisibility() == View.VISIBLE) {
					toggleVoiceMode(false);
				}

				updateEmojiButton(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True shows the keyboard icon, meaning a tap goes back to typing. False shows the emoji icon.
	 */
	private void updateEmojiButton(boolean showKeyboard) {
		if (showKeyboard){
			emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_keyboard_selector));
		}else {
			emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_emoji_btn));
		}
	}

	/**
	 * 显示多功能工具栏按钮点击处理方法 *
	 */
	public void onTypeSelectBtnClick(View v) {
		showToolsPanel(true);
	}

	/**
	 * Always hides the pager and shows the tools row inside the footer. The footer opens only when
	 * toggle is true and the tools panel was closed. Any other case closes it: toggle true while
	 * open closes, and toggle false, as hideFooterPanel uses it, always closes.
	 */
	public void showToolsPanel(boolean toggle) {
		emotionPager.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		if (!isToolsShown && toggle) {

			if (emotionManager != null && emotionManager.isEmotionShown()) {
				// 关闭表情
				emotionManager.hideEmotion();
			}
			updateEmojiButton(false);

			inputMethodManager.hideSoftInputFromWindow(
					footerLayout.getWindowToken(), 0);

			footerLayout.setVisibility(View.VISIBLE);

			isToolsShown = true;
			if (pressVoiceButton.getVisibility() == View.VISIBLE) {
				toggleVoiceMode(false);
			}
		} else {
			footerLayout.setVisibility(View.GONE);
			isToolsShown = false;
		}
	}

	/**
	 * 语音按钮点击处理方法 *
	 */
	public void onVoiceChooseBtnClick(View v) {
		toggleVoiceMode(true);
	}

	/**
	 * Flips isVoiceMode on every call. When isChangeFooter is true, any open footer is closed
	 * first. Entering voice mode resets the emoji icon and swaps the text box for the press
	 * button.
	 */
	private void toggleVoiceMode(boolean isChangeFooter) {
		// 隐藏软键盘
		inputMethodManager.hideSoftInputFromWindow(
				msgEditText.getWindowToken(), 0);

		if (isChangeFooter) {
			hideFooterPanel();
		}

		if (!isVoiceMode) {
			updateEmojiButton(false);
			isVoiceMode = true;
			voiceButton
					.setBackgroundResource(R.drawable.chatting_keyboard_selector);
			msgEditText.setVisibility(View.GONE);
			pressVoiceButton.setVisibility(View.VISIBLE);
		} else {
			isVoiceMode = false;
			voiceButton
					.setBackgroundResource(R.drawable.chatting_voice_btn_bg);
			msgEditText.setVisibility(View.VISIBLE);
			pressVoiceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty implementation of the recorder dialog listener; sending is driven from the touch
	 * listener instead.
	 */
	@Override
	public void onVoiceResult(String result) {
	}

	// 选择相册或拍照之后回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picked images are resolved to a file path, measured and sent with isSubscribe. For a
		// camera result the path comes from the saved photoUri: a canceled capture deletes that
		// cache file, and RESULT_OK sends it. Failures show the mail_df_unsucceed toast.
		switch (requestCode) {
		case REQUEST_PICK_PHOTO:
			if (data != null) {
				try {
					Uri original = data.getData();
					String path = PhotoUtils.getFilePath(this, original);
					int[] widthHeight = YiImageUtil
							.getImageWidhtHeightFromFilePath(path);
					ZQXmppSDK.getInstance().sendFile(activeUid,
							path, widthHeight[0], widthHeight[1],isSubscribe);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.mail_df_unsucceed);
				}
			}
			break;
		case REQUEST_TAKE_PHOTO:
			String path = PhotoUtils.getFilePath(this,
					photoUri);
			if (resultCode != RESULT_OK) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			} else {
				try {
					int[] widthHeight = YiImageUtil
							.getImageWidhtHeightFromFilePath(path);
					ZQXmppSDK.getInstance().sendFile(activeUid,
							path, widthHeight[0], widthHeight[1],isSubscribe);

				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.mail_df_unsucceed);
				}
			}
			break;
		case REQUEST_CLOSE_ON_RESULT:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}

	/**
	 * 选择图片按钮点击处理方法 *
	 */
	public void onChoicePhotoBtnClick(View v) {
		// Applies the same auth check and count thresholds as the subscribe send path: 1023 is
		// refused, below 5 is allowed, and anything else is over the limit. Here it runs on the UI
		// thread, so the toasts are shown directly.
		if (isSubscribe) {
			try {
				if (!(ZQXmppSDK.getInstance().isAuthed())) {
					showMsgDialog(getResources().getString(R.string.have_connected));
				}else {
					int count = ZQXmppSDK.getInstance().getSubscribeMessageCount();
					if (count == 1023){
						showToast(R.string.subscribe_no_celection);
					}else if (count < 5){
						PhotoUtils.pickImage(this, REQUEST_PICK_PHOTO);
					}else{
						showToast(R.string.subscribe_more_five);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			PhotoUtils.pickImage(this, REQUEST_PICK_PHOTO);
		}
	}

	/**
	 * 拍照按钮点击处理方法 *
	 */
	public void onTakePhotoBtnClick(View v) {
		if (isSubscribe) {
			if (!(ZQXmppSDK.getInstance().isAuthed())) {
				showMsgDialog(getResources().getString(R.string.have_connected));
			}else {
				int count = ZQXmppSDK.getInstance().getSubscribeMessageCount();
				if (count == 1023){
					showToast(R.string.subscribe_no_celection);
				}else if (count < 5){
					// A fresh cache URI is created for each capture and stored before the camera
					// starts, so onActivityResult reads the matching file.
					photoUri = PhotoUtils.createCacheImageUri();
					PhotoUtils.captureImage(this, photoUri,
							REQUEST_TAKE_PHOTO);
				}else{
					showToast(R.string.subscribe_more_five);
				}
			}
		}else {
			photoUri = PhotoUtils.createCacheImageUri();
			PhotoUtils.captureImage(this, photoUri,
					REQUEST_TAKE_PHOTO);
		}
	}

	/**
	 * 打开名片列表
	 */
	public void onVcardBtnClick(View v) {
		// Only the peer id is passed on; SelectVcardActivity takes it from the "toUser" extra.
		Intent intent = new Intent(this, SelectVcardActivity.class);
		intent.putExtra("toUser", activeUid);
		startActivity(intent);
	}

	public void onLocationBtnClick(View v) {
		// Passes location_type 2 and the peer id to the location screen.
		Intent intent = new Intent(this, BDLocationActivity.class);
		intent.putExtra("location_type", 2);
		intent.putExtra("toUser", activeUid);
		startActivity(intent);
	}

	/**
	 * Uses the same 500 ms retry as waitForBackgroundService, via MSG_REFRESH_UNREAD, until the
	 * service exists. It then clears subscribe or regular unread counts for activeUid and updates
	 * the badge, all on the executor thread.
	 */
	protected void clearUnreadMessages() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (ZQXmppSDK.getInstance().getBackgroundService() == null) {
					// 后台服务尚未就绪，稍后重试
					getHandler().sendEmptyMessageDelayed(MSG_REFRESH_UNREAD, 500);
				} else {
					if (isSubscribe) {
						ZQXmppSDK.getInstance().clearUnReadSubscribeMsgFor(activeUid);
					}else{
						ZQXmppSDK.getInstance().clearUnReadMsgFor(activeUid);
					}
					updateUnreadBadge();
				}
			}
		});
	}

	private void updateUnreadBadge() {
		// Adds the unread totals for types 0 to 3. Only when the sum is zero or below is the
		// notification cleared; otherwise it is left as it is.
		int total = ZQXmppSDK.getInstance().totalUnReadByType(2) + ZQXmppSDK.getInstance().totalUnReadByType(0)
				+ ZQXmppSDK.getInstance().totalUnReadByType(1)+ZQXmppSDK.getInstance().totalUnReadByType(3);
		ZQXmppLog.getInstance().i("OnUnReadMsgBroadcastReceiver total:" + total);
		if (total <= 0){
			ZQXmppLog.getInstance().i("total"+total);
			notificationHelper.clearNotification();
		}
	}

}
