/*
 * Describes one entry of a photo wall or album, built either from server JSON by fromJson and
 * listFromJson or from a friend's photo by FriendsBean.getPhotoWallList. paramsForPage builds the
 * signed paging request, choosing the logged-in uid or a tourist uid. LoadCallback declares two
 * outcomes for a load: an empty result or a parsed list.
 */
package cn.garrora.zq.entity;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.util.RequestSigner;

/**
 * 墙列表每一项可能涉及的数据
 */
public class PhotoWallItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/*墙界面加载的各种情况的回调*/
	public interface LoadCallback{
		void onEmpty();
		void onLoaded(List<PhotoWallItem> list);
	}
	
	/**
	 * fromJson stores the JSON id key here.
	 */
	private String title;
	
	/** 照片墙图片名称*/
	private String subtitle;
	
	/**
	 * Neither fromJson nor getPhotoWallList sets imageUrl, extra or timestamp, so they keep null
	 * or 0 unless assigned.
	 */
	private String imageUrl;
	
	/**
	 * Holds the uniquekey value from fromJson, or a friend's faceurl when built by
	 * FriendsBean.getPhotoWallList.
	 */
	private String linkUrl;
	
	private String extra;
	
	private long timestamp;
	
	private boolean selected = false;

	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * 相册 请求参数
	 * @param context
	 * @param subUid
	 * @param limit
	 * @param offset
	 * @return
	 */
	public static AjaxParams paramsForPage(Context context, String subUid,
			String limit, String offset) {
		AjaxParams params = new AjaxParams();
		// A logged-in user sends their own uid; otherwise the tourist uid from AppConfig takes its
		// place, so in both cases uid is put before signing.
		if(UserAccount.isLoggedIn(context)){
			params.put("uid", UserAccount.getCurrent(context).getUid());
		}else{
			params.put("uid",AppConfig.getInstance(context).getTouristUid());
		}
		
		params.put("subuid", subUid);
		params.put("limit", limit);
		params.put("offset", offset);
		params.put("pversion", DeviceInfo.loginType);
		// The signer runs with false only after all five parameters are in, and sign is appended
		// last.
		String sign = RequestSigner.sign(context, params, false);
		params.put("sign", sign);
		return params;
	} 
	
	/**
	 * 从JSONObject读取内容并生成PhotoWallItem
	 * @param jsonItem
	 * @return
	 * @throws JSONException
	 */
	public static PhotoWallItem fromJson(JSONObject jsonItem)throws JSONException {
		// Reads only id, title and uniquekey; the JSON title lands in subtitle and uniquekey in
		// linkUrl, and a missing key throws JSONException.
		PhotoWallItem item = new PhotoWallItem();

		item.setTitle(jsonItem.getString("id"));
		item.setSubtitle(jsonItem.getString("title"));
		item.setLinkUrl(jsonItem.getString("uniquekey"));
		return item;
	}
	
	/**
	 * 从JSONArray读取内容生成List<PhotoWallItem>
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	public static List<PhotoWallItem> listFromJson(JSONArray jsonArray)throws JSONException {
		List<PhotoWallItem> list = new ArrayList<PhotoWallItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(fromJson(jsonArray.getJSONObject(i)));
		}
		return list;
	}
}
