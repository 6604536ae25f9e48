/*
 * Holds a card or an address book contact and moves it between parameter bundles, database cursors
 * and photo wall JSON. An unset field stays apart from an empty one: strings and gender stay null
 * and isColection stays -1 until set, and vcardBeanToParams skips them. paramsToVcardBean reads
 * only the keys that are present, so reading a bundle merges into the card rather than replacing
 * it. serVcardBeanByCusor turns a row into a bundle and reuses paramsToVcardBean, and setPhoneWall
 * parses the photo wall JSON that vcardBeanToParams writes.
 */
package cn.garrora.zq.sdk.bean;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.provider.VCardTable;
import cn.garrora.zq.sdk.util.ZQParamsExt;

/**
 * 名片，也用于通讯录联系人（有 cid 和 type）。字段以 ZQParamsExt 里名片的键与核心和 a01 表互换。
 * 没设的字段（文字和 gender 为 null，isColection 为 -1）不写进参数包，所以只设了备注的名片只更新备注。
 * 开关均为 "1"/"0"；gender 1 男 0 女；age 为出生时间的秒数文本。
 * 序列化时也写 galleryWallList 和 tagList，放进去的列表须可序列化。
 */
public class VcardBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	private String uname;
	private String cardId;
	private String vname;
	private String nickName;
	private String company;
	/** 多个号码以 "," 分隔 */
	private String phone;
	private String email;
	private String fax;
	private String webUrl;
	private String address;
	private String logo;
	private String photoUrl;
	/**
	 * Integer rather than int, so null can mean the gender was never set and be left out of the
	 * bundle.
	 */
	private Integer gender;
	private String age;
	private String introduction;
	private String memo;
	private String tagNames;
	/**
	 * -1 marks "not set"; any other value, 0 included, is written under IS_COLLECTION.
	 */
	private int isColection = -1;
	private String subscribe;
	private String isOpenCard;
	private String isFindbyId;
	private String isFixed;
	private String latitude;
	private String longitude;
	private String isServiceTime;
	private String serviceTime;
	private String isOpenNews;
	private String maxvisible;
	private String cid;
	private String type;
	/**
	 * null means no photo wall was given, and then PHOTO_WALL is left out; an empty list is
	 * written as "[]".
	 */
	private List<GalleryWall> galleryWallList;
	private List<TagBean> tagList;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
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

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(int gender) {
		// The int is auto-boxed, so after any call gender is no longer null and will be written.
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTagNames() {
		return tagNames;
	}

	public void setTagNames(String tagNames) {
		this.tagNames = tagNames;
	}

	public int getIsColection() {
		return isColection;
	}

	public void setIsColection(int isColection) {
		this.isColection = isColection;
	}

	public String getSubscribe() {
		return subscribe;
	}

	public String getIsOpenCard() {
		return isOpenCard;
	}

	public void setIsOpenCard(String isOpenCard) {
		this.isOpenCard = isOpenCard;
	}

	public String getIsFindbyId() {
		return isFindbyId;
	}

	public void setIsFindbyId(String isFindbyId) {
		this.isFindbyId = isFindbyId;
	}

	public String getIsFixed() {
		return isFixed;
	}

	public void setIsFixed(String isFixed) {
		this.isFixed = isFixed;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getIsServiceTime() {
		return isServiceTime;
	}

	public void setIsServiceTime(String isServiceTime) {
		this.isServiceTime = isServiceTime;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getIsOpenNews() {
		return isOpenNews;
	}

	public void setIsOpenNews(String isOpenNews) {
		this.isOpenNews = isOpenNews;
	}

	public String getMaxvisible() {
		return maxvisible;
	}

	public void setMaxvisible(String maxvisible) {
		this.maxvisible = maxvisible;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getType() {
		return type;
	}

	public List<GalleryWall> getGalleryWallList() {
		// A null list gives a new empty list on each call, so items added to it are not kept; use
		// setGalleryWallList to store a list.
		return galleryWallList != null ? galleryWallList : new ArrayList<GalleryWall>();
	}

	public void setGalleryWallList(List<GalleryWall> galleryWallList) {
		this.galleryWallList = galleryWallList;
	}

	/** 读入照片墙的 JSON 数组文本（a01 的 PHOTO_WALL 列），每项为 GalleryWall 的键 */
	public void setPhoneWall(String json) {
		// A fresh list always replaces the old one, even if parsing fails partway; entries parsed
		// before the failure are kept.
		List<GalleryWall> list = new ArrayList<GalleryWall>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				ZQParamsExt params = new ZQParamsExt();
				// Each array element goes through a bundle, so GalleryWall reads it with the same
				// ID, TITLE and URL keys it writes.
				params.paramsFromJson(array.getJSONObject(i).toString());
				GalleryWall wall = new GalleryWall();
				wall.paramsToGallery(params);
				list.add(wall);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		galleryWallList = list;
	}

	public List<TagBean> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagBean> tagList) {
		this.tagList = tagList;
	}

	/**
	 * 先取备注，再取名片上的名字、昵称；都没有时为 ""
	 */
	public String displayName() {
		// TextUtils.isEmpty treats null and "" alike, so an empty memo falls through to vname.
		if (!TextUtils.isEmpty(memo)) return memo;
		if (!TextUtils.isEmpty(vname)) return vname;
		if (!TextUtils.isEmpty(nickName)) return nickName;
		return "";
	}

	/**
	 * 同 displayName()，没有名字时显示 "ZQ号:" 加 ZQ号
	 */
	public String displayName(Activity activity) {
		String name = displayName();
		// Applies only when there is no name at all: cardId "123" gives the zqiD string followed
		// by ":123". With no cardId the result stays "".
		if (name.isEmpty() && !TextUtils.isEmpty(cardId)) {
			return activity.getString(R.string.zqiD) + ":" + cardId;
		}
		return name;
	}

	/** 男、女，没设时为 "" */
	public String displayGender(Context context) {
		if (gender == null) return "";
		if (gender == 1) return context.getString(R.string.lay_male);
		// Any value other than 1 or 0 shows as "".
		if (gender == 0) return context.getString(R.string.lay_female);
		return "";
	}

	/**
	 * 只写已设的字段；设了照片墙时以 JSON 数组文本写在 PHOTO_WALL 下
	 */
	public ZQParamsExt vcardBeanToParams() {
		ZQParamsExt params = new ZQParamsExt();
		// put leaves out null fields, so a card with only its memo set yields a bundle with just
		// MEMO.
		put(params, "UID", uid);
		put(params, "UNAME", uname);
		put(params, "CARD_ID", cardId);
		put(params, "VNAME", vname);
		put(params, "NICKNAME", nickName);
		put(params, "COMPANY", company);
		put(params, "PHONE", phone);
		put(params, "EMAIL", email);
		put(params, "FAX", fax);
		put(params, "WEB_URL", webUrl);
		put(params, "ADDRESS", address);
		put(params, "LOGO", logo);
		put(params, "PHOTO_URL", photoUrl);
		// A null gender is left out, the same way put treats null strings.
		if (gender != null) params.addParam("GENDER", gender);
		put(params, "AGE", age);
		put(params, "INTRODUCTION", introduction);
		put(params, "MEMO", memo);
		put(params, "TAG_NAMES", tagNames);
		// The -1 sentinel keeps an unset collection flag out of the bundle.
		if (isColection != -1) params.addParam("IS_COLLECTION", isColection);
		put(params, "SUBSCRIBE", subscribe);
		put(params, "IS_OPEN_CARD", isOpenCard);
		put(params, "IS_FIND_BY_ID", isFindbyId);
		put(params, "IS_FIXED", isFixed);
		put(params, "LATITUDE", latitude);
		put(params, "LONGITUDE", longitude);
		put(params, "IS_SERVICE_TIME", isServiceTime);
		put(params, "SERVICE_TIME", serviceTime);
		put(params, "IS_OPEN_NEWS", isOpenNews);
		put(params, "MAX_VISIBLE", maxvisible);
		put(params, "CID", cid);
		put(params, "TYPE", type);
		if (galleryWallList != null) {
			StringBuilder json = new StringBuilder("[");
			for (GalleryWall wall : galleryWallList) {
				// A comma goes before each entry except the first, because only "[" is in the
				// builder at that point. Two walls give "[{...},{...}]", and an empty list gives
				// "[]".
				if (json.length() > 1) json.append(',');
				json.append(wall.galleryToParams().paramsToJson());
			}
			params.addParam("PHOTO_WALL", json.append(']').toString());
		}
		return params;
	}

	/**
	 * 读入参数包里有的键，没有的字段不变。通讯录联系人的名字在 NAME 下。
	 */
	public void paramsToVcardBean(ZQParamsExt params) {
		uid = read(params, "UID", uid);
		uname = read(params, "UNAME", uname);
		cardId = read(params, "CARD_ID", cardId);
		// VNAME wins over NAME, and either one replaces the current name; with only NAME "A"
		// present, vname becomes "A".
		vname = read(params, "VNAME", read(params, "NAME", vname));
		nickName = read(params, "NICKNAME", nickName);
		company = read(params, "COMPANY", company);
		phone = read(params, "PHONE", phone);
		email = read(params, "EMAIL", email);
		fax = read(params, "FAX", fax);
		webUrl = read(params, "WEB_URL", webUrl);
		address = read(params, "ADDRESS", address);
		logo = read(params, "LOGO", logo);
		photoUrl = read(params, "PHOTO_URL", photoUrl);
		// Presence is tested with getParam before getIntParam, so an absent GENDER keeps the
		// current value.
		if (params.getParam("GENDER") != null) {
			gender = params.getIntParam("GENDER");
		}
		age = read(params, "AGE", age);
		introduction = read(params, "INTRODUCTION", introduction);
		memo = read(params, "MEMO", memo);
		tagNames = read(params, "TAG_NAMES", tagNames);
		// The same presence check keeps -1 (not set) when the bundle has no IS_COLLECTION.
		isColection = params.getParam("IS_COLLECTION") != null ? params.getIntParam("IS_COLLECTION") : isColection;
		subscribe = read(params, "SUBSCRIBE", subscribe);
		isOpenCard = read(params, "IS_OPEN_CARD", isOpenCard);
		isFindbyId = read(params, "IS_FIND_BY_ID", isFindbyId);
		isFixed = read(params, "IS_FIXED", isFixed);
		latitude = read(params, "LATITUDE", latitude);
		longitude = read(params, "LONGITUDE", longitude);
		isServiceTime = read(params, "IS_SERVICE_TIME", isServiceTime);
		serviceTime = read(params, "SERVICE_TIME", serviceTime);
		isOpenNews = read(params, "IS_OPEN_NEWS", isOpenNews);
		maxvisible = read(params, "MAX_VISIBLE", maxvisible);
		cid = read(params, "CID", cid);
		type = read(params, "TYPE", type);
		// An absent PHOTO_WALL leaves the list as it was; a present one replaces it.
		if (params.getParam("PHOTO_WALL") != null) {
			setPhoneWall(params.getParam("PHOTO_WALL"));
		}
	}

	/** 读入 a01 的一行：游标里有的非空列按 VCardTable.COLUMNS 换成名片的键 */
	public void serVcardBeanByCusor(Cursor cursor) {
		ZQParamsExt params = new ZQParamsExt();
		// COLUMNS is read as pairs, with the column name at an even index and its bundle key right
		// after; the step of 2 depends on that.
		for (int i = 0; i < VCardTable.COLUMNS.length; i += 2) {
			int index = cursor.getColumnIndex(VCardTable.COLUMNS[i]);
			// getColumnIndex gives -1 for a column the cursor lacks; such columns and SQL NULLs
			// are skipped, so their fields keep their values.
			if (index >= 0 && !cursor.isNull(index)) {
				params.addParam(VCardTable.COLUMNS[i + 1], cursor.getString(index));
			}
		}
		// Reusing paramsToVcardBean gives cursor rows the same merge rules and NAME fallback as
		// bundles.
		paramsToVcardBean(params);
	}

	/** 上传通讯录用的联系人参数包 */
	public ZQParamsExt contactsToParams() {
		ZQParamsExt params = new ZQParamsExt();
		// Unlike vcardBeanToParams, all six keys go to addParam even when a field is null. The
		// name goes under NAME, which paramsToVcardBean reads back into vname.
		params.addParam("CID", cid);
		params.addParam("NAME", vname);
		params.addParam("PHONE", phone);
		params.addParam("EMAIL", email);
		params.addParam("COMPANY", company);
		params.addParam("TYPE", type);
		return params;
	}

	private static void put(ZQParamsExt params, String key, String value) {
		// Skipping null is what lets a partly filled card update only the fields that were set.
		if (value != null) {
			params.addParam(key, value);
		}
	}

	private static String read(ZQParamsExt params, String key, String value) {
		String param = params.getParam(key);
		// Keeps the current value when the key is absent.
		return param != null ? param : value;
	}

	/**
	 * Callback for whether a card operation succeeded.
	 */
	public interface ZQVCardListener {
		void onSuccess();

		void onFailed();
	}
}
