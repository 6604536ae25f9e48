/*
 * Holds joined and blocked groups in memory only. A group appears only through onGroupJoined, and
 * applying, declining and blocking send nothing to any server. EMChatManager.logout empties both
 * sets through clear().
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 代替环信 SDK 的 EMGroupManager：本账号所在的群及屏蔽的群，存在内存中。
 * 群由应用的服务器建立；本账号加入（建群、申请获准、被拉入）时由代替网络的一方调用 onGroupJoined 送来，
 * 别人的入群申请调用 onApplicationReceived 送来。不在本地的群，操作只发给服务器，本地无须改动。
 */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private final Set<String> blockedGroups = new HashSet<String>();
	private EMGroupChangeListener listener;

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void setGroupChangeListener(EMGroupChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 群都在内存中，无须读入
	 */
	public void loadAllGroups() {
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	synchronized boolean acceptsMessagesOf(String groupId) {
		return groups.containsKey(groupId) && !blockedGroups.contains(groupId);
	}

	synchronized void clear() {
		groups.clear();
		blockedGroups.clear();
	}

	private void changed(String groupId) {
		if (listener != null) {
			listener.onGroupChanged(groupId);
		}
	}

	public void addUsersToGroup(String groupId, String[] usernames) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		EMGroup group = getGroup(groupId);
		if (group != null) {
			for (String username : usernames) {
				group.addMember(username);
			}
			changed(groupId);
		}
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		EMGroup group = getGroup(groupId);
		if (group != null) {
			group.removeMember(username);
			changed(groupId);
		}
	}

	/**
	 * 申请发给群主，群主不在本进程；获准后由 onGroupJoined 送来
	 */
	public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
		// Only checks login; the application goes nowhere.
		EMChatManager.getInstance().checkLoggedIn();
	}

	public void acceptApplication(String username, String groupId) throws EaseMobException {
		addUsersToGroup(groupId, new String[] { username });
	}

	public void declineApplication(String username, String groupId, String reason) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		synchronized (this) {
			groups.remove(groupId);
		}
		changed(groupId);
	}

	/**
	 * 解散群，只有群主可以
	 */
	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		EMGroup group = getGroup(groupId);
		if (group != null && !group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())) {
			throw new EaseMobException("only the owner can delete group " + groupId);
		}
		exitFromGroup(groupId);
	}

	/**
	 * 屏蔽后不再收这个群的消息
	 */
	public void blockGroupMessage(String groupId) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		synchronized (this) {
			blockedGroups.add(groupId);
		}
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		synchronized (this) {
			blockedGroups.remove(groupId);
		}
	}

	/**
	 * 代替网络：本账号加入了这个群（或群资料有变）
	 */
	public void onGroupJoined(EMGroup group) {
		synchronized (this) {
			groups.put(group.getGroupId(), group);
		}
		changed(group.getGroupId());
	}

	/**
	 * 代替网络：applicant 申请加入本账号的群
	 */
	public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {
		if (listener != null) {
			listener.onApplicationReceived(groupId, groupName, applicant, reason);
		}
	}
}
