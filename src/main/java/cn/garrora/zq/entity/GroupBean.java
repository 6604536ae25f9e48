/*
 * Represents a group, stored in the zq_group table through afinal annotations and parsed from
 * server JSON. Identity rests on the string groupId, which both equals and hashCode use. The int
 * id field is separate, and none of the parsers here set it. Two static helpers build signed
 * request parameters for the group list and for one group's details, and jsonArrayToGroupBeanList
 * turns a response array into beans through jsonItemToGroupBean.
 */
package cn.garrora.zq.entity;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.util.RequestSigner;

/**
 * 群组实体
 */
@Table(name = "zq_group")
public class GroupBean implements Serializable{
	
	/** 主键*/
	@Id(column="_id")
	private int _id;

	/** 用户ID*/
	private String owner;

	//圈群是否为公开群
	private String ispublic;
	
	/**群ID*/
	private int id;
	
	/**群main成员ID*/
	private String masterId;

	/**
	 * Filled from the JSON id key and used for equality, hashing and displayName.
	 */
	private String groupId;
	
	/**群成员类型*/
	private int type = 0;
	
	/** 圈圈列表 标题显示类别*/
	private int titleType;
	
	/** 距离*/
	private int distance;
	
	/** 群成员数*/
	private String number;
	
	/** 群名称*/
	private String name;
	
	/** 头像*/
	private String faceurl;
	
	/** 圈简介*/
	private String brief;

	/**
	 * A boxed Integer, so it stays null, not 0, until set; unboxing it into an int while null
	 * throws NullPointerException.
	 */
	private Integer isBlock;
	/*hx群组*/
	private String hxgroupid;
	/*gstate主成员关系*/
	private int gstate;

	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGstate() {
		return gstate;
	}

	public void setGstate(int gstate) {
		this.gstate = gstate;
	}

	public String getHxgroupid() {
		return hxgroupid;
	}

	public void setHxgroupid(String hxgroupid) {
		this.hxgroupid = hxgroupid;
	}

	public String getMasterId() {
		return masterId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public Integer getIsBlock() {
		return isBlock;
	}

	public void setIsBlock(Integer isBlock) {
		this.isBlock = isBlock;
	}

	/**
	 * Two beans are equal when their groupId strings match; name, member count and gstate are
	 * ignored, consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		if (!getGroupId().equals(((GroupBean)o).getGroupId())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// A null groupId hashes to 0.
		return groupId == null ? 0 : groupId.hashCode();
	}

	/**
	 * 群组列表 请求的参数
	 * @param context
	 * @param uid
	 * @param pversion
	 * @return
	 */
	public static AjaxParams paramsForGetGroupList(Context context,String uid,String pversion){
		// Signs uid and pversion with the flag true, then appends sign, so the signature does not
		// cover itself.
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("pversion",pversion);
		String sign = RequestSigner.sign(context, params, true);
		params.put("sign", sign);
		return params;
	}
	
	/**
	 * 群组好友请求的参数
	 * @param context
	 * @param uid
	 * @param id 群id
	 * @param hxgroupid
	 * @return
	 */
	public static AjaxParams setParamsGD(Context context,String uid,String id,String hxgroupid) {
		// The uid, id and hxgroupid go in with pversion from DeviceInfo.loginType, and the signer
		// runs with false before sign is appended.
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("id", id);
		params.put("hxgroupid",hxgroupid);
		params.put("pversion",DeviceInfo.loginType);
		String sign = RequestSigner.sign(context, params, false);
		params.put("sign", sign);
		return params;
	}
	
	/**
	 * 从JSONObject读取内容并生成GroupBean
	 * 
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static GroupBean jsonItemToGroupBean(JSONObject obj)
			throws JSONException {
		// All seven keys are read with getString, so a missing key throws JSONException; the
		// description comes from the descscription key as the code spells it, and ispublic keeps
		// the raw public value as a string.
		GroupBean bean = new GroupBean();
		bean.setGroupId(obj.getString("id"));
		bean.setFaceurl(obj.getString("grouppic"));
		bean.setName(obj.getString("groupname"));
		bean.setBrief(obj.getString("descscription"));
		bean.setNumber(obj.getString("affiliations_count"));
		bean.setHxgroupid(obj.getString("hxgroupid"));
		bean.setIspublic(obj.getString("public"));
		return bean;
	}

	/**
	 * 群好友GroupBean，含gstate
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static GroupBean jsonItemToGroupBean2(JSONObject obj) throws JSONException {
		// Uses the same mapping as jsonItemToGroupBean plus gstate, which getInt reads as a number
		// and also accepts as a numeric string such as "2"; a missing or non-numeric gstate throws
		// JSONException.
		GroupBean bean = new GroupBean();
		bean.setGroupId(obj.getString("id"));
		bean.setFaceurl(obj.getString("grouppic"));
		bean.setName(obj.getString("groupname"));
		bean.setBrief(obj.getString("descscription"));
		bean.setNumber(obj.getString("affiliations_count"));
		bean.setHxgroupid(obj.getString("hxgroupid"));
		bean.setIspublic(obj.getString("public"));
		bean.setGstate(obj.getInt("gstate"));
		return bean;
	}
	
	/**
	 * 将JSONArray对象转换成List<GroupBean>
	 * @param objArray
	 * @return
	 * @throws JSONException
	 */
	public static List<GroupBean> jsonArrayToGroupBeanList(JSONArray objArray)throws JSONException {
		// Uses jsonItemToGroupBean, not the gstate variant, so every bean in the list keeps gstate
		// 0; the array order is kept and the first bad item aborts the call.
		List<GroupBean> beanList = new ArrayList<GroupBean>();
		for(int i=0;i<objArray.length();i++){
			JSONObject obj = objArray.getJSONObject(i);
			beanList.add(jsonItemToGroupBean(obj));
		}
		return beanList;
	}

	/**
	 * Shows the name when it is non-empty, else the groupId, else an empty string.
	 */
	public String displayName() {
		if(!TextUtils.isEmpty(name)) return name;
		if(!TextUtils.isEmpty(groupId)) return groupId;
		return "";
	}
}
