/*
 * Serializable id and name pair. The no-argument constructor leaves userId at 0 and userName null
 * until the setters run.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;

/**
 * 标签：id 与名称
 */
public class UserRef implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String userName;

	public UserRef() {
	}

	public UserRef(int userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
