/*
 * Holds the SDK's saved login and settings as plain fields, and maps each field to a key in the
 * preferences file named by getPrefsName. getInstance builds a fresh object and reads it through
 * YiPrefsKeeper on every call, so each caller has its own copy. Changes reach storage only through
 * save(Context), and a copy read earlier keeps its old values. XmppBinder saves the account after
 * a successful login and checks it in connect through isLoggedOut.
 */
package cn.garrora.zq.sdk.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.garrora.zq.sdk.api.ZQXmppConstant;

import com.dalvitec.support.util.YiPrefsKeeper;

/**
 * SDK 自己保存的登录状态（ZQSDK_SP）：登录的用户 id、帐号和密码（自动登录用）、路由信息、推送的求助，
 * 以及消息通知是否显示详情（声音和振动在 DemoHelper 的 DemoModel 里）。
 */
public class UserInfoProvider implements YiPrefsKeeper.YiPrefsKeepable {

	private String userId;
	private String account;
	private String password;
	/**
	 * Read as false when never saved, so a fresh install counts as logged out.
	 */
	private boolean autoLogin;
	private String routingInfo;
	private String pushHelpList;
	/**
	 * Read as true when never saved.
	 */
	private boolean showMsgDetails;
	private String lastUploadTime;
	private String lastDownloadTime;
	/** 我的名片在本机改过（EditInfoActivity 保存后置位） */
	private boolean vcardUpdated;

	public static UserInfoProvider getInstance(Context context) {
		// A new object on every call; nothing here is cached or shared between callers.
		UserInfoProvider provider = new UserInfoProvider();
		YiPrefsKeeper.read(context, provider);
		return provider;
	}

	public void save(Context context) {
		// Writes every field, so values left null in this copy are written as null too.
		YiPrefsKeeper.write(context, this);
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		// Each key must match the one used in restore, or the value is lost between runs.
		editor.putString(ZQXmppConstant.KEY_USERID, userId);
		editor.putString(ZQXmppConstant.KEY_USERNAME, account);
		editor.putString(ZQXmppConstant.KEY_PASSWD, password);
		editor.putBoolean(ZQXmppConstant.KEY_AUTO_LOGIN, autoLogin);
		editor.putString("routinginfo", routingInfo);
		editor.putString("pushhelp", pushHelpList);
		editor.putBoolean("showmsgdetails", showMsgDetails);
		editor.putString("lastupload", lastUploadTime);
		editor.putString("lastdownload", lastDownloadTime);
		editor.putBoolean("vcardupdated", vcardUpdated);
	}

	@Override
	public void restore(SharedPreferences prefs) {
		// Missing keys give null strings and false flags, except showmsgdetails, which defaults to
		// true.
		userId = prefs.getString(ZQXmppConstant.KEY_USERID, null);
		account = prefs.getString(ZQXmppConstant.KEY_USERNAME, null);
		password = prefs.getString(ZQXmppConstant.KEY_PASSWD, null);
		autoLogin = prefs.getBoolean(ZQXmppConstant.KEY_AUTO_LOGIN, false);
		routingInfo = prefs.getString("routinginfo", null);
		pushHelpList = prefs.getString("pushhelp", null);
		showMsgDetails = prefs.getBoolean("showmsgdetails", true);
		lastUploadTime = prefs.getString("lastupload", null);
		lastDownloadTime = prefs.getString("lastdownload", null);
		vcardUpdated = prefs.getBoolean("vcardupdated", false);
	}

	@Override
	public String getPrefsName() {
		return ZQXmppConstant.ZQSDK_SP;
	}

	/** 没有可自动登录的帐号 */
	public boolean isLoggedOut() {
		// For example, autoLogin true with account "" still counts as logged out, so connect will
		// not try to log in.
		return !autoLogin || TextUtils.isEmpty(account);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getRoutingInfo() {
		return routingInfo;
	}

	public void setRoutingInfo(String routingInfo) {
		this.routingInfo = routingInfo;
	}

	public String getPushHelpList() {
		return pushHelpList;
	}

	public void setPushHelpList(String pushHelpList) {
		this.pushHelpList = pushHelpList;
	}

	/** 消息通知是否显示消息详情 */
	public boolean isShowMsgDetails() {
		return showMsgDetails;
	}

	public void setShowMsgDetails(boolean showMsgDetails) {
		this.showMsgDetails = showMsgDetails;
	}

	/** 上次上传通讯录的时间 */
	public String getLastUploadTime() {
		return lastUploadTime;
	}

	public void setLastUploadTime(String lastUploadTime) {
		this.lastUploadTime = lastUploadTime;
	}

	/** 上次恢复通讯录的时间 */
	public String getLastDownloadTime() {
		return lastDownloadTime;
	}

	public void setLastDownloadTime(String lastDownloadTime) {
		this.lastDownloadTime = lastDownloadTime;
	}

	public void setVcardUpdated(boolean vcardUpdated) {
		this.vcardUpdated = vcardUpdated;
	}
}
