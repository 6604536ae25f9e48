/*
 * Group with id, name, owner and a member list copied from the constructor argument.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替环信 SDK 的 EMGroup：一个群（id、群名、群主、成员）。
 */
public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String owner;
	private final List<String> members;

	public EMGroup(String groupId, String groupName, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.members = new ArrayList<String>(members);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	synchronized void addMember(String username) {
		if (!members.contains(username)) {
			members.add(username);
		}
	}

	synchronized void removeMember(String username) {
		members.remove(username);
	}
}
