/*
 * Extends PostStats with commenter and poster details for one notification. Several setters share
 * names with PostStats setters and override them. As a result, setNote, setNickname, setCardId,
 * setAvatar and setTitle write this class's own fields and leave the inherited ones unchanged.
 * setChecked is the exception and writes both. The getters here read those own fields under other
 * names; for example, getPosterNickname returns what setNote stored.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * “与我相关”的一条通知（系统账号10002推送）：评论人和被评论的动态
 */
public class PostDetail extends PostStats implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 评论人昵称 */
	private String model;
	/** 评论人uid */
	private String brand;
	/** 评论人头像 */
	private String serial;
	/** 评论人备注名 */
	private String provider;
	/** 评论人众圈号 */
	private String category;
	/** 评论人的自动回复 */
	private String replyContent;
	/** 评论内容 */
	private String thumbnail;
	/** 动态发布者的备注名 */
	private String posterNote;
	private String posterNickname;
	private String posterCardId;
	/** 动态发布者头像 */
	private String coverImage;
	private String title;
	/** 消息时间（毫秒） */
	private long time;
	private int praiseNum;
	private int viewNum;
	private int commentNum;
	private int fancy;
	private boolean checked;

	/** 动态id、发布者uid、内容、图片和公益广播标记在 PostStats 里，单条动态页直接读它们 */
	public PostDetail() {
		// Starts with an empty picture list, so getImageList returns a list rather than null
		// unless setPictures is called again.
		setPictures(new ArrayList<String>());
	}

	public String getDynamicId() {
		// Gives the same value as the inherited getId, which only setDid fills.
		return getId();
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setVideoUrl(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPosterNickname() {
		// Returns posterNote, which both setSummary and setNote write.
		return posterNote;
	}

	public void setSummary(String posterNote) {
		this.posterNote = posterNote;
	}

	public void setNote(String posterNote) {
		this.posterNote = posterNote;
	}

	public String getPosterAlias() {
		return posterNickname;
	}

	public void setNickname(String posterNickname) {
		this.posterNickname = posterNickname;
	}

	public String getPosterName() {
		return posterCardId;
	}

	public void setCardId(String posterCardId) {
		this.posterCardId = posterCardId;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setAvatar(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getImageList() {
		return getImages();
	}

	public long getDuration() {
		// Returns time, written by setCreateTime or setMessageTime. The inherited getCreateTime
		// reads the PostStats timestamp instead, so it does not see values set here.
		return time;
	}

	public void setCreateTime(long time) {
		this.time = time;
	}

	public void setMessageTime(long time) {
		this.time = time;
	}

	/**
	 * praiseNum, viewNum and commentNum live only in this class and have no getters. The inherited
	 * getPraiseCount, getViewCount and getCommentCount read different fields.
	 */
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setFancy(int fancy) {
		// Overrides PostStats.setFancy but writes only this class's field. setLikeCount still
		// writes the inherited one.
		this.fancy = fancy;
	}

	public void setChecked(boolean checked) {
		// Also writes the inherited flag, so isChecked, which PostStats declares, reflects this
		// call.
		super.setChecked(checked);
		this.checked = checked;
	}
}
