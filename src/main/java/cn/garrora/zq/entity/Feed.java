/*
 * Parses one feed item from a server JSON object and builds the signed request parameters for
 * fetching a user's feed page. parseFeed and parseDidFeed differ only in which key supplies the
 * id, and both then run parse. parse copies the string fields, splits the picture list and decodes
 * the packed review string into AccountInfo comments. Count fields stay as strings and become ints
 * only when one of the *Value getters is called. Equality and hashing go by id alone.
 */
package cn.garrora.zq.entity;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.util.RequestSigner;

/**
 * 个人动态（getmydynamic.jsp 的 myDynamic 项，getcollectionlist.jsp 的 collectionlist 项）
 */
public class Feed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	/** 众圈号 */
	private String cardId;
	private String note;
	private String nickname;
	private String photo;
	private String content;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	private String cTime;
	private List<String> pictures = new ArrayList<String>();
	/** 最新的评论（最多3条） */
	private List<AccountInfo> comments = new ArrayList<AccountInfo>();
	/** 自己的动态为审核状态：0审核中，1通过，2未通过 */
	private String isCheck;
	private String isCollection;
	private String isPraise;
	private String isRadio;
	private String isRecommend;
	private String praiseNum;
	private String viewCount;
	private String commentCount;
	/** 内容超过100字时是否折叠显示 */
	private boolean visible = true;

	/**
	 * 自己的动态列表的请求参数
	 */
	public static AjaxParams buildDynamicParams(Context context, String uid,
			String limit, String offset) {
		AjaxParams params = new AjaxParams();
		// The requester is always the logged-in user from UserAccount. The uid argument goes in as
		// subuid instead.
		params.put("uid", UserAccount.getCurrent(context).getUid());
		params.put("subuid", uid);
		params.put("limit", limit);
		params.put("offset", offset);
		params.put("pversion", DeviceInfo.loginType);
		// sign receives the params built so far. Any parameter added after this line is not part
		// of what it is given.
		params.put("sign", RequestSigner.sign(context, params, true));
		return params;
	}

	/**
	 * 他人的动态列表的请求参数（未登录时用游客uid）
	 */
	public static AjaxParams paramsForGetMyDynamic(Context context, String subUid,
			String limit, String offset) {
		// Delegates entirely to PhotoWallItem.paramsForPage with the same arguments.
		return PhotoWallItem.paramsForPage(context, subUid, limit, offset);
	}

	/** 动态列表项，id 取 "id" */
	public static Feed parseFeed(JSONObject json) throws JSONException {
		return parse(json, json.getString("id"));
	}

	/** 收藏列表项，id 取 "did" */
	public static Feed parseDidFeed(JSONObject json) throws JSONException {
		return parse(json, json.getString("did"));
	}

	private static Feed parse(JSONObject json, String id) throws JSONException {
		Feed feed = new Feed();
		feed.id = id;
		// getString throws JSONException when a key is absent. Every key from uid through piclist
		// must be present, or the whole item fails to parse.
		feed.uid = json.getString("uid");
		feed.cardId = json.getString("zqcardid");
		feed.note = json.getString("note");
		feed.nickname = json.getString("nickname");
		feed.photo = json.getString("photo");
		feed.content = json.getString("content");
		feed.cTime = json.getString("ctime");
		feed.isCheck = json.getString("ischeck");
		feed.isCollection = json.getString("iscollection");
		feed.isPraise = json.getString("ispraise");
		feed.isRadio = json.getString("isradio");
		feed.isRecommend = json.getString("isrecommend");
		feed.praiseNum = json.getString("praisenum");
		feed.viewCount = json.getString("viewcount");
		feed.commentCount = json.getString("commentcount");
		// Comma-separated picture keys: "a.jpg,b.jpg" gives two entries, and an empty value leaves
		// the list empty.
		String piclist = json.getString("piclist");
		if (!TextUtils.isEmpty(piclist)) {
			for (String key : piclist.split(",")) {
				feed.pictures.add(key);
			}
		}
		// 最新评论 "内容,昵称,头像|内容,昵称,头像"
		String reviewinfo = json.optString("reviewinfo");
		if (!TextUtils.isEmpty(reviewinfo)) {
			for (String review : reviewinfo.split("\\|")) {
				// The limit of -1 keeps trailing empty fields. For example, "Hi,Ann," yields three
				// parts with an empty photo, while "Hi,Ann" yields two, so no photo is set.
				String[] parts = review.split(",", -1);
				// Pieces without a nickname, or with empty content such as ",Ann,x.jpg", are
				// skipped.
				if (parts.length < 2 || TextUtils.isEmpty(parts[0])) {
					continue;
				}
				AccountInfo comment = new AccountInfo();
				comment.setNote(parts[0]);
				comment.setNickname(parts[1]);
				if (parts.length > 2) {
					comment.setPhoto(parts[2]);
				}
				feed.comments.add(comment);
			}
		}
		return feed;
	}

	public int getPraiseNumValue() {
		// Integer.parseInt throws NumberFormatException if the stored text is null or not a plain
		// integer. That includes a value stored earlier through setPraiseNum.
		return Integer.parseInt(praiseNum);
	}

	public int getViewCountValue() {
		return Integer.parseInt(viewCount);
	}

	public int getCommentCountValue() {
		return Integer.parseInt(commentCount);
	}


	/** 同一条动态分页重复返回时只保留一次 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Feed && id != null && id.equals(((Feed) o).id);
	}

	@Override
	public int hashCode() {
		// Uses only id, which matches equals. A null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getCardId() {
		return cardId;
	}

	public String getNote() {
		return note;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public String getContent() {
		return content;
	}

	public String getCTime() {
		return cTime;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public List<AccountInfo> getComments() {
		return comments;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public String getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getIsRadio() {
		return isRadio;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
