/*
 * Holds one member of a group as parsed from server JSON, with a signed request builder for paging
 * through a group's members. paramsForMembers prepares the request, and listFromJson turns each
 * array item into a GroupMember through fromJson; displayName picks the label to show.
 */
package cn.garrora.zq.entity;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.util.RequestSigner;

/**
 * 群成员信息
 *
 */
public class GroupMember implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form's id stable instead of having it derived
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	/*群id*/
	private String groupId;
	
	/*群名称*/
	private String groupName;
	
	/*用户ID*/
	private String uid;
	
	/*用户昵称*/
	private String nickname;
	
	/*用户备注*/
	private String userNote;
	
	/*用户性别*/
	private String gender;
	
	/*用户年龄*/
	private String age;
	
	/*用户头像*/
	private String photo;
	
	/**
	 * Unlike in FriendsBean, owner here comes straight from the owner key of the JSON.
	 */
	private String owner;

	private String thirdUid;

	private String zqcardId;

	public String getZqcardId() {
		return zqcardId;
	}

	public void setZqcardId(String zqcardId) {
		this.zqcardId = zqcardId;
	}

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getUserNote() {
		return userNote;
	}
	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getThirdUid() {
		return thirdUid;
	}

	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}

	/**
	 * 群成员列表请求参数
	 * @param context
	 * @param uid
	 * @param groupId
	 * @param limit
	 * @param offset
	 * @return
	 */
	public static AjaxParams paramsForMembers(Context context,String uid,String groupId,String limit,String offset){
		// limit and offset are passed as strings and signed together with uid, groupid and
		// pversion; sign is put last so it covers those five values only.
		AjaxParams params = new AjaxParams();
		
		params.put("uid", uid);
		params.put("groupid", groupId);
		params.put("limit", limit);
		params.put("offset", offset);
		params.put("pversion",DeviceInfo.loginType);
		String sign = RequestSigner.sign(context, params, false);
		params.put("sign", sign);
		
		return params;
	}
	
	/**
	 * 从JSONObject解析成群成员GroupMember
	 * @param jsonItem
	 * @return
	 * @throws JSONException
	 */
	public static GroupMember fromJson(JSONObject jsonItem)throws JSONException {
		// Reads eleven keys with getString, each required, so one missing key throws
		// JSONException; note the renames usernote to userNote, zqcardid to zqcardId and thirduid
		// to thirdUid.
		GroupMember member = new GroupMember();
		member.setAge(jsonItem.getString("age"));
		member.setGender(jsonItem.getString("gender"));
		member.setGroupId(jsonItem.getString("groupid"));
		member.setGroupName(jsonItem.getString("groupname"));
		member.setNickname(jsonItem.getString("nickname"));
		member.setOwner(jsonItem.getString("owner"));
		member.setPhoto(jsonItem.getString("photo"));
		member.setThirdUid(jsonItem.getString("thirduid"));
		member.setUid(jsonItem.getString("uid"));
		member.setUserNote(jsonItem.getString("usernote"));
		member.setZqcardId(jsonItem.getString("zqcardid"));
		return member;
	}
	
	public static List<GroupMember> listFromJson(JSONArray jsonArray)throws JSONException {
		// Keeps the array order; an empty array yields an empty list, and any malformed item makes
		// the whole call throw.
		List<GroupMember> members = new ArrayList<GroupMember>();
		for (int i = 0; i < jsonArray.length(); i++) {
			members.add(fromJson(jsonArray.getJSONObject(i)));
		}
		return members;
	}

	public String displayName() {
		// Uses the nickname, then zqcardId, then an empty string; unlike FriendsBean.displayName
		// it never looks at the user note.
		if(!TextUtils.isEmpty(nickname)) return nickname;
		if(!TextUtils.isEmpty(zqcardId)) return zqcardId;
		return "";
	}
}
