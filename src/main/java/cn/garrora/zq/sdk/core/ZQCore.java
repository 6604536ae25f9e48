/*
 * Binds Java to a native core through JNI. Every method is a static native call, so the class
 * holds no Java state and all behaviour lives in the core_jni library. Results come back as
 * primitives, Strings, single ZQParamsExt maps or lists of them. Listener objects passed to the
 * three set*Listener methods are handed to native code for its callbacks. The static block must
 * succeed before any of these methods can be called.
 */
package cn.garrora.zq.sdk.core;

import cn.garrora.zq.sdk.core.listener.ZQConnectionListener;
import cn.garrora.zq.sdk.core.listener.ZQCoreListener;
import cn.garrora.zq.sdk.core.listener.ZQMessageListener;
import cn.garrora.zq.sdk.util.ZQParamsExt;

import java.util.List;

public class ZQCore {

	static {
		// Runs once when the class is initialised, and the platform maps the name to its own file
		// form, such as libcore_jni.so. If loading fails, the first use of ZQCore throws
		// UnsatisfiedLinkError and later uses throw NoClassDefFoundError.
		System.loadLibrary("core_jni");
	}

	public static native void stop();

	public static native int start(String basePath);

	public static native boolean connected();

	public static native int getPort();

	public static native void setPort(int port);

	public static native boolean authed();

	public static native String getUserId();

	public static native String getResource();

	public native static void setResource(String res);

	public native static void reLogin(boolean flag);

	public native static void ping();

	/**
	 * Reports success only as a boolean. getLoginCode is a separate native call that returns an
	 * int.
	 */
	public native static boolean login(String userName, String userPwd,
			String host, String resource, String apn, boolean pushFlag,
			String routingInfo, String configUrl);

	public native static int getLoginCode();

	/**
	 * Returns a single ZQParamsExt rather than a list. Whether it can be null is decided in native
	 * code, so callers should check it before use.
	 */
	public native static ZQParamsExt getConfigInfo();

	public native static int modifyPassword(String oldPwd, String newPwd);

	public native static int forgetPasswd(String userName, String phone,
			String newPwd);

	public native static int register(String userName, String nickName,
			String bPwd, String cPwd, String invitecode, String companyName,
			String companyCode, String vcardId, String emailAddr,
			String phoneNum);

	public native static String getUserType();

	/**
	 * Flags 0 to 4 are the verbose-to-error levels that ZQXmppLog passes in. These two calls
	 * change only native state, which is why ZQXmppLog's setters also write YiLog's static flags.
	 */
	public native static boolean isLogLevelOpened(int flag);

	public native static void setLogLevel(int flag, boolean open);

	/**
	 * The count is passed as a String, not an int, so numeric callers must convert it first.
	 */
	public native static List<ZQParamsExt> getCardList(String count);

	public native static boolean loginByVistor(String strIp, String appName,
			String indicate, List<ZQParamsExt> list, boolean bSSL,
			String subUrl, String strDbPath, String tag);

	public native static List<ZQParamsExt> getHelpList(String keyword,
			int pageindex, double lon, double lan, int type, int pageSize,
			int status);

	public native static List<ZQParamsExt> getHelpListByname(String keyword,
			int pageindex, double lon, double lan, int type, int pageSize,
			int status);

	public native static String generateFileKey(String filePath, boolean flag);

	public native static void setRoutingInfo(String routingInfo);

	public native static int sendMessage(String gcUserPid, String messageBody,
			String type);

	public native static List<ZQParamsExt> getServiceList(String keyword,
			int pageIndex, double lon, double lan, int pageSize, int flag);

	public native static List<ZQParamsExt> getServiceListByName(String keyword,
			int pageIndex, double lon, double lan, int pageSize, int flag);

	public native static boolean isSubscribedUser(String userid);

	public native static int getSubscribeMessageCount();

	public native static List<ZQParamsExt> getSubscribedCardList();

	public native static int subscribeUser(String userId);

	public native static int unsubscribeUser(String userId);

	public native static int getCanIAddHelp();

	public native static int addMyHelp(String pid, String status);

	public native static List<ZQParamsExt> getPublishHelpList(int pageIndex,
			int pageSize);

	public native static List<ZQParamsExt> getJoinedHelpList(int pageIndex,
			int pageSize);

	/**
	 * Three single-user lookups keyed by pid, nickname or vcard id. Each also takes a second
	 * string that is passed unchanged to native code.
	 */
	public native static ZQParamsExt getUserInfo(String pid, String type);

	public native static ZQParamsExt getUserInfoByName(String nickName,
			String flag);

	public native static ZQParamsExt getUserInfoByVcardId(String vcardId,
			String flag);

	public native static List<ZQParamsExt> getUserTag(String indicate);

	public native static int modifyHelp(String pid, String title, String note);

	public native static int reMoveTag(String tagName);

	public native static int addMyTag(List<ZQParamsExt> list,
			String indicateStr);

	public native static List<String> privacyList();

	public native static String getIsTag();

	public native static int setUserInfo(ZQParamsExt param1, String param2);

	public native static List<ZQParamsExt> getHotTag(int pageIndex, int pageSize);

	public native static int setMainTAG(String tagName, int flag);

	public native static List<ZQParamsExt> getRecommendTag(int pageIndex,
			int pageSize);

	public native static int addTagNote(String tagName, String needFlag);

	public native static int setUserMsgSetting(String tagName, String flag,
			String setting);

	public native static void setServerName(String paramIp);

	public native static String getServerName();

	public native static String getClusterIp();

	/**
	 * Each listener setter hands a Java object to native code. Nothing here fixes which thread its
	 * callbacks arrive on, so listener code should not assume it is the caller's thread.
	 */
	public native static void setConnectionListener(
			ZQConnectionListener connListener);

	public native static void setCoreListener(ZQCoreListener listener);

	public native static void setMessageListener(ZQMessageListener listener);

	public native static List<ZQParamsExt> getGarrery(String pid, int pageIndex,
			int pageSize);

	public native static int addGarreryItem(ZQParamsExt param);

	public native static int addGarreryItems(List<ZQParamsExt> params);

	public native static int modifyGarrery(String pid, String note);

	public native static int removeGarrery(String pid);

	public native static int reMoveMyHelp(String blogPid, String note);

	public native static String getMsgId();

	public native static ZQParamsExt sendSubscribeMessage(String msgId,
			String tagName);

	public native static int feedback(int channel, String param2, String param3,
			String param4, String param5);

	public native static int removeHelp(String pid);

	public native static List<ZQParamsExt> getContact();

	public native static int modifyContact(ZQParamsExt param);

	public native static int removeContact(String name);

	public native static int addNote(String pid, String note);

	public native static void setMsgReceipt(boolean flag);

	/**
	 * Takes latitude before longitude, while getHelpList and getServiceList take lon before lan,
	 * so check the argument order when passing coordinates.
	 */
	public native static int updateLBS(double latitude, double longitude,
			String address);

	public native static String getPushToken();

	/**
	 * Returns a list of ZQParamsExt instead of an int status, unlike the other add calls. It takes
	 * latitude before longitude.
	 */
	public native static List<ZQParamsExt> addHelp(String title, String id,
			String pname, double latitude, double longitude, String address,
			String serverpid, int number, int pageSize, String text);

	public native static int addCard(String cardName);

	public native static int modifyCardId(String vcardId);

	public native static int setUserServiceTime(String paramString1, String paramString2, String paramString3);

	public native static int setUserIsFindById(String paramString1, String paramString2);
	
	public native static int removeCard(String cardId);

	public native static List<ZQParamsExt> getCardListByUid(String cardId, String uid);
	
	
	public native static List<ZQParamsExt> getCardListByUName(String strUserId, String uName);
	
	public native static int setUserServiceAddress(String paramString1, String paramString2, String paramString3, String paramString4);

	
	public native static List<ZQParamsExt> getCardListById(String userId, String cardId);

	public native static int addBlockingItem(ZQParamsExt param);

	public native static int removeBlockingItem(ZQParamsExt param);

	public native static boolean isBlocked(String userId);
	
	public native static int setUserIsOpenCard(String userId, String isOpenCard);

	public native static int setUserIntroduction(String userId, String introduction);

	/**
	 * Passes the whole contact list in one call, with the overwrite boolean forwarded unchanged to
	 * native code.
	 */
	public native static int uploadContacts(List<ZQParamsExt> contacts,boolean overwrite);
	
	/**
	 * Both arguments are plain Strings, and the int result is whatever status the native core
	 * returns.
	 */
	public native static int report(String username, String reasons);
	
}
