package com.easemob.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.util.PathUtil;

import java.io.File;

/**
 * 代替环信 EaseUI 的 EaseChatFragment：一个会话的聊天界面（标题栏、客服提示、消息列表、输入框与扩展菜单）。
 * 参数：userId 会话对方或群 id，chatType 1 单聊 / 2 群聊，NICKNAME 标题。
 * 次序：initView（标题、输入框、registerExtendMenuItem）→ setUpView（会话、onMessageListInit、详情按钮）。
 * 标题栏左边的返回按钮由子类在 setUpView 里设定。
 * 子类经 EaseChatFragmentListener 给消息加属性、自定义消息行、处理气泡与扩展菜单的点击；
 * 未处理的扩展菜单项（拍照、图片）与图片气泡由这里处理。
 */
public class EaseChatFragment extends Fragment {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	protected static final int ITEM_TAKE_PICTURE = 1;
	protected static final int ITEM_PICTURE = 2;
	protected static final int REQUEST_CODE_CAMERA = 2;
	protected static final int REQUEST_CODE_LOCAL = 3;

	protected Bundle fragmentArgs;
	protected int chatType;
	protected String toChatUsername;
	protected EaseTitleBar titleBar;
	protected TextView mServiceTeamTxt;
	protected EaseChatMessageList messageList;
	protected EaseChatInputMenu inputMenu;
	protected EMConversation conversation;
	protected ClipboardManager clipboard;
	protected File cameraFile;
	/** 最近一次长按的消息 */
	protected EMMessage contextMenuMessage;
	private EaseChatFragmentListener fragmentListener;

	public interface EaseChatFragmentListener {
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		/** 返回 true 表示已处理 */
		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		void onMessageBubbleLongUpClick(EMMessage message);

		/** 返回 true 表示已处理 */
		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener = new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
		@Override
		public void onClick(int itemId, View view) {
			if (fragmentListener != null && fragmentListener.onExtendMenuItemClick(itemId, view)) {
				return;
			}
			switch (itemId) {
			case ITEM_TAKE_PICTURE:
				selectPicFromCamera(REQUEST_CODE_CAMERA);
				break;
			case ITEM_PICTURE:
				selectPicFromLocal(REQUEST_CODE_LOCAL);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 所用的 support 库的 Fragment 没有 getContext
	 */
	public Context getContext() {
		return getActivity();
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		fragmentListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		titleBar = new EaseTitleBar(context);
		mServiceTeamTxt = new TextView(context);
		mServiceTeamTxt.setPadding(24, 12, 24, 12);
		mServiceTeamTxt.setVisibility(View.GONE);
		messageList = new EaseChatMessageList(context);
		inputMenu = new EaseChatInputMenu(context);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(mServiceTeamTxt);
		root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(inputMenu);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentArgs = getArguments();
		chatType = fragmentArgs.getInt("chatType", CHATTYPE_SINGLE);
		toChatUsername = fragmentArgs.getString("userId");
		initView();
		setUpView();
	}

	protected void initView() {
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		String nickname = fragmentArgs.getString("NICKNAME");
		titleBar.setTitle(TextUtils.isEmpty(nickname) ? toChatUsername : nickname);
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}
		});
		registerExtendMenuItem();
	}

	/**
	 * Only the camera and picture items are registered here, both without an icon (drawable 0).
	 * The EaseUI chat fragment also registers a location item, which this stub neither registers
	 * nor handles.
	 */
	protected void registerExtendMenuItem() {
		inputMenu.registerExtendMenuItem("拍照", 0, ITEM_TAKE_PICTURE, extendMenuItemClickListener);
		inputMenu.registerExtendMenuItem("图片", 0, ITEM_PICTURE, extendMenuItemClickListener);
	}

	protected void setUpView() {
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		onMessageListInit();
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragmentListener != null) {
					fragmentListener.onEnterToChatDetails();
				}
			}
		});
	}

	protected void onMessageListInit() {
		messageList.init(conversation, fragmentListener != null ? fragmentListener.onSetCustomChatRowProvider() : null);
		messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public void onBubbleClick(EMMessage message) {
				if (fragmentListener != null && fragmentListener.onMessageBubbleClick(message)) {
					return;
				}
				// 阅后即焚图片只在长按时看
				if (message.getType() == EMMessage.Type.IMAGE && !message.getBooleanAttribute("isFire", false)) {
					File file = new File(((ImageMessageBody) message.getBody()).getLocalUrl());
					startActivity(new Intent(getActivity(), EaseShowBigImageActivity.class).putExtra("uri", Uri.fromFile(file)));
				}
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				contextMenuMessage = message;
				if (fragmentListener != null) {
					fragmentListener.onMessageBubbleLongClick(message);
				}
			}

			@Override
			public void onBubbleLongUp(EMMessage message) {
				if (fragmentListener != null) {
					fragmentListener.onMessageBubbleLongUpClick(message);
				}
			}

			@Override
			public void onUserAvatarClick(String username) {
				if (fragmentListener != null) {
					fragmentListener.onAvatarClick(username);
				}
			}
		});
		messageList.refreshSelectLast();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (conversation != null) {
			messageList.refresh();
		}
	}

	/**
	 * 扩展菜单展开时只收起它，否则关闭界面
	 */
	public void onBackPressed() {
		if (inputMenu.onBackPressed()) {
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (cameraFile != null && cameraFile.exists()) {
				sendImageMessage(cameraFile.getAbsolutePath());
			}
		} else if (requestCode == REQUEST_CODE_LOCAL) {
			if (data != null && data.getData() != null) {
				sendPicByUri(data.getData(), 1);
			}
		}
	}

	protected void selectPicFromCamera(int requestCode) {
		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				EMChatManager.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cameraFile)), requestCode);
	}

	protected void selectPicFromLocal(int requestCode) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
	}

	protected void sendTextMessage(String content) {
		sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
	}

	protected void sendImageMessage(String imagePath) {
		sendMessage(EMMessage.createSendMessage(toChatUsername, new ImageMessageBody(new File(imagePath))));
	}

	/**
	 * 阅后即焚图片：带属性 isFire
	 */
	protected void sendImageMessageOfFire(String imagePath) {
		EMMessage message = EMMessage.createSendMessage(toChatUsername, new ImageMessageBody(new File(imagePath)));
		message.setAttribute("isFire", true);
		sendMessage(message);
	}

	/**
	 * type 为 1 时发普通图片，否则发阅后即焚图片
	 */
	protected void sendPicByUri(Uri selectedImage, int type) {
		String path = getPath(selectedImage);
		if (path == null || !new File(path).exists()) {
			return;
		}
		if (type == 1) {
			sendImageMessage(path);
		} else {
			sendImageMessageOfFire(path);
		}
	}

	protected void sendFileByUri(Uri uri) {
		String path = getPath(uri);
		if (path != null && new File(path).exists()) {
			sendMessage(EMMessage.createSendMessage(toChatUsername, new FileMessageBody(new File(path))));
		}
	}

	protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
		sendMessage(EMMessage.createSendMessage(toChatUsername, new LocationMessageBody(locationAddress, latitude, longitude)));
	}

	protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		sendMessage(EMMessage.createSendMessage(toChatUsername, new VideoMessageBody(new File(videoPath), thumbPath, videoLength)));
	}

	protected void sendMessage(EMMessage message) {
		if (fragmentListener != null) {
			fragmentListener.onSetMessageAttributes(message);
		}
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMChatManager.getInstance().sendMessage(message, null);
		messageList.refreshSelectLast();
	}

	/**
	 * file: 取路径；content: 从媒体库查文件路径
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
