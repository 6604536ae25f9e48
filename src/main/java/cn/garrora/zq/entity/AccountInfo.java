/*
 * Holds a serializable account record of seven fields with plain accessors, plus alias setters
 * that write into those same fields under other names. The aliases share storage and add no
 * fields. Calling setPhoto after setPhone, or setTimeDiff after setTimestamp, replaces the earlier
 * value, so one instance cannot carry both meanings at once.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;

public class AccountInfo implements Serializable {
	
	private String uid;
	private String nickname;
	private String email;
	private String avatarUrl;
	private long timestamp;
	private String phone;
	private String sessionToken;
	
	
	public AccountInfo() {
	}
	
	/**
	 * Fills four of the seven fields; phone, avatarUrl and sessionToken stay null until their
	 * setters run.
	 */
	public AccountInfo(String uid, String nickname, String email,
			long timestamp) {
		this.uid = uid;
		this.nickname = nickname;
		this.email = email;
		this.timestamp = timestamp;
	}
	
	public String getSessionToken() {
		return sessionToken;
	}
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/** 评论id，与 sessionToken 同一字段 */
	public String getId() {
		return sessionToken;
	}
	public void setId(String id) {
		this.sessionToken = id;
	}
	/** 评论内容（密文），与 email 同一字段 */
	public void setContent(String content) {
		this.email = content;
	}
	/**
	 * Writes email as well, just like setContent, so whichever of the two is called last decides
	 * the stored value.
	 */
	public void setNote(String note) {
		this.email = note;
	}
	/** 评论人头像，与 phone 同一字段 */
	public void setPhoto(String photo) {
		this.phone = photo;
	}
	/** 被回复人昵称，与 avatarUrl 同一字段 */
	public void setSubNickname(String subNickname) {
		this.avatarUrl = subNickname;
	}
	/** 距评论时间的秒数，与 timestamp 同一字段 */
	public void setTimeDiff(long timeDiff) {
		this.timestamp = timeDiff;
	}
}
