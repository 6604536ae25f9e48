/*
 * Serializable row holder with a getter and setter per field, except serviceName, which can be set
 * but not read here. NewsFragment fills one from a chat conversation. serviceType gets the account
 * name, iconUrl the display name, linkUrl the avatar, sortOrder the unread count, updateTime the
 * last message time and description the last message text.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;

/**
 * 客服：description 为简介，iconUrl 为昵称，linkUrl 为头像，serviceType 为环信账号，sortOrder 为未读数，updateTime 为最后消息时间
 */
public class ServiceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String iconUrl;
	private String linkUrl;
	private String serviceType;
	private String serviceName;
	private int sortOrder;
	private long updateTime;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
