/*
 * Holds app-wide settings as a lazily created singleton whose fields are filled from the
 * "hszqim_config" preferences file. YiPrefsKeeper calls restore when reading and save when
 * writing, and getPrefsName picks the file. The getters and setters work only on the in-memory
 * copy, so a change reaches storage only when this object is written through YiPrefsKeeper.
 */
package cn.garrora.zq.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvitec.support.util.YiPrefsKeeper;

public class AppConfig implements YiPrefsKeeper.YiPrefsKeepable{
	/**
	 * Created on the first getInstance call, and the preferences are read only at that time.
	 */
	private static AppConfig instance = null;

	/**
	 * The context is used only on the first call; later calls return the cached instance and
	 * ignore their argument.
	 */
	public static AppConfig getInstance(Context context) {
		if(instance == null) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	private AppConfig(Context context) {
		// YiPrefsKeeper calls restore here, so every field has its stored or default value before
		// getInstance returns.
		YiPrefsKeeper.read(context, this);
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		editor.putBoolean("isFirstLaunchApp", firstLaunch);
		editor.putLong("mServerTimeStamp", serverTimeStamp);
		editor.putLong("mPhoneTimeStamp",phoneTimeStamp);
		editor.putString("mNearDynamicJSON", nearDynamicJson);
		editor.putString("mNearPeopleJSON", nearPeopleJson);
		editor.putString("mNearGroupJSON", nearGroupJson);
		editor.putString("mTouristUid", touristUid);
		editor.putInt("delay", delay);
		editor.putString("accessKey",accessKey);
		editor.putString("secretKey", secretKey);
		editor.putString("bucket",bucket);
		editor.putString("dataCenter",dataCenter);
		editor.putString("thumbnailCenter", thumbnailCenter);
		editor.putString("city",city);
		editor.putString("province", province);
		editor.putBoolean("isRoam", roam);
		editor.putString("lat", latitude);
		editor.putString("lng", longitude);
		editor.putString("zqServiceTeam", serviceTeam);
		editor.putString("mGuidePhoto", guidePhoto);
		editor.putString("mGuideUrl", guideUrl);
		editor.putLong("mGuideBeginTime", guideBeginTime);
		editor.putLong("mGuideEndTime", guideEndTime);
	}

	@Override
	public void restore(SharedPreferences prefs) {
		firstLaunch = prefs.getBoolean("isFirstLaunchApp", true);
		// Both timestamps default to the current time in whole seconds, for example 12345678999 ms
		// gives 12345678, so before anything is saved the two are equal.
		serverTimeStamp = prefs.getLong("mServerTimeStamp", System.currentTimeMillis()/1000);
		phoneTimeStamp = prefs.getLong("mPhoneTimeStamp",System.currentTimeMillis()/1000);
		nearDynamicJson = prefs.getString("mNearDynamicJSON", "");
		nearPeopleJson = prefs.getString("mNearPeopleJSON", "");
		nearGroupJson = prefs.getString("mNearGroupJSON", "");
		// Until a tourist id has been saved, each restore creates a new "ZQ_" id from the current
		// milliseconds, so the id only stays the same across launches after a write.
		touristUid = prefs.getString("mTouristUid", "ZQ_" + System.currentTimeMillis());
		// When nothing is stored, delay defaults to 604800.
		delay = prefs.getInt("delay",604800);
		// The storage credentials, bucket and centers default to empty strings, not null, so
		// callers cannot use null to tell whether they were ever set.
		accessKey = prefs.getString("accessKey", "");
		secretKey = prefs.getString("secretKey", "");
		bucket = prefs.getString("bucket","");
		dataCenter = prefs.getString("dataCenter", "");
		thumbnailCenter = prefs.getString("thumbnailCenter", "");
		province = prefs.getString("province", "");
		city = prefs.getString("city", "");
		latitude = prefs.getString("lat", "");
		longitude = prefs.getString("lng", "");
		roam = prefs.getBoolean("isRoam", false);
		serviceTeam = prefs.getString("zqServiceTeam","");
		guidePhoto = prefs.getString("mGuidePhoto","");
		guideUrl = prefs.getString("mGuideUrl", "");
		// A guide window of 0 to 0 is what restore gives when no guide has been saved.
		guideBeginTime = prefs.getLong("mGuideBeginTime", 0);
		guideEndTime = prefs.getLong("mGuideEndTime", 0);
	}

	public String getNearPeopleJson() {
		return nearPeopleJson;
	}

	public void setNearPeopleJson(String nearPeopleJson) {
		this.nearPeopleJson = nearPeopleJson;
	}

	public String getNearGroupJson() {
		return nearGroupJson;
	}

	public void setNearGroupJson(String nearGroupJson) {
		this.nearGroupJson = nearGroupJson;
	}

	public String getNearDynamicJson() {
		return nearDynamicJson;
	}

	public void setNearDynamicJson(String nearDynamicJson) {
		this.nearDynamicJson = nearDynamicJson;
	}

	@Override
	public String getPrefsName() {
		// This name is fixed, unlike UserAccount, which picks its file from the uid.
		return "hszqim_config";
	}
	
	private boolean firstLaunch;					//是否是第一次启动
	/**
	 * Both timestamps are second counts, because restore's defaults divide milliseconds by 1000.
	 */
	private long serverTimeStamp;					//服务器返回时间
	private long phoneTimeStamp;					//本机记录服务器返回时间
	private String nearDynamicJson;
	private String nearPeopleJson;
	private String nearGroupJson;
	private String touristUid;			//记录游客的身份信息
	private boolean roam = false;
	private String city;
	private String province;
	/**
	 * Coordinates are kept as strings and stored with putString, so any parsing is left to the
	 * caller.
	 */
	private String latitude;
	private String longitude;
	private int delay;					//上传的生效期
	private String accessKey;
	private String secretKey;
	private String bucket;
	private String dataCenter;
	private String thumbnailCenter;
	private long guideBeginTime;
	private long guideEndTime;
	private String guidePhoto;
	private String guideUrl;
	private String serviceTeam;

	public boolean isFirstLaunch() {
		return firstLaunch;
	}

	public void setFirstLaunch(boolean firstLaunch) {
		this.firstLaunch = firstLaunch;
	}

	public long getServerTimeStamp() {
		return serverTimeStamp;
	}

	public void setServerTimeStamp(long mServerTimeStamp) {
		this.serverTimeStamp = mServerTimeStamp;
	}

	public long getPhoneTimeStamp() {
		return phoneTimeStamp;
	}

	public void setPhoneTimeStamp(long mPhoneTimeStamp) {
		this.phoneTimeStamp = mPhoneTimeStamp;
	}

	public String getTouristUid() {
		return touristUid;
	}

	public void setTouristUid(String touristUid) {
		this.touristUid = touristUid;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public String getThumbnailCenter() {
		return thumbnailCenter;
	}

	public void setThumbnailCenter(String thumbnailCenter) {
		this.thumbnailCenter = thumbnailCenter;
	}

	public boolean isRoam() {
		return roam;
	}

	public void setRoam(boolean roam) {
		this.roam = roam;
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

	public String getServiceTeam() {
		return serviceTeam;
	}

	public void setServiceTeam(String serviceTeam) {
		this.serviceTeam = serviceTeam;
	}

	public long getGuideBeginTime() {
		return guideBeginTime;
	}

	public void setGuideBeginTime(long guideBeginTime) {
		this.guideBeginTime = guideBeginTime;
	}

	public long getGuideEndTime() {
		return guideEndTime;
	}

	public void setGuideEndTime(long guideEndTime) {
		this.guideEndTime = guideEndTime;
	}

	public String getGuidePhoto() {
		return guidePhoto;
	}

	public void setGuidePhoto(String guidePhoto) {
		this.guidePhoto = guidePhoto;
	}

	public String getGuideUrl() {
		return guideUrl;
	}

	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}
}
