package cn.garrora.zq.sdk.bean;

import cn.garrora.zq.sdk.util.ZQParamsExt;

import java.io.Serializable;
import java.util.List;

/**
 * 附近的服务者。AddHelpActivity 把列表作为 Serializable extra 传给 RecommServiceActivity。
 */
public class NearServerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	/** 已收藏 "1"，未收藏 "0" */
	private String iscollection;
	private String nickname;
	private String photoUrl;
	/** 标签名，逗号分隔 */
	private String tagNames;
	private double latitude;
	private double longitude;
	/** 服务地址（后台给的地名） */
	private String lbsAddress;

	public String getUid() {
		return uid;
	}

	public String getIscollection() {
		return iscollection;
	}

	public void setIscollection(String iscollection) {
		this.iscollection = iscollection;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getTagNames() {
		return tagNames;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLbsAddress() {
		return lbsAddress;
	}

	public void paramsToServerBean(ZQParamsExt params) {
		// Each call overwrites all eight fields, even when their keys are absent.
		uid = params.getParam("UID");
		iscollection = params.getParam("IS_COLLECTION");
		nickname = params.getParam("NICKNAME");
		photoUrl = params.getParam("PHOTO_URL");
		tagNames = params.getParam("TAG_NAMES");
		// Coordinates are parsed to double here, while VcardBean keeps its coordinates as text.
		latitude = NearHelpBean.toDouble(params.getParam("LATITUDE"));
		longitude = NearHelpBean.toDouble(params.getParam("LONGITUDE"));
		lbsAddress = params.getParam("LBS_ADDRESS");
	}

	/**
	 * Callback for a loaded provider list or a failure.
	 */
	public interface ZQNearServerListener {
		void onNearServer(List<NearServerBean> list);

		void onFailed();
	}
}
