package cn.garrora.zq.sdk.bean;

import cn.garrora.zq.sdk.util.ZQParamsExt;

import java.io.Serializable;
import java.util.List;

/**
 * 求助。EditHelpActivity 从 Serializable extra "bean" 读它。
 */
public class NearHelpBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String hid;
	private String uid;
	private String title;
	/** 开始、结束时间：毫秒数的文本 */
	private String beginTime;
	private String endTime;
	private String address;
	private double latitude;
	private double longitude;
	private String tname;
	/** 可见距离（米） */
	private int maxVisible;
	private String content;
	/** 已参加 "1"，未参加 "0" */
	private String isColection;
	private String nickname;
	private String photoUrl;
	private String age;

	public String getHid() {
		return hid;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndtTime() {
		return endTime;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTname() {
		return tname;
	}

	public int getMaxVisible() {
		return maxVisible;
	}

	public String getContent() {
		return content;
	}

	public String getIsColection() {
		return isColection;
	}

	public void setIsColection(String isColection) {
		this.isColection = isColection;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getAge() {
		return age;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void paramToHelpBean(ZQParamsExt params) {
		// Every field is overwritten; the old value is never kept as a fallback for a missing key.
		hid = params.getParam("HID");
		uid = params.getParam("UID");
		title = params.getParam("TITLE");
		beginTime = params.getParam("BEGIN_TIME");
		endTime = params.getParam("END_TIME");
		address = params.getParam("ADDRESS");
		latitude = toDouble(params.getParam("LATITUDE"));
		longitude = toDouble(params.getParam("LONGITUDE"));
		tname = params.getParam("TNAME");
		maxVisible = params.getIntParam("MAX_VISIBLE");
		content = params.getParam("CONTENT");
		isColection = params.getParam("IS_COLLECTION");
		nickname = params.getParam("NICKNAME");
		photoUrl = params.getParam("PHOTO_URL");
		age = params.getParam("AGE");
	}

	/** 缺的或不是数的坐标读作 0，同 ZQParamsExt 的数值 */
	static double toDouble(String text) {
		try {
			// trim tolerates spaces, so " 31.5 " gives 31.5. A null text throws
			// NullPointerException and "abc" throws NumberFormatException; both are
			// RuntimeExceptions, so both give 0.
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Callback for a loaded list of help requests or a failure.
	 */
	public interface ZQNearHelpListener {
		void onNearHelp(List<NearHelpBean> list);

		void onFailed();
	}
}
