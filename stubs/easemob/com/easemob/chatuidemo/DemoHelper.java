/*
 * init wires the in-memory chat stubs, the local database, paths and the UI helper together. After
 * that, registered contact and group callbacks become saved invitations and local broadcasts. init
 * must run before any callback fires, because saveInvitation needs the DAO and broadcast needs
 * appContext.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupChangeListener;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.DemoDBManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.easemob.chatuidemo.domain.RobotUser;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.model.EaseNotifier;
import com.easemob.util.PathUtil;

import java.util.Map;

/**
 * 代替环信 demo 的 DemoHelper：初始化聊天服务、登录状态与退出、提醒设置、在前台的界面，
 * 以及好友和群事件：申请存入 InviteMessgeDao 并计入未读，再发本地广播
 * action_contact_changed / action_group_changed（名单有变时带 IS_UPDATE_DATA）。
 */
public class DemoHelper {
	public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
	public static final String ACTION_GROUP_CHANGED = "action_group_changed";
	private static final DemoHelper instance = new DemoHelper();
	private Context appContext;
	private DemoModel demoModel;
	private InviteMessgeDao inviteMessgeDao;

	public static DemoHelper getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		appContext = context.getApplicationContext();
		demoModel = new DemoModel(appContext);
		EMChatManager.getInstance().init();
		DemoDBManager.getInstance().init(appContext);
		PathUtil.getInstance().init(appContext);
		EaseUI.getInstance().init(appContext);
		EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
			@Override
			public boolean isMsgSoundAllowed(EMMessage message) {
				return demoModel.getSettingMsgSound();
			}

			@Override
			public boolean isMsgVibrateAllowed(EMMessage message) {
				return demoModel.getSettingMsgVibrate();
			}
		});
		initDbDao();
	}

	public void initDbDao() {
		inviteMessgeDao = new InviteMessgeDao(appContext);
	}

	public DemoModel getModel() {
		return demoModel;
	}

	public EaseNotifier getNotifier() {
		return EaseUI.getInstance().getNotifier();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	public void setCurrentUserName(String username) {
		demoModel.setCurrentUserName(username);
	}

	public String getCurrentUserName() {
		return demoModel.getCurrentUserName();
	}

	/**
	 * 本替身没有机器人账号
	 */
	public Map<String, RobotUser> getRobotList() {
		return null;
	}

	public void pushActivity(Activity activity) {
		EaseUI.getInstance().pushActivity(activity);
	}

	public void popActivity(Activity activity) {
		EaseUI.getInstance().popActivity(activity);
	}

	/**
	 * 退出聊天服务并关闭本账号的库；回调在主线程
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// unbindDeviceToken is ignored and nothing can fail, so the callback only ever gets
		// onSuccess.
		EMChatManager.getInstance().logout();
		DemoDBManager.getInstance().closeDB();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	public void registerGroupAndContactListener() {
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				saveInvitation(username, null, null, reason, InviteMesageStatus.BEINVITEED);
				broadcast(ACTION_CONTACT_CHANGED, false);
			}

			@Override
			public void onContactAgreed(String username) {
				saveInvitation(username, null, null, null, InviteMesageStatus.BEAGREED);
				broadcast(ACTION_CONTACT_CHANGED, true);
			}

			@Override
			public void onContactRefused(String username) {
				saveInvitation(username, null, null, null, InviteMesageStatus.BEREFUSED);
				broadcast(ACTION_CONTACT_CHANGED, false);
			}

			@Override
			public void onContactAdded(String username) {
				broadcast(ACTION_CONTACT_CHANGED, true);
			}

			@Override
			public void onContactDeleted(String username) {
				broadcast(ACTION_CONTACT_CHANGED, true);
			}
		});
		EMGroupManager.getInstance().setGroupChangeListener(new EMGroupChangeListener() {
			@Override
			public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {
				saveInvitation(applicant, groupId, groupName, reason, InviteMesageStatus.BEAPPLYED);
				broadcast(ACTION_GROUP_CHANGED, false);
			}

			@Override
			public void onGroupChanged(String groupId) {
				broadcast(ACTION_GROUP_CHANGED, true);
			}
		});
	}

	private void saveInvitation(String from, String groupId, String groupName, String reason, InviteMesageStatus status) {
		InviteMessage message = new InviteMessage();
		message.setFrom(from);
		message.setGroupId(groupId);
		message.setGroupName(groupName);
		message.setReason(reason);
		message.setTime(System.currentTimeMillis());
		message.setStatus(status);
		inviteMessgeDao.saveMessage(message);
		// Each saved invitation raises the stored unread count by one, and nothing here lowers it.
		inviteMessgeDao.saveUnreadMessageCount(inviteMessgeDao.getUnreadMessagesCount() + 1);
		getNotifier().viberateAndPlayTone(null);
	}

	private void broadcast(String action, boolean listChanged) {
		Intent intent = new Intent(action);
		if (listChanged) {
			intent.putExtra("IS_UPDATE_DATA", true);
		}
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}
}
