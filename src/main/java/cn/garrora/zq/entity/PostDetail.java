package cn.garrora.zq.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * “与我相关”的一条通知（系统账号10002推送）：评论人和被评论的动态
 */
public class PostDetail extends PostStats implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dynamicId;
	/** 动态发布者uid */
	private String uid;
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
	private String content;
	private List<String> imageList = new ArrayList<String>();
	/** 消息时间（毫秒） */
	private long time;
	private int praiseNum;
	private int viewNum;
	private int commentNum;
	private int fancy;
	private int radio;
	private boolean checked;

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDid(String dynamicId) {
		super.setDid(dynamicId);
		this.dynamicId = dynamicId;
	}

	public void setUid(String uid) {
		super.setUid(uid);
		this.uid = uid;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		super.setContent(content);
		this.content = content;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setPictures(List<String> imageList) {
		super.setPictures(imageList);
		this.imageList = imageList;
	}

	public long getDuration() {
		return time;
	}

	public void setCreateTime(long time) {
		this.time = time;
	}

	public void setMessageTime(long time) {
		this.time = time;
	}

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
		this.fancy = fancy;
	}

	public void setRadio(int radio) {
		super.setRadio(radio);
		this.radio = radio;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
