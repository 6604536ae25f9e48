package com.easemob.chatuidemo.domain;

/**
 * 代替环信 demo 的 InviteMessage：一条好友申请或入群申请及其处理状态，存在 InviteMessgeDao 中。
 * groupId 为 null 时是好友申请。
 */
public class InviteMessage {
	public enum InviteMesageStatus {
		/** 对方申请加我为好友 */
		BEINVITEED,
		/** 对方拒绝了我的申请 */
		BEREFUSED,
		/** 对方同意了我的申请 */
		BEAGREED,
		/** 对方申请加入我的群 */
		BEAPPLYED,
		/** 我同意了 */
		AGREED,
		/** 我拒绝了 */
		REFUSED
	}

	private int id;
	private String from;
	private String groupId;
	private String groupName;
	private String reason;
	private long time;
	private InviteMesageStatus status;
	private int isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
