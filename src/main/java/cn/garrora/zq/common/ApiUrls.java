/*
 * Collects the server endpoint and web page addresses the app calls, each built by appending a
 * path to BASE_URL. Every value is a constant expression, so javac inlines the strings into the
 * classes that read them, and changing a path means recompiling those callers. HOST repeats the
 * host part of BASE_URL and must be edited along with it, while WEBSITE_URL is on a different
 * host. Some pairs resolve to the same string, such as GET_GROUP_DATA_URL and
 * GET_GROUP_DATA_2_URL, so editing only one of them makes the two diverge.
 */
package cn.garrora.zq.common;

/**
 * Api接口地址
 */
public class ApiUrls {

	// 众圈域名
	public static final String BASE_URL = "http://api.social.example";

	// 域名
	public static final String HOST = "api.social.example";

	// 登陆接口
	public static final String LOGIN_URL = BASE_URL + "/hs_zqserver/user/userlogin.jsp";

	// 注册接口
	public static final String REGISTER_USER_URL = BASE_URL + "/hs_zqserver/user/userregister.jsp";

	public static final String CHECK_UPDATE_URL = BASE_URL + "/hs_zqserver/checkupdate/checkupdate.jsp";

	/**
	 * Sits directly under /hs_zqserver rather than in a feature folder, as do GET_TIME_URL,
	 * AL_CONFIG_URL and a few others such as ABOUT_US_URL.
	 */
	public static final String SEND_MSG_URL = BASE_URL + "/hs_zqserver/sendmsg.jsp";
	
	// 更新lbs信息
	public static final String UPDATE_LBS_URL = BASE_URL + "/hs_zqserver/user/updatelbs.jsp";
	
	// 获取系统时间
	public static final String GET_TIME_URL = BASE_URL + "/hs_zqserver/gettime.jsp";

	// 获取配置信息
	public static final String AL_CONFIG_URL = BASE_URL + "/hs_zqserver/alconfig.jsp";

	// 获取附近动态URL
	public static final String NEAR_DYNAMIC_URL = BASE_URL + "/hs_zqserver/userdynamic/getneardynamic.jsp";

	// 点赞URL
	public static final String USER_PRAISE_URL = BASE_URL + "/hs_zqserver/userdynamic/userpraise.jsp";

	// 获得评论URL
	public static final String GET_DYNAMIC_COMMENT_URL = BASE_URL + "/hs_zqserver/userdynamic/getdcomment.jsp";

	// 更新动态显示
	public static final String REVIEW_DYNAMIC_URL = BASE_URL + "/hs_zqserver/userdynamic/reviewuserdynamic.jsp";

	// 删除评论URL
	public static final String DELETE_DYNAMIC_COMMENT_URL = BASE_URL + "/hs_zqserver/dcomment/deletedcomment.jsp";

	// NEARBY_PERSON_URL 附近的人URL
	public static final String NEARBY_PERSON_URL = BASE_URL + "/hs_zqserver/nearby/nearbyperson.jsp";

	// 获取附近的群URL
	public static final String NEAR_GROUP_URL = BASE_URL + "/hs_zqserver/zqgroup/zqneargroup.jsp";

	// 添加收藏的URL
	public static final String ADD_COLLECTION_URL = BASE_URL + "/hs_zqserver/collection/addcollection.jsp";

	// 分享动态URL
	public static final String SHARE_DYNAMIC_URL = BASE_URL + "/hs_zqweb/html/share_dynamic.html?";

	// 获取自己群列表的URL
	public static final String MY_GROUP_LIST_URL = BASE_URL + "/hs_zqserver/zqgroup/getmyzqgroup.jsp";

	// 获取好友列表URL
	public static final String GET_FRIEND_LIST_URL = BASE_URL + "/hs_zqserver/friendlist/getfriendlist.jsp";

	// 获取群组用户信息
	public static final String GET_GROUP_USER_LIST_URL = BASE_URL + "/hs_zqserver/zqgroup/getgroupuserlist.jsp";

	// 获取用户信息的URL(单个)
	public static final String GET_USER_INFO_URL = BASE_URL + "/hs_zqserver/user/getuserinfo.jsp";

	// 获取我的动态URL
	public static final String GET_MY_DYNAMIC_URL = BASE_URL + "/hs_zqserver/userdynamic/getmydynamic.jsp";

	// 删除动态URL
	public static final String DELETE_DYNAMIC_URL = BASE_URL + "/hs_zqserver/userdynamic/deldynamic.jsp";

	// 添加群URL
	public static final String ADD_GROUP_URL = BASE_URL + "/hs_zqserver/zqgroup/addzqgroup.jsp";

	// 更新修改群信息URL
	public static final String UPDATE_GROUP_URL = BASE_URL + "/hs_zqserver/zqgroup/updatezqgroup.jsp";

	// 解散群
	public static final String DELETE_GROUP_URL = BASE_URL + "/hs_zqserver/zqgroup/deletezqgroup.jsp";

	// 我创建的群删除成员
	public static final String DELETE_MY_GROUP_USER_URL = BASE_URL + "/hs_zqserver/zqgroup/delmygroupuser.jsp";

	// 添加群成员
	public static final String ADD_GROUP_USER_URL = BASE_URL + "/hs_zqserver/zqgroup/addgroupuser.jsp";

	// 获取群信息
	public static final String GET_GROUP_DATA_URL = BASE_URL + "/hs_zqserver/zqgroup/getzqgroupdata.jsp";

	// 退出群
	public static final String DELETE_GROUP_USER_URL = BASE_URL + "/hs_zqserver/zqgroup/delgroupuser.jsp";

	// 添加朋友URL
	public static final String ADD_FRIEND_URL = BASE_URL + "/hs_zqserver/friendlist/addfriendlist.jsp";

	// 删除好友
	public static final String DELETE_FRIEND_URL = BASE_URL + "/hs_zqserver/friendlist/delfriendlist.jsp";

	// 拉黑
	public static final String ADD_BLACK_URL = BASE_URL + "/hs_zqserver/blacklist/addblack.jsp";

	// 举报
	public static final String ADD_REPORT_URL = BASE_URL + "/hs_zqserver/zqreport/addzqreport.jsp";

	/**
	 * Shares the /blacklist folder with ADD_BLACK_URL and GET_BLACK_LIST_URL, so moving that
	 * folder on the server means updating all three constants.
	 */
	public static final String DELETE_BLACK_URL = BASE_URL + "/hs_zqserver/blacklist/deleteblack.jsp";

	// 更新好友备注
	public static final String UPDATE_FRIEND_URL = BASE_URL + "/hs_zqserver/friendlist/updatefriendlist.jsp";

	// 获取离线文件
	public static final String GET_OFFLINE_FILE_URL = BASE_URL + "/hs_zqserver/oflinefile/getoflinefile.jsp";

	// 删除个人相册图片接口
	public static final String DELETE_PHOTO_URL = BASE_URL + "/hs_zqserver/user/delphoto.jsp";

	// 更新离线文件
	public static final String UPDATE_OFFLINE_FILE_URL = BASE_URL + "/hs_zqserver/oflinefile/updateoflinefile.jsp";

	// 检查群数目
	public static final String CHECK_GROUP_COUNT_URL = BASE_URL + "/hs_zqserver/zqgroup/checkgroupcount.jsp";

	// 获取我的收藏URL
	public static final String GET_COLLECTION_LIST_URL = BASE_URL + "/hs_zqserver/user/getcollectionlist.jsp";

	// 删除我的收藏URL
	public static final String DELETE_COLLECTION_URL = BASE_URL + "/hs_zqserver/collection/delcollection.jsp";

	// 更新众圈币URL
	public static final String ADD_ZQ_MONEY_URL = BASE_URL + "/hs_zqserver/user/addzqmoney.jsp";

	// 添加离线文件URL
	public static final String ADD_OFFLINE_FILE_LIST_URL = BASE_URL + "/hs_zqserver/oflinefile/addoflinefilelist.jsp";

	// 更新主页背景URL
	public static final String UPDATE_BACK_IMAGE_URL = BASE_URL + "/hs_zqserver/user/updatebackimg.jsp";

	// 更新用户信息URL
	public static final String UPDATE_MY_INFO_URL = BASE_URL + "/hs_zqserver/user/updatemyinfo.jsp";

	// 获取个人信息URL
	public static final String GET_MY_INFO_URL = BASE_URL + "/hs_zqserver/user/getmyinfo.jsp";

	// 更新用户身份证号URL
	public static final String UPDATE_CARD_ID_URL = BASE_URL + "/hs_zqserver/card/updatecardid.jsp";

	// 更新用户密码URL
	public static final String UPDATE_USER_PWD_URL = BASE_URL + "/hs_zqserver/user/updateuserpwd.jsp";

	// 添加审核用户URL
	public static final String ADD_CHECK_USER_INFO_URL = BASE_URL + "/hs_zqserver/checkuserinfo/addcheckuserinfo.jsp";

	// 获取审核用户信息URL
	public static final String GET_CHECK_USER_INFO_URL = BASE_URL + "/hs_zqserver/checkuserinfo/getcheckuserinfo.jsp";

	// 获取认证信息URL
	public static final String GET_CERTIFICATION_URL = BASE_URL + "/hs_zqserver/getcertification.jsp";

	// 设置自动回复URL
	public static final String UPDATE_AUTO_REPLY_URL = BASE_URL + "/hs_zqserver/user/updateautoreply.jsp";

	// 添加意见反馈URL
	public static final String ADD_FEEDBACK_URL = BASE_URL + "/hs_zqserver/feedback/addfeedback.jsp";

	// 关于我们
	public static final String ABOUT_US_URL = BASE_URL + "/hs_zqserver/getaboutus.jsp";

	// 注册信息
	public static final String REGISTER_URL = BASE_URL + "/hs_zqserver/getregister.jsp";

	// 获取我的标签
	public static final String GET_USER_TAG_URL = BASE_URL + "/hs_zqserver/usertag/getusertag.jsp";

	// 众圈网址
	public static final String WEBSITE_URL = "http://www.social-home.example/";

	// 忘记密码
	public static final String FORGET_PASSWORD_URL = BASE_URL + "/hs_zqserver/user/forgetpwd.jsp";

	//获取引导页图片地址
	public static final String GET_GUIDE_PIC_INFO_URL = BASE_URL + "/hs_zqserver/guidepicinfo/getguidepicinfo.jsp";

	//检查字段
	public static final String CHECK_FIELD_URL = BASE_URL + "/hs_zqserver/user/checkfield.jsp";

	// 添加动态URL
	public static final String ADD_DYNAMIC_URL = BASE_URL + "/hs_zqserver/userdynamic/adddynamic.jsp";

	public static final String ADD_USER_RADIO_URL = BASE_URL + "/hs_zqserver/userradio/adduserradio.jsp";

	// 获取群信息
	public static final String GET_GROUP_DATA_2_URL = BASE_URL + "/hs_zqserver/zqgroup/getzqgroupdata.jsp";
	
	//检查点赞
	public static final String CHECK_PRAISE_URL = BASE_URL + "/hs_zqserver/userdynamic/checkpraise.jsp";
	//根据id获取动态
	public static final String GET_DYNAMIC_BY_ID_URL = BASE_URL + "/hs_zqserver/userdynamic/getdynamicbyid.jsp";
	
	//获取客服信息
	public static final String GET_CUSTOMER_URL = BASE_URL + "/hs_zqserver/customer/getcustomer.jsp";
	//获取引导页URL
	public static final String GET_GUIDE_PIC_INFO_2_URL = BASE_URL + "/hs_zqserver/guidepicinfo/getguidepicinfo.jsp";
	
	//获取用户系统通知
	public static final String GET_SYS_NOTICE_URL = BASE_URL + "/hs_zqserver/sysnotice/getusersysnotice.jsp";
	
	//获取标签
	public static final String GET_TAG_URL = BASE_URL + "/hs_zqserver/tag/gettag.jsp";
	
	//添加自定义的标签
	public static final String ADD_CUSTOM_TAG_URL = BASE_URL + "/hs_zqserver/usertag/addcustomtag.jsp";
	
	//删除自定义标签
	public static final String DELETE_USER_TAG_URL = BASE_URL + "/hs_zqserver/usertag/delteusertag.jsp";
	
	//设置用户标签
	public static final String SET_USER_TAG_URL = BASE_URL + "/hs_zqserver/usertag/setusertag.jsp";
	
	//获取黑名单
	public static final String GET_BLACK_LIST_URL = BASE_URL + "/hs_zqserver/blacklist/getmyblacklist.jsp";

	/**
	 * @Description:getusersigninfo 个人的签到信息.
	 */
	public static final String GET_USER_SIGN_INFO_URL = BASE_URL + "/hs_zqserver/user/getusersigninfo.jsp";

	//更新众圈币URL
	public static final String ADD_ZQ_MONEY_2_URL = BASE_URL + "/hs_zqserver/user/addzqmoney.jsp";

	//众圈币页面URL
	public static final String ZQ_MONEY_PAGE_URL = BASE_URL + "/hs_zqweb/html/zqmoney.html";
	//众圈币奖励明细
	public static final String ZQ_MONEY_DETAIL_PAGE_URL = BASE_URL + "/hs_zqweb/html/zqmoney_detailed.html";

	//附近的人圈子URL
	public static final String CIRCLES_PAGE_URL = BASE_URL + "/hs_zqweb/html/circleszq.jsp";

	//众圈币领取规则URL
	public static final String ZQ_MONEY_RULE_PAGE_URL = BASE_URL + "/hs_zqweb/html/zqmoney_rule.html";

	/**
	 * Like the other *_PAGE_URL constants, this points at a page under /hs_zqweb/html rather than
	 * a /hs_zqserver endpoint; CIRCLES_PAGE_URL is the one page there ending in .jsp.
	 * SHARE_DYNAMIC_URL also sits under /hs_zqweb and ends in ?, so callers append query
	 * parameters to it directly.
	 */
	public static final String SWEEP_PAGE_URL = BASE_URL + "/hs_zqweb/html/sweep.html";

	//众圈币用户通过推广给其它人
	public static final String ZQ_GENERALIZE_PAGE_URL = BASE_URL + "/hs_zqweb/html/zqgeneralize.html";

	//活动推广页
	public static final String GENERALIZE_ACTIVITY_PAGE_URL = BASE_URL + "/hs_zqweb/html/generalize_activity.html";

	//判断是否为有效的推广者
	public static final String CHECK_EXTENSIONER_URL = BASE_URL + "/hs_zqserver/user/checkextensioner.jsp";

	//判断用户一天是否可以领取礼物
	public static final String CHECK_USER_GIFT_URL = BASE_URL + "/hs_zqserver/user/checkusergift.jsp";

	
}
