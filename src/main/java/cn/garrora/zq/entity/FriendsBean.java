/*
 * Represents a friend or user profile, stored in the zq_friend table through afinal annotations
 * and filled from server JSON by static parsers. jsonItemToBean handles list entries and
 * jsonItemToPersonalDetailBean handles a full profile. Both turn a delimited photo string into a
 * list of FriendsBean that use only name and faceurl, which getPhotoWallList then maps to
 * PhotoWallItem for the album. Two setParams overloads build signed request parameters for the
 * friend list and the profile request. Equality and hashing use only the id field.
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
import cn.garrora.zq.common.UserAccount;
import cn.garrora.util.RequestSigner;

/**
 * 好友实体类
 */
@Table(name = "zq_friend")
public class FriendsBean implements Serializable {
	/** 主键*/
	@Id(column = "_id")
	private int _id;
	
	/**
	 * Filled only by jsonItemToPersonalDetailBean, from the backimg key.
	 */
	private String backimg;
	
	/** 好友的UID*/
	private String id;
	
	/**
	 * Copied verbatim from JSON as a string, like the isopen flags and coordinates below; no
	 * parsing to numbers or booleans happens here.
	 */
	private String gender;
	private String isopenaddress;
	private String isopencard;
	private String isopenphone;
	private String lat;
	private String lng;

	
	/** 个人固定地址*/
	private boolean isFixAddress;
	
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getIsopenphone() {
		return isopenphone;
	}

	public void setIsopenphone(String isopenphone) {
		this.isopenphone = isopenphone;
	}

	public String getIsopenaddress() {
		return isopenaddress;
	}

	public void setIsopenaddress(String isopenaddress) {
		this.isopenaddress = isopenaddress;
	}

	public String getIsopencard() {
		return isopencard;
	}

	public void setIsopencard(String isopencard) {
		this.isopencard = isopencard;
	}

	/** 好友照片列表*/
	private List<FriendsBean> photoList;
	
	private String sortLetters;  //显示数据拼音的首字母
	private String tag;  			// 擅长
	private String brief;			// 简介
	private String faceurl;			// 头像
	private String name;			// 昵称
	private String age;				//年龄
	private String phone;			//电话号码
	private String  email;			//邮箱
	private String address;			//个人地址
	private String serviceaddress;	//服务地址
	private String isfriend;		//是否是好友
	private String isback;			//是否已拉黑
	private String note;			//圈好友备注
	private String thirduid;		//第三方ID
	private String zqcardid;		//ZQ ID
	private String owner;			//所属用户
	/**
	 * Not set by any parser in this class; it keeps 0 unless a caller assigns it.
	 */
	private int distance;
	private boolean isNearPeople = false;
	/** 是否已经签到 */
	private boolean isSign;

	/** VIP标签 */
	private boolean isVip;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getBackimg() {
		return backimg;
	}

	public void setBackimg(String backimg) {
		this.backimg = backimg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isFixAddress() {
		return isFixAddress;
	}

	public void setFixAddress(boolean isFixAddress) {
		this.isFixAddress = isFixAddress;
	}

	public List<FriendsBean> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<FriendsBean> photoList) {
		this.photoList = photoList;
	}

	/**
	 * 获取排序字母
	 * @return
	 */
	public String getSortLetters() {
		return sortLetters;
	}
	/**
	 * 保存排序字母
	 * @param sortLetters
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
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

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public boolean isNearPeople() {
		return isNearPeople;
	}

	public void setNearPeople(boolean isNearPeople) {
		this.isNearPeople = isNearPeople;
	}

	/**
	 * Compares only the id field, so two beans with the same id but different names or notes are
	 * equal; this matches hashCode, which also reads only id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		if (!getId().equals(((FriendsBean)o).getId())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0; otherwise the String hash of id keeps equal beans in the same
		// hash bucket.
		return id == null ? 0 : id.hashCode();
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getServiceaddress() {
		return serviceaddress;
	}

	public void setServiceaddress(String serviceaddress) {
		this.serviceaddress = serviceaddress;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getIsback() {
		return isback;
	}

	public void setIsback(String isback) {
		this.isback = isback;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	public String getZqcardid() {
		return zqcardid;
	}

	public void setZqcardid(String zqcardid) {
		this.zqcardid = zqcardid;
	}

	public String getThirduid() {
		return thirduid;
	}

	public void setThirduid(String thirduid) {
		this.thirduid = thirduid;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}
	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	/**
	 * 我的好友 请求的参数
	 * @param context
	 * @param uid
	 * @param pversion
	 * @return
	 */
	public static AjaxParams setParams(Context context,String uid,String pversion){
		// The signature is computed over uid and pversion before sign itself is put, so sign never
		// feeds into its own value; a parameter added after the sign call would sit outside the
		// signature.
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("pversion",pversion);
		String sign = RequestSigner.sign(context, params, true);
		params.put("sign", sign);
		return params;
	}
	
	/**
	 * 从JSONObject读取内容并生成FriendsBean
	 * 
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static FriendsBean jsonItemToBean(JSONObject obj, Context context) throws JSONException {
		// Each getString throws JSONException when its key is absent, so all ten keys read here
		// must be present for the bean to be built.
		FriendsBean bean = new FriendsBean();
		bean.setId(obj.getString("uid"));
		bean.setFaceurl(obj.getString("photo"));
		bean.setName(obj.getString("nickname"));
		bean.setBrief(obj.getString("introduction"));
		bean.setTag(obj.getString("taglist"));
		bean.setGender(obj.getString("gender"));
		bean.setThirduid(obj.getString("thirduid"));
		// The owner comes from the current account rather than from the JSON, tying the bean to
		// the account signed in at parse time.
		bean.setOwner(UserAccount.getCurrent(context).getUid());
		bean.setZqcardid(obj.getString("zqcardid"));
		bean.setNote(obj.getString("note"));
		String photoList = obj.getString("piclist");
		// An empty or null piclist leaves photoList null rather than an empty list.
		if(!TextUtils.isEmpty(photoList)){
			bean.setPhotoList(photolistToFriendsBeanList(photoList));
		}
		return bean;
	}
	/**
	 * 把以"|"分隔、每项以","分隔名称和地址的照片字符串解析成List<FriendsBean>
	 * @return
	 */
	public static List<FriendsBean> photolistToFriendsBeanList(String photoListStr){
		// Splits on the pipe into entries and each entry on commas, alternating name then url by
		// position. For "a,u1|b,u2" the list gets two beans: name a with faceurl u1, and name b
		// with faceurl u2. A third part, as in "a,u1,c", sets name again so name becomes c; an
		// entry with no comma sets only name.
		List<FriendsBean> list = new ArrayList<FriendsBean>();
		// The pipe is escaped because split takes a regular expression; trailing empty entries, as
		// in "a,u1|", are dropped by split.
		String[] photolist = photoListStr.split("\\|");
		for(String photo :photolist){
			FriendsBean photoBean = new FriendsBean();
			int i=1;
			String[] arr = photo.split("\\,");
			for(String part : arr){
				// Odd counter values (1, 3, ...) hold the name and even ones the url, since i
				// starts at 1 for every entry.
				if(i%2==0){
					photoBean.setFaceurl(part);
				}else{
					photoBean.setName(part);
				}
				i++;
			}
			list.add(photoBean);
		}
		return list;
	}

	/**
	 * 把所有图片List<FriendsBean>转化成相册需要的photoList对象
	 * @return
	 */
	public static List<PhotoWallItem> getPhotoWallList(List<FriendsBean> photoList){
		// Copies name into subtitle and faceurl into linkUrl, leaving the other PhotoWallItem
		// fields at their defaults; photoList must be non-null since the loop iterates it
		// directly.
		List<PhotoWallItem> list = new ArrayList<PhotoWallItem>();
		for(FriendsBean photo :photoList){
			PhotoWallItem p = new PhotoWallItem();
			p.setSubtitle(photo.getName());
			p.setLinkUrl(photo.getFaceurl());
			list.add(p);
		}
		return list;
	}

	/**
	 * 将JSONArray对象转换成List<FriendsBean>
	 * @param objArray
	 * @return
	 * @throws JSONException
	 */
	public static List<FriendsBean> jsonArrayToBeanList(JSONArray objArray, Context context)throws JSONException {
		// Keeps the array order and passes context so each bean gets the current account as owner;
		// any item with a missing key aborts the whole conversion with JSONException.
		List<FriendsBean> beanList = new ArrayList<FriendsBean>();
		for(int i=0;i<objArray.length();i++){
			JSONObject obj = objArray.getJSONObject(i);
			beanList.add(jsonItemToBean(obj, context));
		}
		return beanList;
	}
	
	/**
	 * 从JSONObject读取内容并生成个人资料FriendsBean
	 * 
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static FriendsBean jsonItemToPersonalDetailBean(JSONObject obj) throws JSONException {
		// Reads a profile response, which carries more keys than a list entry but takes the photo
		// string from photolist instead of piclist and sets no owner.
		FriendsBean bean = new FriendsBean();
		bean.setId(obj.getString("uid"));
		bean.setFaceurl(obj.getString("photo"));
		bean.setName(obj.getString("nickname"));
		bean.setGender(obj.getString("gender"));
		bean.setAge(obj.getString("age"));
		bean.setPhone(obj.getString("phone"));
		bean.setEmail(obj.getString("email"));
		bean.setAddress(obj.getString("address"));
		bean.setTag(obj.getString("taglist"));
		bean.setBrief(obj.getString("introduction"));
		bean.setServiceaddress(obj.getString("serviceaddress"));
		String isFixAddress = obj.getString("isfixaddress"); 
		// Only the exact string "1" yields true; "0", "true" or any other value gives false.
		if(isFixAddress.equals("1")){
			bean.setFixAddress(true);
		}else{
			bean.setFixAddress(false);
		}
		bean.setIsfriend(obj.getString("isfriend"));
		bean.setIsback(obj.getString("isback"));
		bean.setNote(obj.getString("note"));
		bean.setBackimg(obj.getString("backimg"));
		bean.setIsopenaddress(obj.getString("isopenaddress"));
		bean.setIsopenphone(obj.getString("isopenphone"));
		bean.setIsopencard(obj.getString("isopencard"));
		bean.setLat(obj.getString("lat"));
		bean.setLng(obj.getString("lng"));
		String photoList = obj.getString("photolist");
		if(!TextUtils.isEmpty(photoList)){
			bean.setPhotoList(photolistToFriendsBeanList(obj.getString("photolist")));
		}
		bean.setZqcardid(obj.getString("zqcardid"));
		bean.setThirduid(obj.getString("thirduid"));
		return bean;  
	}
	/**
	 *  个人资料 请求的参数 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static AjaxParams setParams(Context context,String uid,String subuid,String thirduid,String zqcardid){
		// Unlike the list overload, pversion comes from DeviceInfo.loginType instead of an
		// argument and the signer is called with false; sign is again added last, so it covers
		// only the five earlier parameters.
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("subuid", subuid);
		params.put("thirduid", thirduid);
		params.put("zqcardid", zqcardid);
		params.put("pversion",DeviceInfo.loginType);
		String sign = RequestSigner.sign(context, params, false);
		params.put("sign", sign);
		return params;
	}

	/**
	 * Prefers the note, then the name, then zqcardid, skipping null and empty values; a bean with
	 * an empty note and name "x" shows "x", and one with none of the three shows an empty string.
	 */
	public String displayName() {
		if(!TextUtils.isEmpty(note)) return note;
		if(!TextUtils.isEmpty(name)) return name;
		if(!TextUtils.isEmpty(zqcardid)) return zqcardid;
		return "";
	}
	/**
	 * Not filled by any parser here; it is a plain flag that callers set and read, defaulting to
	 * false.
	 */
	private boolean isCheck;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean check) {
		isCheck = check;
	}
}
