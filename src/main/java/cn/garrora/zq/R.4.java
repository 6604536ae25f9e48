package cn.garrora.zq;

// Generated resource-ID holder class R: string, style and styleable resource identifiers.
public final class R {
	public static final class string {
		public static final int str_back=0x7f060077;
		public static final int str_loading=0x7f060075;
		public static final int str_ok=0x7f060076;
		public static final int str_title = 0x7f060078;
		public static final int user_card = 0x7f06008d;
		public static final int text_ack_msg=0x7f06007f;
		public static final int text_delivered_msg=0x7f060080;
		public static final int voice_prefix=0x7f0600ad;
		public static final int video=0x7f0600aa;
		public static final int voice=0x7f0600c2;
		public static final int voice_call=0x7f0600ae;
		public static final int str_today=0x7f0601ce;
		public static final int str_tomorrow=0x7f0601cf;
		public static final int str_day_after_tomorrow=0x7f0601d0;
		public static final int str_yesterday=0x7f0601d1;
		public static final int str_day_before_yesterday=0x7f0601d2;
		public static final int str_month=0x7f0601d4;
		public static final int str_year=0x7f0601d3;
		public static final int str_after=0x7f0601cc;
		public static final int str_before=0x7f0601cb;
		public static final int str_hour=0x7f0601cd;
		public static final int str_minute=0x7f0601d7;
		public static final int str_second=0x7f0601d8;
		public static final int str_date_day=0x7f0601d5;
		public static final int str_day=0x7f0601d6;
		public static final int str_dot=0x7f0601d9;
		
		public static final int welcome_whats1_text_one = 0x7f0601e3;
		public static final int welcome_whats1_text_two = 0x7f0601e4;
		public static final int welcome_whats1_text_san = 0x7f0601e5;
		public static final int welcome_whats2_text_one = 0x7f0601e6;
		public static final int welcome_whats2_text_two = 0x7f0601e7;
		public static final int welcome_whats3_text_one = 0x7f0601e8;
		public static final int welcome_whats3_text_two = 0x7f0601e9;
		public static final int welcome_whats3_button_one = 0x7f0601ea;
		
		
		public static final int unable_to_connect=0x7f0600f3;
		
		public static final int voiceReminder = 0x7f0602b1;
		public static final int uploadPhotoHint = 0x7f0602b5;
		
		public static final int take_photo = 0x7f0601c0;
		public static final int the_current_group = 0x7f06011d;
		public static final int you_are_group = 0x7f06011c;
		public final static int sure_to_empty_this=0x7f060136;
		public final static int the_current_network=0x7f06014e;
		public static final int unable_to_get_loaction = 0x7f06010e;
		public static final int user_name=0x7f0600ea;
		public final static int write_message=0x7f060242;
		public static final int write_a_reply=0x7f0603c6;
		public static final int will_send_head = 0x7f060245;
		public static final int will_send_end = 0x7f060246;
		public static final int version = 0x7f06022f;
		public static final int systemCache = 0x7f060238;
		public static final int upload_title =0x7f06022b;
		public static final int upload_titles =0x7f06022c;
		public static final int upload = 0x7f060229;
		public static final int uploadImage = 0x7f06022a;
		public static final int upload_error = 0x7f06022d;
		public static final int upload_success = 0x7f06022e;
		public static final int successfulCases = 0x7f060258;
		public static final int what_Dynamic = 0x7f06025b;
		public static final int what_broadcast = 0x7f06025c;
		public static final int text_description = 0x7f060251;
		public static final int welfare = 0x7f0602e3;
		public static final int zq_service = 0x7f0603e7;
		
		public static final int take_photo_no_permission = 0x7f0603cb;
		
		public static final int toast_updatenick_success = 0x7f0601a9;
		public static final int toast_nick_not_isnull = 0x7f0601a5;
		public static final int toast_updatephoto_success = 0x7f0601ab;
		public static final int toast_no_support =0x7f0601a1;
		public static final int update_group_error=0x7f06035e;
		public static final int toast_updatenick_fail=0x7f0601aa;
		public static final int toast_updatephoto_fail=0x7f0601ac;
		
		public static final int zqmoney = 0x7f0602e9;
		public static final int str_register_sucess = 0x7f0603ab;
		public static final int verification_code_null = 0x7f0603a7;
		public static final int str_second_get = 0x7f0603ae;
		public static final int str_password_sucess = 0x7f0603aa;
		public static final int take_photo_error = 0x7f0603ca;
		public static final int sweep_my_card = 0x7f060394;
		public static final int tip = 0x7f0601c6;
		public static final int title_user_profile = 0x7f06019c;
		public static final int temporary_does_not = 0x7f060142;
		public static final int xsearch_loading  = 0x7f060064;
		public static final int start_time  = 0x7f0601da;
		public static final int with_senden  = 0x7f060295;
		public static final int zq_id  = 0x7f06028e;
		public static final int submitAudit = 0x7f0602bc;
		public static final int trueName = 0x7f0602b9;
		public static final int termsService = 0x7f060268;
		public static final int termsServices = 0x7f060269;
		public static final int wobbleShare = 0x7f06026f;
		public static final int wobbleHint = 0x7f060270;
		public static final int updatee = 0x7f060266;
		public static final int vipnamestring = 0x7f0602e1;
		public static final int update_black_list = 0x7f060186;
		public static final int update_contact_list = 0x7f060185;
		public static final int update_groups = 0x7f060187;
		public static final int update_black_list_failed = 0x7f060189;
		public static final int update_contact_list_failed = 0x7f060188;
		public static final int update_groups_failed = 0x7f06018a;
		public static final int yangshengqi = 0x7f0600c5;
		
		/*-------------ID--------sharesdk---------------*/
		public static final int ssdk_pinterest_client_inavailable=0x7f060017;
		public static final int ssdk_twitter=0x7f060028;
		public static final int ssdk_renren=0x7f060029;
		public static final int ssdk_qzone=0x7f060023;
		public static final int ssdk_sinaweibo=0x7f060021;
		public static final int ssdk_tencentweibo=0x7f060022;
		public static final int ssdk_wechat=0x7f060024;
		public static final int ssdk_wechatmoments=0x7f060025;
		public static final int ssdk_wechatfavorite=0x7f060026;
		public static final int ssdk_shortmessage=0x7f06002c;
		public static final int ssdk_weibo_oauth_regiseter=0x7f060011;
		public static final int ssdk_weibo_upload_content=0x7f060013;
		public static final int ssdk_website=0x7f060012;
		public static final int ssdk_oks_share_to=0x7f060004;
		public static final int ssdk_oks_sharing=0x7f060003;
		public static final int ssdk_yixin=0x7f06003d;
		public static final int ssdk_yixin_client_inavailable=0x7f060019;
		public static final int ssdk_yixinmoments=0x7f06003e;
		public static final int ssdk_qq_client_inavailable=0x7f060016;
		public static final int ssdk_wechat_client_inavailable=0x7f060014;
		public static final int ssdk_whatsapp=0x7f060044;
		public static final int ssdk_whatsapp_client_inavailable=0x7f06001d;
		public static final int ssdk_youdao=0x7f060031;
		public static final int ssdk_vkontakte=0x7f06003b;
		public static final int ssdk_sohumicroblog = 0x7f06002d;
		public static final int ssdk_sohusuishenkan = 0x7f06002e;
		
		public static final int ssdk_tumblr=0x7f060039;
		public static final int ssdk_pinterest = 0x7f060037;
		public static final int ssdk_pocket = 0x7f060045;
		public static final int ssdk_qq = 0x7f060036;
		
		public static final int ssdk_share_to_baidutieba=0x7f060051;
		public static final int ssdk_share_to_qzone=0x7f060052;
		public static final int ssdk_share_to_qq=0x7f060053;
		public static final int ssdk_share_to_qzone_default=0x7f060056;
		public static final int ssdk_use_login_button=0x7f060057;
		public static final int ssdk_share_to_mingdao=0x7f060055;
	}
	
	public static final class style {
		public static final int AnimFade = 0x7f07000a;
		public static final int HeadScale = 0x7f070018;
		public static final int UpadteDialogStyle = 0x7f070004;
		public static final int Anim_style = 0x7f070010;
		public static final int ActionSheetStyleIOS7 = 0x7f070000;
		public static final int AlertDialogStyle = 0x7f070003;
		public static final int AnimBottom = 0x7f07000c;
		public static final int AnimFade2 = 0x7f07000b;
		public static final int AnimHead = 0x7f07000f;
		public static final int AnimTop = 0x7f07000d;
		public static final int AnimTop2 = 0x7f07000e;
		public static final int Anim_style2 = 0x7f070011;
		public static final int AppBaseTheme = 0x7f070001;
		public static final int AppTheme = 0x7f070002;
		public static final int CropButton = 0x7f070020;
		public static final int Custom_Dialog = 0x7f070005;
		public static final int Custom_Dialog_Dim = 0x7f070006;
		public static final int LineStyle = 0x7f070021;
		public static final int MyAlertDialog = 0x7f070015;
		public static final int MyDialogStyle = 0x7f070014;
		public static final int MyDialogStyleBottom = 0x7f070016;
		public static final int MyDialogStyleTop = 0x7f070017;
		public static final int ProgressBar_Mini = 0x7f070027;
		public static final int Small_divider = 0x7f070022;
		public static final int Strong_divider = 0x7f070023;
		public static final int actAnimation = 0x7f07001d;
		public static final int bottom_line_edit_text_style = 0x7f07001a;
		public static final int chat_content_date_style = 0x7f070007;
		public static final int chat_text_date_style = 0x7f070009;
		public static final int chat_text_name_style = 0x7f070008;
		public static final int custom_title = 0x7f07001e;
		public static final int custom_window_title_background = 0x7f07001c;
		public static final int devide_line_eee = 0x7f070019;
		public static final int ease_lineStyle = 0x7f07001b;
		public static final int horizontal_slide = 0x7f070012;
		public static final int loadstyle = 0x7f070024;
		public static final int loadstyle2 = 0x7f070026;
		public static final int loadstyle_no_divider = 0x7f070025;
		public static final int nornal_style = 0x7f070013;
		public static final int tab_style = 0x7f07001f;
	}
	
	
	public static final class styleable {
		  public static final int[] CircleImageView = {
			  0x7f01004a,
			  0x7f01004b,
			  0x7f01004c,
			  0x7f01004d
		  };
		  
		  public static final int CircleImageView_civ_border_width = 0;
		  public static final int CircleImageView_civ_border_color = 1;
		  public static final int CircleImageView_civ_border_overlay = 2;
		  public static final int CircleImageView_civ_fill_color = 3;
		  
	    public static final int[] PullToRefresh = {
	        0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
	        0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
	        0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
	        0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
	        0x7f01002b, 0x7f01002c, 0x7f01002d
	    };
	    
	    public static final int PullToRefresh_ptrAdapterViewBackground = 16;
	    public static final int PullToRefresh_ptrAnimationStyle = 12;
	    public static final int PullToRefresh_ptrDrawable = 6;
	    public static final int PullToRefresh_ptrDrawableEnd = 8;
	    public static final int PullToRefresh_ptrDrawableStart = 7;
	    public static final int PullToRefresh_ptrDrawableTop = 17;
	    public static final int PullToRefresh_ptrDrawableBottom = 18;
	    public static final int PullToRefresh_ptrHeaderBackground = 1;
	    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
	    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
	    public static final int PullToRefresh_ptrHeaderTextColor = 2;
	    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
	    public static final int PullToRefresh_ptrMode = 4;
	    public static final int PullToRefresh_ptrOverScroll = 9;
	    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
	    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
	    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
	    public static final int PullToRefresh_ptrShowIndicator = 5;
	    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		
		public static final int[] PullToZoomScrollView=new int[]{0x7f010058,0x7f010059,0x7f01005a};
		public static final int PullToZoomScrollView_scrollHeadView = 0;
		public static final int PullToZoomScrollView_scrollContentView = 1;
		public static final int PullToZoomScrollView_scrollZoomView = 2;
		
		 public static final int[] NumberPicker={
			 	0x7f01004e,0x7f01004f,0x7f010050,
			 	0x7f010051,0x7f010052,0x7f010053,
			 	0x7f010054,0x7f010055,0x7f010056,
			 	0x7f010057};
	    
	    public static final int NumberPicker_normalTextColor=0x00000000;
	    public static final int NumberPicker_normalTextSize=0x00000001;
	    public static final int NumberPicker_selecredTextColor=0x00000002;
	    public static final int NumberPicker_selecredTextSize=0x00000003;
	    public static final int NumberPicker_unitHight=0x00000004;
	    public static final int NumberPicker_itemNumber=0x00000005;
	    public static final int NumberPicker_lineColor=0x00000006;
	    public static final int NumberPicker_maskHight=0x00000007;
	    public static final int NumberPicker_noEmpty =0x00000008;
	    public static final int NumberPicker_isEnable =0x00000009;
		
		  public static final int[] PullToZoomListView={
			  0x7f01005b,0x7f01005c
	      };
		  
		 public static final int PullToZoomListView_listHeadView=0;
		 public static final int PullToZoomListView_isHeadParallax=1;
		  public static final int[] PullToZoomView={
			  0x7f01005d,0x7f01005e,0x7f01005f,0x7f010060
	      };
		 public static final int PullToZoomView_headerView=0;
		 public static final int PullToZoomView_contentView=1;
		 public static final int PullToZoomView_zoomView=2;
		 public static final int PullToZoomView_isHeaderParallax=3;
		public static final int[] ActionSheets = {
			0x7f010000
	    };
		
		public static final int ActionSheets_actionSheetStyle=0;
		  
		public static final int[] ActionSheet = {
	            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
	            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
	            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
	    };
	    public static final int ActionSheet_actionSheetBackground = 0;
	    public static final int ActionSheet_cancelButtonBackground = 1;
	    public static final int ActionSheet_otherButtonTopBackground = 2;
	    public static final int ActionSheet_otherButtonMiddleBackground = 3;
	    public static final int ActionSheet_otherButtonBottomBackground = 4;
	    public static final int ActionSheet_otherButtonSingleBackground = 5;
	    public static final int ActionSheet_cancelButtonTextColor = 6;
	    public static final int ActionSheet_otherButtonTextColor = 7;
	    public static final int ActionSheet_actionSheetPadding = 8;
	    public static final int ActionSheet_otherButtonSpacing = 9;
	    public static final int ActionSheet_cancelButtonMarginTop = 10;
	    public static final int ActionSheet_actionSheetTextSize =11;
		
		/*********************ease****************************/
	    public static final int[] EaseChatMessageList = {
	        0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032
	    };
	    public static final int EaseChatMessageList_msgListMyBubbleBackground = 0;
	    public static final int EaseChatMessageList_msgListOtherBubbleBackground = 1;
	    public static final int EaseChatMessageList_msgListShowUserAvatar = 2;
	    public static final int EaseChatMessageList_msgListShowUserNick = 3;
	    public static final int[] EaseConversationList = {
	        0x7f010033, 0x7f010034, 0x7f010035,
	        0x7f010036, 0x7f010037, 0x7f010038
	    };
	    public static final int EaseConversationList_cvsListPrimaryTextColor = 0;
	    public static final int EaseConversationList_cvsListSecondaryTextColor = 1;
	    public static final int EaseConversationList_cvsListTimeTextColor = 2;
	    public static final int EaseConversationList_cvsListPrimaryTextSize = 3;
	    public static final int EaseConversationList_cvsListSecondaryTextSize = 4;
	    public static final int EaseConversationList_cvsListTimeTextSize = 5;
	    public static final int[] Overlay = {
	        0x7f01002e
	    };
	    public static final int Overlay_overlayColor = 0;
	    public static final int[] CropImageView = {
	        0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064, 
	        0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068,
	        0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c,
	        0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070
	    };
	    public static final int CropImageView_imgSrc = 0;
	    public static final int CropImageView_cropMode = 1;
	    public static final int CropImageView_backgroundColor = 2;
	    public static final int CropImageView_overrlayColor = 3;
	    public static final int CropImageView_frameColor = 4;
	    public static final int CropImageView_handleColor = 5;
	    public static final int CropImageView_guideColor = 6;
	    public static final int CropImageView_guideShowMode = 7;
	    public static final int CropImageView_handleShowMode = 8;
	    public static final int CropImageView_handleSize = 9;
	    public static final int CropImageView_touchPadding = 10;
	    public static final int CropImageView_minFrameSize = 11;
	    public static final int CropImageView_frameStrokeWeight = 12;
	    public static final int CropImageView_guideStrokeWeight = 13;
	    public static final int CropImageView_cropEnabled = 14;
	    public static final int CropImageView_initialFrameScale = 15;
	    public static final int[] EaseChatExtendMenu = {
	        0x7f010040
	    };
	    public static final int EaseChatExtendMenu_numColumns = 0;
	    public static final int[] EaseTitleBar = {
	        0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044,
	        0x7f010045, 0x7f010046
	    };
	    public static final int EaseTitleBar_titleBarTitle = 0;
	    public static final int EaseTitleBar_titleBarLeftText = 1;
	    public static final int EaseTitleBar_titleBarRightText = 2;
	    public static final int EaseTitleBar_titleBarLeftImage = 3;
	    public static final int EaseTitleBar_titleBarRightImage = 4;
	    public static final int EaseTitleBar_titleBarBackground = 5;
	    public static final int[] EaseEmojiconMenu = {
	        0x7f01003e, 0x7f01003f
	    };
	    public static final int EaseEmojiconMenu_emojiconRows = 0;
	    public static final int EaseEmojiconMenu_emojiconColumns = 1;
	    public static final int[] EaseSwitchButton = {
	        0x7f010047, 0x7f010048, 0x7f010049
	    };
	    public static final int EaseSwitchButton_switchOpenImage = 0;
	    public static final int EaseSwitchButton_switchCloseImage = 1;
	    public static final int EaseSwitchButton_switchStatus = 2;
	    public static final int[] EaseContactList = {
	        0x7f010039, 0x7f01003a, 0x7f01003b,
	        0x7f01003c, 0x7f01003d
	    };
	    public static final int EaseContactList_ctsListPrimaryTextColor = 0;
	    public static final int EaseContactList_ctsListPrimaryTextSize = 1;
	    public static final int EaseContactList_ctsListShowSiderBar = 2;
	    public static final int EaseContactList_ctsListInitialLetterBg = 3;
	    public static final int EaseContactList_ctsListInitialLetterColor = 4;
	    	    
	    public static final int[] SlidingMenu = {
	        0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 
	        0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 
	        0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 
	        0x7f010019, 0x7f01001a
	    };
	    public static final int SlidingMenu_slidingMode = 0;
	    public static final int SlidingMenu_viewAbove = 1;
	    public static final int SlidingMenu_viewBehind = 2;
	    public static final int SlidingMenu_behindOffset = 3;
	    public static final int SlidingMenu_behindWidth = 4;
	    public static final int SlidingMenu_behindScrollScale = 5;
	    public static final int SlidingMenu_touchModeAbove = 6;
	    public static final int SlidingMenu_touchModeBehind = 7;
	    public static final int SlidingMenu_shadowDrawable = 8;
	    public static final int SlidingMenu_shadowWidth = 9;
	    public static final int SlidingMenu_fadeEnabled = 10;
	    public static final int SlidingMenu_fadeDegree = 11;
	    public static final int SlidingMenu_selectorEnabled = 12;
	    public static final int SlidingMenu_selectorDrawable = 13;
	}
}
