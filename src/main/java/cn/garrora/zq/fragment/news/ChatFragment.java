/*
 * Customizes a chat screen for one-to-one and group conversations. It sets the title, restores and
 * saves a text draft for each peer, adds location, video and self-destructing image entries to the
 * input menu, and routes bubble taps, long presses and avatar taps to other screens. Activities
 * started for a result come back through onActivityResult, which turns each request code into a
 * sent message or a deletion. chatRowListener fills in avatars and nicknames and removes
 * acknowledged self-destructing images, and CallRowProvider gives call records their own row
 * types. A message listener is registered in onResume and removed in onStop; it refreshes the list
 * and decides whether to notify.
 */
package cn.garrora.zq.fragment.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.DraftBean;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.helper.GroupLoader;
import cn.garrora.zq.ui.mail.GroupDetailActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.map.LookMapActivity;
import cn.garrora.zq.ui.news.ContextMenuActivity;
import cn.garrora.zq.ui.news.ImageGridActivity;
import cn.garrora.zq.ui.news.LocationActivity;
import cn.garrora.zq.ui.news.SingleDisplayDynamicAtivity;
import cn.garrora.zq.ui.news.VideoCallActivity;
import cn.garrora.zq.ui.news.VoiceCallActivity;
import cn.garrora.util.BroadcastUtils;
import cn.garrora.util.OssStorage;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.domain.RobotUser;
import com.easemob.chatuidemo.widget.ChatRowVoiceCall;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.ui.EaseShowBigImageActivity;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面 fragment
 *
 */
public class ChatFragment extends EaseChatFragment {
	/**
	 * Request codes for activities started for a result. REQUEST_VIDEO, REQUEST_FILE and
	 * REQUEST_FIRE_ALT also serve as extend-menu item ids in onExtendMenuItemClick.
	 */
	private static final int REQUEST_VIDEO = 11;
	private static final int REQUEST_FILE = 12;
	private static final int REQUEST_RESERVED_A = 13;
	private static final int REQUEST_CONTEXT_MENU = 14;
	private static final int REQUEST_FIRE_IMAGE = 15;
	
	/**
	 * Each constant here has the same value as the one above it, so a switch case written with
	 * either name matches the same code. For example, a result started with REQUEST_VIDEO_ALT (11)
	 * is handled under case REQUEST_VIDEO.
	 */
	private static final int REQUEST_VIDEO_ALT = 11;
	private static final int REQUEST_FILE_ALT = 12;
	private static final int REQUEST_RESERVED_B = 13;
	private static final int REQUEST_CONTEXT_MENU_ALT = 14;
	private static final int REQUEST_FIRE_ALT = 15;
	
	private static final int REQUEST_PICK_PICTURE = 16;
	private static final int REQUEST_DELETE_MESSAGE = 17;
	
	/**
	 * Value 1 is the location request code, and in onActivityResult it is also the context-menu
	 * result code that copies a message's text.
	 */
	private static final int REQUEST_LOCATION = 1;
	
	private static final int CONTEXT_ACTION_DELETE = 2;
	
	private static final int MENU_ITEM_LOCATION = 3;
	private static final int MENU_ITEM_UNUSED_4 = 4;

	/**
	 * Becomes true in setUpView only when a one-to-one peer is found in the robot list, and is
	 * read when outgoing messages get their attributes.
	 */
	private boolean isRobot;
	
	/**
	 * Does its own setup first and calls super.setUpView last, so chatFragmentListener, the robot
	 * flag and the restored draft are in place before the superclass runs.
	 */
	@Override
	protected void setUpView() {
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		loadChatTitle();
		setChatFragmentListener(chatFragmentListener);
		
		// Throughout this class chatType 1 is handled as a one-to-one chat and 2 as a group chat.
		if(chatType == 1){
			//判断单聊会话是否为机器人
			Map<String, RobotUser> robotList = DemoHelper.getInstance().getRobotList();
			if(robotList != null && robotList.containsKey(toChatUsername)){
				isRobot = true;
			}
		}
		// The back button saves the draft before the activity finishes and clears the shared
		// voice-playing flag, so playback state does not carry over.
		titleBar.setLeftLayoutClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//保存草稿
				saveDraft();
				getActivity().finish();
				EaseChatRowVoicePlayClickListener.isPlaying = false;
			}});
		
		// When a nickname was passed, the service-team JSON array from AppConfig is scanned for an
		// entry whose thirduid equals the peer. The first match shows the service banner with that
		// nickname. Malformed JSON or an entry without thirduid is only logged, and the banner is
		// left as it was.
		try {
			String serviceName = fragmentArgs.getString("NICKNAME");
			if(!TextUtils.isEmpty(serviceName)){
				JSONArray jsonArray = new JSONArray(AppConfig.getInstance(getContext()).getServiceTeam());
				for(int i=0 ; i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject.getString("thirduid").equals(toChatUsername)){
						mServiceTeamTxt.setVisibility(View.VISIBLE);
						mServiceTeamTxt.setText(this.getString(R.string.ease_service_news,serviceName));
						break;
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The draft is looked up by toChatUsername, emoji markup is turned into spans, and the
		// cursor is placed at the raw draft length. For example, a stored draft of 5 characters
		// puts the cursor at 5.
		if(inputMenu.getEditText() != null ){
			DraftBean draftBean = FinalDb.create(getContext()).findById(toChatUsername, DraftBean.class);
			if(draftBean != null){
				Spannable dynamicStr = EaseSmileUtils.getSmiledText(getContext(), draftBean.getDraft());
				inputMenu.getEditText().setText(dynamicStr);
				inputMenu.getEditText().setSelection(draftBean.getDraft().length());
			}
		}
		
		super.setUpView();
	}
	@Override
	protected void onMessageListInit() {
		super.onMessageListInit();
		// The listener is attached after the superclass setup, so rows get avatar, nickname and
		// share-card callbacks from chatRowListener.
		messageList.setRowListenner(chatRowListener);
	}

	@Override
	protected void registerExtendMenuItem(){
		super.registerExtendMenuItem();
		
		// The item ids registered here (3, 11 and 15) are the values that onExtendMenuItemClick
		// switches on.
		inputMenu.registerExtendMenuItem(R.string.attach_location, R.drawable.ease_chat_location_selector, MENU_ITEM_LOCATION, extendMenuItemClickListener);
		inputMenu.registerExtendMenuItem(R.string.attach_video, R.drawable.em_chat_video_selector, REQUEST_VIDEO, extendMenuItemClickListener);
		//阅后即焚只能是单聊，且不是客服team
		if(chatType == 1 && !fragmentArgs.getBoolean("IS_SERVICE_TEAM")){
			inputMenu.registerExtendMenuItem(R.string.attach_fire, R.drawable.em_chat_fire_selector, REQUEST_FIRE_ALT, extendMenuItemClickListener);
		}
	}
	
	/**
	 * Callbacks the base fragment calls for message attributes, custom rows, the details button,
	 * avatar taps, bubble taps, long presses and extend-menu items.
	 */
	EaseChatFragmentListener chatFragmentListener = new EaseChatFragmentListener() {
		
		@Override
		public void onSetMessageAttributes(EMMessage message) {
			// Only robot conversations get the em_robot_message attribute; messages in any other
			// conversation are left unchanged.
			if(isRobot){
			    //设置消息扩展属性
				message.setAttribute("em_robot_message", isRobot);
			}
		}
		
		@Override
		public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
			return new CallRowProvider();
		}
		
		@Override
		public void onEnterToChatDetails() {
			// For a group, the details screen opens only if the group manager knows the group
			// locally; otherwise a toast is shown and nothing is started.
			if(chatType == 2){
				if(EMGroupManager.getInstance().getGroup(toChatUsername) == null){
					Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
				intent.putExtra("thirdGroupId", toChatUsername);
				startActivity(intent);
			} else if(chatType == 1){
				Intent intent = new Intent(getActivity(),PersonalDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("thirdUid", toChatUsername);
				// The reorder flag can bring an existing details activity to the front instead of
				// creating a new one, and the static needRefresh flag is raised before the start.
				PersonalDetailsActivity.needRefresh = true;
				startActivity(intent);
			}
			
		}
		
		@Override
		public void onAvatarClick(String username) {
		    EaseChatRowVoicePlayClickListener.isPlaying = false;
		    
		    // Voice playback is marked inactive first. In the conversation with peer 10000, avatar
		    // taps do nothing more; in any other conversation the tapped user's details open.
		    if(!toChatUsername.equals("10000")){
		      //头像点击事件 激活用户详情
		      Intent intent = new Intent(getActivity(), PersonalDetailsActivity.class);
		      intent.putExtra("thirdUid", username);
		      startActivity(intent);
		    }
		}

		@Override
		public boolean onMessageBubbleClick(final EMMessage message) {
			// Returns true only for a location bubble or for a shared post whose JSON parsed
			// completely; every other bubble returns false.
			boolean isHandled = false;
			
			if(message.getType().equals(EMMessage.Type.LOCATION)){
				LocationMessageBody body = (LocationMessageBody) message.getBody();
				Intent intent = new Intent(getContext(),LookMapActivity.class);
				intent.putExtra("LATITUDE",body.getLatitude());
				intent.putExtra("LONGTITUDE",body.getLongitude());
				intent.putExtra("ADDRESS", body.getAddress());
				startActivity(intent);
				
				isHandled = true;
			} else if(message.getType().equals(EMMessage.Type.TXT)){
				 //点击动态
				try {
					// A missing isDynamic attribute throws EaseMobException and is treated as not
					// a post. The title is taken only when an "object" key exists. A missing key
					// aborts with isHandled still false.
					if(message.getBooleanAttribute("isDynamic")){
						// The post is rebuilt from the JSON string in the content attribute. The
						// keys did, content, uid and piclist are required, and each piclist entry
						// becomes a picture path in the same order.
						JSONObject jsonObject = new JSONObject(message.getStringAttribute("content"));
						PostStats dynamicBean = new PostStats();
						dynamicBean.setDid(jsonObject.getString("did"));
						dynamicBean.setContent(jsonObject.getString("content"));
						if(jsonObject.has("object")){
							dynamicBean.setTitle(jsonObject.getString("title"));
						}
						dynamicBean.setUid(jsonObject.getString("uid"));
						JSONArray photoArr = jsonObject.getJSONArray("piclist");
						List<String> photoList = new ArrayList<String>();
						for(int i=0;i<photoArr.length();i++){
							photoList.add(photoArr.getString(i));
						}
						dynamicBean.setPictures(photoList);

						Intent intent = new Intent(getContext(),SingleDisplayDynamicAtivity.class);
						intent.putExtra("bean", dynamicBean);
						startActivity(intent);
						isHandled = true;
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isHandled;
		}


		@Override
		public void onMessageBubbleLongClick(EMMessage message) {
			//阅后即焚
			if(message.getType().equals(EMMessage.Type.IMAGE)){
				try {
					if(message.getBooleanAttribute("isFire")){
						//打开
						openBigImage(message);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
							REQUEST_CONTEXT_MENU);
				}
			} else {
			    startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
	                    REQUEST_CONTEXT_MENU);
			}
		}

		@Override
		public boolean onExtendMenuItemClick(int itemId, View view) {
			// Each item starts an activity whose result comes back through onActivityResult:
			// location under code 1, the video grid under code 11, and the fire item first shows
			// the photo-source sheet.
			switch (itemId) {
			case MENU_ITEM_LOCATION:
				startActivityForResult(new Intent(getActivity(), LocationActivity.class), REQUEST_LOCATION);
				break;
			case REQUEST_VIDEO:
				Intent intent = new Intent(getActivity(), ImageGridActivity.class);
				startActivityForResult(intent, REQUEST_VIDEO_ALT);
				break;
			case REQUEST_FILE:
				selectFile();
				break;
			case REQUEST_FIRE_ALT:
				showPhotoSourceSheet();
				break;
			default:
				break;
			}
			//不覆盖已有的点击事件
			return false;
		}

		@Override
		public void onMessageBubbleLongUpClick(EMMessage message) {
		    //阅后即焚
		    BroadcastUtils.sendBroadcast(getContext(), "BROAD_FIRE_UP", null);
		}
	};
	
	/**
	 * chat row listener, used to set avatar, nick and background
	 */
	EaseChatRow.OnEaseChatRowListenner chatRowListener = new EaseChatRow.OnEaseChatRowListenner() {
		
		
		// Outgoing messages take the avatar from the photo field of the current account's stored
		// JSON. Incoming messages resolve their sender through FriendsLoader, and the views are
		// filled in the callback.
		@Override
		public void onCallAvatarAndName(final EMMessage message, final TextView usernickView, final ImageView userAvatarView) {
			//设置头像
			if(message!=null) {
				if(message.direct == EMMessage.Direct.SEND){ //发送方的消息
					UserAccount userAccount = UserAccount.getCurrent(getContext());
					String json = userAccount.getJsonInfo();
					try {
						JSONObject jsonObj = new JSONObject(json);
						// If the photo key is missing, getString throws and the avatar view is
						// left untouched. If the photo is empty, the default head image is shown.
						String photo = jsonObj.getString("photo");
						if (userAvatarView != null && !TextUtils.isEmpty(photo)) {
							String url = OssStorage.getInstance(getContext()).getAvatarUrl(photo);
							ImageLoader.getInstance().displayImage(url, userAvatarView, DisplayOptionsFactory.create(R.drawable.defaul_head_male));
						} else {
							userAvatarView.setImageResource(R.drawable.defaul_head_male);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else { //接收方的消息
					YiLog.getInstance().i("message.getFrom():" + message.getFrom());
					// On failure the nickname is blanked and the default head is shown; on success
					// the nickname comes from displayName.
					FriendsLoader.getInstance().loadByThirdUid(getContext(), message.getFrom(),true, new FriendsLoader.FriendsCallback() {
						@Override
						public void onFailure(Throwable throwable, int i, String s) {
							usernickView.setText("");
							userAvatarView.setImageResource(R.drawable.ease_defaul_head_male);
						}
						@Override
						public void onCallLocalFriendBean(FriendsBean friendsBean) {
							usernickView.setText(friendsBean.displayName());
							// Sender 10000 always gets the fixed official image instead of its
							// stored face URL.
							if(message.getFrom().equals("10000")){
							    userAvatarView.setImageResource(R.drawable.news_official);
							} else {
							    String url = OssStorage.getInstance(getContext()).getAvatarUrl(friendsBean.getFaceurl());
	                            ImageLoader.getInstance().displayImage(url, userAvatarView, DisplayOptionsFactory.create(R.drawable.ease_defaul_head_male));
							}
						}
					});
				}
				
				//如果是对方已读的阅后即焚消息则删除
				if(message.isAcked && message.getType().equals(EMMessage.Type.IMAGE)){
					// Only images with isFire true are removed. If the attribute is missing, the
					// error is logged and the message stays in the conversation.
					try {
						if(message.getBooleanAttribute("isFire")){
							conversation.removeMessage(message.getMsgId());
							messageList.refresh();
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}

    // Fills the share card. The title is the username plus a localized suffix, the body is the
    // post text, and the first piclist entry, if there is one, becomes the thumbnail through its
    // gallery URL. The content attribute is parsed before isDynamic is checked, so a message with
    // no content attribute or with bad JSON leaves the views unchanged.
    @Override
    public void onZQShareMsg(EMMessage message, final ImageView thumbView, TextView titleView, final TextView contentView) {
        try {
            //分享的动态
            JSONObject jsonObject = new JSONObject(message.getStringAttribute("content"));
            if (message.getBooleanAttribute("isDynamic")) {
                titleView.setText(jsonObject.getString("username") + getString(R.string.news_share_dynamic));
                contentView.setText(jsonObject.getString("content"));
                JSONArray photoArr = jsonObject.getJSONArray("piclist");
                if (photoArr != null && photoArr.length() > 0) {
                    String url = OssStorage.getInstance(getContext()).getGalleryUrl(photoArr.getString(0));
                    ImageLoader.getInstance().displayImage(url, thumbView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }
  };
	
	/**
	 *  自定义chatrow类型
	 *
	 */
	private final class CallRowProvider implements EaseCustomChatRowProvider{
		@Override
		public int getCustomChatRowTypeCount() {
			// Four custom types: 1 for a sent voice call, 2 for a received voice call, 3 for a
			// sent video call and 4 for a received video call. getCustomChatRowType returns 0 for
			// anything else.
			return 4;
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
			// Voice is checked before video, so a message flagged as both is typed as voice. For
			// example, a received voice-call record yields 2 and a sent video-call record yields
			// 3.
			if(message.getType() == EMMessage.Type.TXT){
				if(message.getBooleanAttribute("is_voice_call", false)){
					return message.direct == EMMessage.Direct.RECEIVE ? 2 : 1;
				}else if(message.getBooleanAttribute("is_video_call", false)){
					return message.direct == EMMessage.Direct.RECEIVE ? 4 : 3;
				}
			}
			return 0;
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			// Both call kinds use ChatRowVoiceCall; any other message returns null.
			if(message.getType() == EMMessage.Type.TXT){
				if(message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)){
					return new ChatRowVoiceCall(getActivity(), message, position, adapter);
				}
			}
			return null;
		}
		
	}
	
	
	/**
	 * select file
	 */
	protected void selectFile() {
		// Below API 19, any openable file type is offered through GET_CONTENT. From API 19 on, the
		// picker is limited to images in external media. The result comes back under code 12,
		// which is handled as REQUEST_FILE.
		Intent intent = null;
		if (Build.VERSION.SDK_INT < 19) { 
		    intent = new Intent(Intent.ACTION_GET_CONTENT);
		    intent.setType("*/*");
		    intent.addCategory(Intent.CATEGORY_OPENABLE);

		} else {
		    intent = new Intent(Intent.ACTION_PICK,
		    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_FILE_ALT);
	}

	/**
	 * make a voice call
	 */
	protected void startVoiceCall() {
		// A call starts only while the chat manager reports a connection; isComingCall false marks
		// the call as outgoing. A toast duration of 0 is the short length.
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, 0).show();
		else {
			startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}

	/**
	 * make a video call
	 */
	protected void startVideoCall() {
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
		else {
			startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}
	
	/**
	 * 选择图片还是拍照
	 */
	private void showPhotoSourceSheet(){
		// Index 0 picks a stored picture under REQUEST_PICK_PICTURE, which is sent through
		// sendPicByUri with argument 1. Index 1 takes a photo under REQUEST_FIRE_IMAGE, which is
		// sent through sendImageMessageOfFire.
		ActionSheet.createBuilder(this.getContext(), getChildFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancel))
				.setOtherButtonTitles(getString(R.string.select_photo),
						getString(R.string.take_photo))
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(
							ActionSheet actionSheet, int index) {
						switch(index){
						case 0://选择图片
							selectPicFromLocal(REQUEST_PICK_PICTURE);
							break;
						case 1://拍照
							selectPicFromCamera(REQUEST_FIRE_IMAGE);
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet arg0, boolean arg1) {

					}
				}).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles the result first. Context-menu results are matched on resultCode
		// before any RESULT_OK check: 1 copies the text body to the clipboard and 2 deletes the
		// message. Every other case requires RESULT_OK and is routed by request code.
		super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == REQUEST_CONTEXT_MENU){
            switch(resultCode){
                case REQUEST_LOCATION://复制
                    clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
                    break;
                case CONTEXT_ACTION_DELETE://删除
                    conversation.removeMessage(contextMenuMessage.getMsgId());
                    messageList.refresh();
                    break;
                default:
                    break;
            }
        }
	    
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOCATION: // 地图
				// Missing coordinates default to 0. An empty or missing address shows a toast
				// instead of sending a location.
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					sendLocationMessage(latitude, longitude, locationAddress);
				} else {
					Toast.makeText(getActivity(), R.string.unable_to_get_loaction, 0).show();
				}
				break;
			case REQUEST_VIDEO:
				if (data != null) {
					int duration = data.getIntExtra("dur", 0);
					String videoPath = data.getStringExtra("path");
					// The thumbnail file is named thvideo plus the current time in milliseconds,
					// inside the image path. Thumbnail kind 3 is the micro size. Any failure, such
					// as a null thumbnail, is logged and no video is sent.
					File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
					try {
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
						FileOutputStream fos = new FileOutputStream(file);
						// The stream is closed even if compression throws, and the video is sent
						// only after the JPEG has been written.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} finally {
							fos.close();
						}
						sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}
				break;
			case REQUEST_FILE: // 选择文件
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						sendFileByUri(uri);
					}
				}
				break;
			case REQUEST_FIRE_IMAGE: //阅后即焚图片
				// The self-destructing image is sent only if the camera file exists.
				if (cameraFile != null && cameraFile.exists())
					sendImageMessageOfFire(cameraFile.getAbsolutePath());
				break;
			case REQUEST_PICK_PICTURE://选择图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage, 1);
					}
				}
				break;
			case REQUEST_DELETE_MESSAGE://删除阅后即焚消息
				// An OK return from the big-image viewer deletes contextMenuMessage, the same
				// field the context-menu delete uses.
				conversation.removeMessage(contextMenuMessage.getMsgId());
                messageList.refresh();
                break;
			default:
				break;
			}
		}
	}

    /**
     * Keeps at most one draft row per peer, keyed by toChatUsername. Non-empty text inserts a new
     * row, or updates the existing row and its time only if the text changed. Empty text deletes
     * any existing row. For example, leaving "hi" in the box saves it, and later leaving the box
     * empty deletes it.
     */
    public void saveDraft() {
		EditText editText = inputMenu.getEditText();
		if(editText != null){
			String editTextDraft = editText.getText().toString();
			FinalDb db = FinalDb.create(getContext());
			if(!TextUtils.isEmpty(editTextDraft)){
				DraftBean draftBean = db.findById(toChatUsername, DraftBean.class);
				if(draftBean == null){
					DraftBean bean = new DraftBean();
					bean.setThirdUid(toChatUsername);
					bean.setDraft(editTextDraft);
					bean.setTime(System.currentTimeMillis());
					db.save(bean);
				}else{
					if(!draftBean.getDraft().equals(editTextDraft)){
						draftBean.setDraft(editTextDraft);
						draftBean.setTime(System.currentTimeMillis());
						db.update(draftBean);
					}
				}
			}else{
				//删除草稿
				DraftBean draftBean = db.findById(toChatUsername, DraftBean.class);
				if(draftBean != null){
					db.deleteById(DraftBean.class, toChatUsername);
				}
			}
		}
	}
    
    @Override
    public void onResume() {
        // The listener is registered here and removed in onStop, so events reach this screen only
        // while it is started; it listens for new, offline, delivery and read events.
        super.onResume();
        // 注册消息相关的listener
        EMChatManager.getInstance().registerEventListener(messageEventListener, 
            new EMNotifierEvent.Event[]{
                EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, 
                EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // unregister this event listener when this activity enters the
        // background
        EMChatManager.getInstance().unregisterEventListener(messageEventListener);
    }

    /**
     * 消息监听器
     */
    EMEventListener messageEventListener = new EMEventListener() {
        
        @Override
        public void onEvent(EMNotifierEvent event) {
            switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
                {
                    // Group and chat-room messages are keyed by their target id and one-to-one
                    // messages by their sender, so username can be compared with toChatUsername.
                    EMMessage message = (EMMessage) event.getData();
                    //如果是群聊消息，获取到group id
                    String username = message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom ? message
                            .getTo() : message.getFrom();
                            
                    //判断接收信息后 是否提醒客户
                    boolean notifyEnabled = true;
                    // Notification is on by default. For group messages from a logged-in user, the
                    // group setting JSON can turn it off per group id; for example, {"g1":false}
                    // silences group g1. Bad JSON is logged and leaves notification on.
                    if (message.getChatType().equals(EMMessage.ChatType.GroupChat) && UserAccount.isLoggedIn(getContext())) {
                      String groupNews = UserAccount.getCurrent(getContext()).getGroupNewsSetting();
                      JSONObject obj;
                      try {
                        if(!TextUtils.isEmpty(groupNews)){
                          YiLog.getInstance().i("groupNews:" + groupNews);
                          obj = new JSONObject(groupNews);
                          YiLog.getInstance().i("message:" + message.getTo());
                          if(obj.has(message.getTo())){
                            notifyEnabled = obj.getBoolean(message.getTo());
                          }
                        }
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                    

                    // A message for the open conversation refreshes the list and selects the last
                    // row. Messages for other conversations only go to the notifier.
                    if (username.equals(toChatUsername)) {
                        messageList.refreshSelectLast();
                        if(notifyEnabled){
                          EaseUI.getInstance().getNotifier().viberateAndPlayTone(message);
                        }
                    } else {
                        //如果消息不是和当前聊天ID的消息
                        if(notifyEnabled){
                          // 其他消息统一调用此方法进行提醒
                          EaseUI.getInstance().getNotifier().onNewMsg(message);
                        }
                    }
                    break;
                }
                
            // Delivery receipts, read receipts and offline messages only redraw the list and never
            // notify.
            case EventDeliveryAck:  // 发送ACK 回执消息
                messageList.refresh();
                break;
            case EventReadAck: // 接到对方已经读取消息回执的事件
                //有消息已读
                messageList.refresh();
                break;
            case EventOfflineMessage:
                messageList.refresh();
                break;
                
            default:
                break;
            }
        }
    };
    
    /**
     * 阅后即焚查看大图
     */
    protected void openBigImage(EMMessage message) {
        // If the local file exists, it is passed as a uri. Otherwise the viewer gets the secret
        // and remote URL.
        ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
        Intent intent = new Intent(getContext(), EaseShowBigImageActivity.class);
        File bigImgFile = new File(imageBody.getLocalUrl());
        if (bigImgFile.exists()) {
            Uri uri = Uri.fromFile(bigImgFile);
            intent.putExtra("uri", uri);
        } else {
        	// RECEIVE without local path url
            intent.putExtra("secret", imageBody.getSecret());
            intent.putExtra("remotepath", imageBody.getRemoteUrl());
        }
        
        // A received one-to-one message that is not yet acknowledged gets one read receipt and is
        // marked acked; chatRowListener later removes acked images that have isFire. A failed
        // receipt is logged and the viewer still opens.
        if (message != null && message.direct == EMMessage.Direct.RECEIVE 
        		&& !message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat) {
            try {
                // 如果是单聊发送已读回执  单聊+已读回执（群聊无已读回执）
                EMChatManager.getInstance().ackMessageRead(message.getFrom(),
                        message.getMsgId());
                message.isAcked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The viewer is started for a result, so an OK return is handled under
        // REQUEST_DELETE_MESSAGE and deletes the message.
        startActivityForResult(intent , REQUEST_DELETE_MESSAGE);
    }
    
	/**
	 * load the chat title when no nickname was passed
	 *
	 */
	private void loadChatTitle(){
		// When no nickname was passed, a one-to-one chat loads the friend to set the title and
		// service banner, and any other chat loads the group to set the title. Failures leave the
		// title unchanged.
		String currentNickName = fragmentArgs.getString("NICKNAME");
		if (TextUtils.isEmpty(currentNickName)) {
			if (chatType == 1) {
				FriendsLoader.getInstance().loadByThirdUid(this.getContext(), toChatUsername, true, new FriendsLoader.FriendsCallback() {
					@Override
					public void onFailure(Throwable throwable, int i, String s) {

					}
					@Override
					public void onCallLocalFriendBean(FriendsBean friendsBean) {
						titleBar.setTitle(friendsBean.displayName());
						try {
							JSONArray jsonArray = new JSONArray(AppConfig.getInstance(getContext()).getServiceTeam());
							// Here a non-matching entry hides the banner, so it ends up hidden
							// unless a match breaks the loop. An empty array leaves the banner as
							// it was.
							for(int i=0 ; i<jsonArray.length();i++){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if(jsonObject.getString("thirduid").equals(toChatUsername)){
									mServiceTeamTxt.setVisibility(View.VISIBLE);
									mServiceTeamTxt.setText(getString(R.string.ease_service_news,friendsBean.displayName()));
									break;
								}else{
									mServiceTeamTxt.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				GroupLoader.getInstance().loadByHxGroupId(this.getContext(), toChatUsername,true, new GroupLoader.GroupCallback() {
					@Override
					public void onFailure(Throwable throwable, int i, String s) {
						
					}
					@Override
					public void onCallLocalGroupBean(GroupBean groupBean) {
						titleBar.setTitle(groupBean.displayName());
					}
					@Override
					public void onErrorGroup() {
						
					}
				});
			}
		}
	}
}
