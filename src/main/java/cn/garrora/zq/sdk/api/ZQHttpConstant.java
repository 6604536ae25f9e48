/*
 * URL and request-parameter constants for the SDK's HTTP calls. HTTP_URL and HTTP_WEB_URL are
 * built from ZQCore.getClusterIp() on ports 5280 and 8099, and most PATH_ constants append an /api
 * endpoint to HTTP_URL. PATH_SHARE and PATH_UPDATE hang off HS_OFFICE instead. The lowercase
 * string values further down serve as request key names.
 */
package cn.garrora.zq.sdk.api;

import cn.garrora.zq.sdk.core.ZQCore;

public class ZQHttpConstant {

	public static final String HS_OFFICE = "http://www.company.example/";

	/**
	 * Evaluated once, when the class is first loaded, so every derived URL keeps the cluster IP
	 * returned at that moment.
	 */
	public static final String HTTP_IP = ZQCore.getClusterIp();
	
	public static final String HTTP_URL = "http://" + HTTP_IP + ":5280";
	
	public static final String HTTP_WEB_URL = "http://" + HTTP_IP + ":8099";

	public static final String PATH_TAG = HTTP_URL + "/api/tag";

	public static final String PATH_PROTOCOL = HTTP_URL + "/api/zq_document";

	/**
	 * Ends with "uid=", so callers append the user id to build a full share link.
	 */
	public static final String PATH_SHARE = HS_OFFICE
			+ "share_card.html?uid=";

	public static final String PATH_SMSCODE_REGISTER = HTTP_URL
			+ "/api/smscode_register";

	public static final String PATH_SMSCODE_FORGET = HTTP_URL
			+ "/api/smscode_forget";

	public static final String PATH_REGISTER = HTTP_URL
			+ "/api/zq_httpregister";

	public static final String PATH_UPDATE = HS_OFFICE + "download.do";

	public static final String PATH_CHECK = HTTP_URL + "/api/checkupdate";
	
	public static final String PATH_SYSTEM_DATA = HTTP_URL+"/api/zq_serverdate";

	public static final String ACTIVE_USER = HTTP_URL+"/api/zq_loginnote";
	
	public static final String ZQ_ABOUTUS = "aboutus";
	public static final String ZQ_PRIVACY = "privacy";
	public static final String ZQ_REGISTER = "register";
	
	public static final String PATH_FORGET_PASSWORD = HTTP_URL+"/api/forgetpwd";
	
	/**
	 * Key names whose values come from ZQXmppConstant's platform, channel, version and network
	 * fields.
	 */
	public static final String FID = "fid";

	public static final String PLATFORM = "platform";

	public static final String CHANNEL = "channel";

	public static final String PHONE_VERSION = "phoneversion";

	public static final String VERSION = "version";
	
	public static final String USERNAME = "username";
	
	public static final String UID = "uid";
	
	public static final String TYPE = "type";
	
	public static final String ID = "id";
	
	public static final String LIMIT = "limit";

    public static final String ISSHOW = "isshow";
    
    public static final String NETWORK = "network";
}
