/*
 * Keeps one user's account data in a preferences file named after that user's uid, and caches one
 * instance as the current user. The list of known users and the current uid are kept by the
 * UserAccountList singleton, which loadCurrent reads before it picks which account to load.
 * saveAsCurrent updates only that list, and persist writes this account's own fields.
 */
package cn.garrora.zq.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvitec.support.util.YiPrefsKeeper;

public class UserAccount implements YiPrefsKeeper.YiPrefsKeepable {

	/**
	 * The prefix plus the uid gives the file name; for example, uid "42" is stored in "zq2_us_42".
	 */
	private static final String PREFS_PREFIX = "zq2_us_";

	/**
	 * Replaced by loadCurrent when it is empty or a reload is asked for, and by saveAsCurrent.
	 */
	private static UserAccount currentInstance = null;

	/**
	 * The uid has to be set before YiPrefsKeeper.read, because getPrefsName uses it to choose the
	 * file.
	 */
	private UserAccount(String uid) {
		this.uid = uid;
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		// If any put throws, the rest of the puts are skipped, and the error is only printed.
		try{
		editor.putString("mUid", uid);
		editor.putString("mThirduid", thirdUid);
		editor.putString("mUserName", userName);
		editor.putString("mPassWord", password);
		editor.putString("mJsonInfo", jsonInfo);
		editor.putBoolean("isLogin", login);
		editor.putBoolean("isRoam", roam);
		editor.putString("mGroupNewsSetting", groupNewsSetting);
		editor.putBoolean("isFirstPublishDynamic", firstPublishDynamic);
		editor.putBoolean("isFirstCommonwealBroadcast", firstCommonwealBroadcast);
		editor.putString("mDynamicDraft", dynamicDraft);
		editor.putString("mBroadCastDraft", broadCastDraft);
		editor.putString("city", city);
		editor.putString("province", province);
		editor.putString("lat", latitude);
		editor.putString("lng", longitude);
		editor.putString("mApplyInfo", applyInfo);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void restore(SharedPreferences prefs) {
		try{
		// The file was chosen by the constructor's uid, which stays when "mUid" was never stored.
		uid = prefs.getString("mUid", uid);
		// Missing strings come back as null, whereas AppConfig uses empty strings.
		thirdUid = prefs.getString("mThirduid", null);
		userName = prefs.getString("mUserName", null);
		password = prefs.getString("mPassWord", null);
		jsonInfo = prefs.getString("mJsonInfo", null);
		login = prefs.getBoolean("isLogin", false);
		roam = prefs.getBoolean("isRoam", false);
		groupNewsSetting = prefs.getString("mGroupNewsSetting", null);
		// Both "first time" flags default to true, so an account with no saved data is treated as
		// never having posted.
		firstPublishDynamic = prefs.getBoolean("isFirstPublishDynamic",true);
		firstCommonwealBroadcast = prefs.getBoolean("isFirstCommonwealBroadcast",true);
		dynamicDraft = prefs.getString("mDynamicDraft", null);
			broadCastDraft = prefs.getString("mBroadCastDraft",null);
		city = prefs.getString("city", null);
		province = prefs.getString("province", null);
		latitude = prefs.getString("lat", null);
		longitude = prefs.getString("lng", null);
		applyInfo = prefs.getString("mApplyInfo", null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public String getPrefsName() {
		return PREFS_PREFIX + uid;
	}
	
	private String uid;						//登录的uid
	private String userName;				//登录的用户名
	private String thirdUid;				//第三方登录的id标示
	private String password;
	private String jsonInfo;
	private boolean login = false;
	private boolean roam = false;
	private String groupNewsSetting;
	private String dynamicDraft;
	private String broadCastDraft;
	private String city;
	private String province;
	private String latitude;
	private String longitude;
	private boolean firstPublishDynamic;					//是否是第一次发表动态
	private boolean firstCommonwealBroadcast;					//是否是第一次发表公益广播
	private String applyInfo;

	/**
	 * The account list is read again on every call. A new instance is read only when the list has
	 * a current uid and there is no cache or reload is true. When the current uid is null, the
	 * cached instance, which may be null, is returned as it is.
	 */
	protected static UserAccount loadCurrent(Context ctx,boolean reload) {
		YiPrefsKeeper.read(ctx, UserAccountList.getInstance());
		if(UserAccountList.getInstance().getCurrentUid() != null) {
			if(currentInstance == null || reload) {
				currentInstance = new UserAccount(UserAccountList.getInstance().getCurrentUid());
				YiPrefsKeeper.read(ctx, currentInstance);
			}
		}
		return currentInstance;
	}
	
	/**
	 * Uses the cached account when there is one, so changes made on disk by other code are seen
	 * only through loadCurrent with reload set to true.
	 */
	public static UserAccount getCurrent(Context ctx) {
		return loadCurrent(ctx, false);
	}
	
	/**
	 * Always reads a new instance and does not touch the current-user cache.
	 */
	public static UserAccount loadForUid(Context ctx, String uid) {
		UserAccount info = new UserAccount(uid);
		YiPrefsKeeper.read(ctx, info);
		return info;
	}
	
	/**
	 * Counts as logged in only when a current account exists and its saved "isLogin" flag is true.
	 */
	public static boolean isLoggedIn(Context ctx) {
		UserAccount user = getCurrent(ctx);
		return user != null && user.isLogin();
	}
	
	/**
	 * Writes only the account list; this account's own fields reach storage only through persist.
	 * Later getCurrent calls return this same object.
	 */
	public void saveAsCurrent(Context ctx) {
		UserAccountList.getInstance().setCurrentUid(getUid());
		YiPrefsKeeper.write(ctx, UserAccountList.getInstance());
		currentInstance = this;
	}
	
	public void persist(Context ctx) {
		// Writes to the file for the uid at the time of the call.
		YiPrefsKeeper.write(ctx, this);
	}
	
	public String getUid() {
		return uid;
    }

	/**
	 * Changing the uid also changes getPrefsName, so the next persist writes to the new uid's file
	 * and leaves the old file as it was.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}


	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getJsonInfo() {
		return jsonInfo;
	}

	public void setJsonInfo(String jsonInfo) {
		this.jsonInfo = jsonInfo;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getThirdUid() {
		return thirdUid;
	}

	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}

	public boolean isRoam() {
		return roam;
	}

	public void setRoam(boolean roam) {
		this.roam = roam;
	}

	public String getGroupNewsSetting() {
		return groupNewsSetting;
	}

	public void setGroupNewsSetting(String groupNewsSetting) {
		this.groupNewsSetting = groupNewsSetting;
	}

	public boolean isFirstPublishDynamic() {
		return firstPublishDynamic;
	}

	public void setFirstPublishDynamic(boolean firstPublishDynamic) {
		this.firstPublishDynamic = firstPublishDynamic;
	}

	public String getDynamicDraft() {
		return dynamicDraft;
	}

	public void setDynamicDraft(String dynamicDraft) {
		this.dynamicDraft = dynamicDraft;
	}

	public String getBroadCastDraft() {
		return broadCastDraft;
	}

	public void setBroadCastDraft(String broadCastDraft) {
		this.broadCastDraft = broadCastDraft;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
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

	public boolean isFirstCommonwealBroadcast() {
		return firstCommonwealBroadcast;
	}

	public void setFirstCommonwealBroadcast(boolean firstCommonwealBroadcast) {
		this.firstCommonwealBroadcast = firstCommonwealBroadcast;
	}

	public String getApplyInfo() {
		return applyInfo;
	}

	public void setApplyInfo(String applyInfo) {
		this.applyInfo = applyInfo;
	}
}
