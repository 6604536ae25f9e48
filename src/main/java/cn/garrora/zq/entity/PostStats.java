/*
 * Serializable bean for one post, with plain storage and no logic. Several fields have two
 * accessors under different names that read or write the same field. The pairs are
 * setZqCardId/setCardId, setNickname/setDisplayName, getPhoto/getImageUrl, setPhoto/setAvatar,
 * getTimestamp/getCreateTime, setRadio/setFansCount and setFancy/setLikeCount. PostDetail
 * overrides some of these setters, so which field a call reaches depends on the runtime type.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 单条动态：公益广播消息、聊天里分享的动态，以及 getdynamicbyid.jsp 的结果
 */
public class PostStats implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 动态id（did） */
	private String id;
	private String uid;
	private String zqCardId;
	/** 备注名 */
	private String remarkName;
	private String nickname;
	/** 头像key */
	private String photo;
	private String title;
	private String content;
	/**
	 * Null until setPictures is called; PostDetail's constructor sets it to an empty list.
	 */
	private List<String> images;
	/** 发布时间（毫秒） */
	private long timestamp;
	private int praiseCount;
	private int viewCount;
	private int commentCount;
	/** 推荐（isrecommend） */
	private int recommend;
	/** 公益广播（isradio） */
	private int welfare;
	/** isfancy */
	private int fancy;
	/** 实名认证 */
	private boolean checked;
	private boolean vip;
	/** 签约 */
	private boolean signed;
	private boolean collected;

	public String getId() {
		return id;
	}

	/**
	 * This is the only method that writes id.
	 */
	public void setDid(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getZqCardId() {
		return zqCardId;
	}

	public void setZqCardId(String zqCardId) {
		this.zqCardId = zqCardId;
	}

	public void setCardId(String zqCardId) {
		this.zqCardId = zqCardId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setNote(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setDisplayName(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public String getImageUrl() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setAvatar(String photo) {
		this.photo = photo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * Stores the given list reference, so passing null makes getImages return null.
	 */
	public void setPictures(List<String> images) {
		this.images = images;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getCreateTime() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getRecommend() {
		return recommend;
	}

	/**
	 * Writes recommend, the value getRecommend returns.
	 */
	public void setFollowCount(int recommend) {
		this.recommend = recommend;
	}

	public int getWelfare() {
		return welfare;
	}

	/**
	 * Both setRadio and setFansCount write welfare, which getWelfare reads.
	 */
	public void setRadio(int welfare) {
		this.welfare = welfare;
	}

	public void setFansCount(int welfare) {
		this.welfare = welfare;
	}

	/**
	 * fancy has two setters and no getter in this class.
	 */
	public void setFancy(int fancy) {
		this.fancy = fancy;
	}

	public void setLikeCount(int fancy) {
		this.fancy = fancy;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * PostDetail.setChecked calls this through super, so this flag stays current for both types.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
}
