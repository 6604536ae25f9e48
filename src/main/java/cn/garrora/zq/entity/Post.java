/*
 * Serializable bean for one item in a nearby feed list, which may also be an inserted activity or
 * ad. It only holds values through getters and setters. Unlike Feed, the counters are already ints
 * and the flags are booleans, so callers set them directly instead of parsing strings. Which
 * fields mean what depends on type, as noted on the fields.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近动态（getneardynamic.jsp 的 neardynamic 项，或插播的活动/广告）
 */
public class Post implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 动态id（did），活动为活动id */
	private String id;
	/** 发布者uid，活动为整条活动JSON */
	private String uid;
	private String zqCardId;
	/** 备注名，活动为发布者昵称 */
	private String note;
	/** 头像key */
	private String photo;
	private String nickname;
	/** 公益广播的标题 */
	private String title;
	private String content;
	/** 来源：好友 / 附近的人 */
	private String source;
	/**
	 * Starts null, unlike commentList, so getPicList returns null until setPicList is called.
	 */
	private List<String> picList;
	/** 最新的评论（最多3条） */
	private List<AccountInfo> commentList = new ArrayList<AccountInfo>();
	/** 0普通，1推荐，2公益，3活动/广告 */
	private int type;
	/** 活动类型：0活动，1广告 */
	private int activityType;
	/**
	 * The counts default to 0 when never set.
	 */
	private int praiseNum;
	private int viewCount;
	private int commentCount;
	/** 距离（米） */
	private int distance;
	/** 实名认证 */
	private boolean checked;
	/**
	 * Like the other booleans except visible, vip is false until its setter runs.
	 */
	private boolean vip;
	/** 签约 */
	private boolean signed;
	private boolean praised;
	private boolean collected;
	/** 内容超过100字时是否折叠显示 */
	private boolean visible = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public List<AccountInfo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<AccountInfo> commentList) {
		// Replaces the list reference outright. Passing null makes getCommentList return null.
		this.commentList = commentList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		// Stores the value with no range check, so values outside 0 to 3 are kept as given.
		this.type = type;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		// Only meaningful for type 3 according to the field notes, but nothing here enforces that.
		this.activityType = activityType;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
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

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		// Stores the value with no conversion or check, so a negative value is kept as given.
		this.distance = distance;
	}

	public boolean isChecked() {
		return checked;
	}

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

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
