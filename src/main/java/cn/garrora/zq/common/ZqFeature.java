package cn.garrora.zq.common;

/**
 * 众圈应用功能点
 */
public enum ZqFeature {

	/** 附近动态 */
	NEAR_DYNAMIC,

	/** 附近邮件 */
	NEAR_MAIL,

	/** 附近群 */
	NEAR_GROUP,

	/** 邮圈-加群 */
	MAIL_ADD_GROUP,

	/** 个人主页-发表动态 */
	PUBLISH_DYNAMIC,

	/** 圈子-发布公益 */
	PUBLISH_COMMON_WEAL,
	
	/** 百度定位 */
	BAIDU_MAP,
	
	/** lbs信息更新 */
	UPDATA_LBS,
	
	/** 注册*/
	REGISTER,
	
	/** 登录*/
	LOGIN,
	
	/** 服务团队*/
	SERVICE_TEAM,

	/** 附近求助与服务 */
	NEAR_HELP
}
