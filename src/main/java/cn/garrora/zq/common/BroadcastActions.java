/*
 * Defines the action strings that components use to send and match broadcasts; a receiver reacts
 * only when the string matches exactly.
 */
package cn.garrora.zq.common;

public class BroadcastActions {

	// 登录广播
	public static final String ACTION_LOGIN = "BROAD_LOGIN";
	
	// 布局广播
	public static final String ACTION_LAYOUT = "BROAD_LAYOUT";
	
	// 活动广播
	public static final String ACTION_ACTIVITY = "BROAD_ACTIVITY";
	
	// 动态广播
	public static final String ACTION_DYNAMIC = "BROAD_DYNAMIC";
	
	// 有漫游
	public static final String ACTION_START_ROAM = "START_ROAM";

	// 附近 、邮圈快速返回第一个选项卡
	public static final String ACTION_NEAR_BACK_FIRST = "BROAD_NEAR_BACK_FIRSR";
	/**
	 * Differs from ACTION_NEAR_BACK_FIRST only in MAIL, so receivers can tell the two tabs apart.
	 */
	public static final String ACTION_MAIL_BACK_FIRST = "BROAD_MAIL_BACK_FIRSR";

	//火起来广播
	public static final String ACTION_FIRE_UP = "BROAD_FIRE_UP";
	
	public static final String ACTION_LBS_UPDATE = "BROAD_LBS_UPDATE";
	
	/**
	 * Unlike most actions here, this value has no BROAD_ prefix.
	 */
	public static final String ACTION_NOTIFICATION_EXIT = "NOTIFICATION_EXIT";
}
