package cn.garrora.zq.common;

public enum ShareType {
	
	//附近动态分享
	SHARE_NEAR_DYNAMIC,
	
	//最新动态分享
	SHARE_NEWS_DYNAMIC,
	
	//我的动态分享 
	SHARE_MINE_DYNAMIC,
	
	//活动详情分享
	SHARE_TOP_ACTIVITY,
	
	//如何赚钱
	SHARE_MAKE_MONEY
	
}
