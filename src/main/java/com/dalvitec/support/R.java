package com.dalvitec.support;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom=0x7f040013;
        public static final int slide_in_from_top=0x7f040016;
        public static final int slide_out_to_bottom=0x7f040017;
        public static final int slide_out_to_top=0x7f04001a;
        public static final int splash_translate_out=0x7f04001b;
        public static final int update_loading_progressbar_anim=0x7f04001c;
    }
    public static final class attr {
        /**  用于指定动作条的风格。
         <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>IOS7</code></td><td>0</td><td></td></tr>
</table>
         */
        public static final int actionSheetStyle=0x7f010000;
        /** 动作条背景,默认ios7的背景 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int actionSheetBackground=0x7f010001;
        /** 取消按钮背景，默认ios7的背景 */
        public static final int cancelButtonBackground=0x7f010002;
        /** 其他按钮背景:多个的时候，上方 */
        public static final int otherButtonTopBackground=0x7f010003;
        /** 其他按钮背景:多个的时候，中间 */
        public static final int otherButtonMiddleBackground=0x7f010004;
        /** 其他按钮背景:多个的时候，下方 */
        public static final int otherButtonBottomBackground=0x7f010005;
        /** 其他按钮背景:1个的时候 */
        public static final int otherButtonSingleBackground=0x7f010006;
        /** 取消按钮文本颜色 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int cancelButtonTextColor=0x7f010007;
        /** 其他按钮文本颜色 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int otherButtonTextColor=0x7f010008;
        /** 动作条的内边距。可用于指定与屏幕四周的距离 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
generic dimension (followed by an SI unit, such as "5px",
"1in", "2mm").
</p>
         */
        public static final int actionSheetPadding=0x7f010009;
        /** 其他按钮间隔 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
generic dimension (followed by an SI unit, such as "5px",
"1in", "2mm").
</p>
         */
        public static final int otherButtonSpacing=0x7f01000a;
        /** 取消按钮距离上方其他按钮的间隔距离 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
generic dimension (followed by an SI unit, such as "5px",
"1in", "2mm").
</p>
         */
        public static final int cancelButtonMarginTop=0x7f01000b;
        /** 按钮文本大小 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
generic dimension (followed by an SI unit, such as "5px",
"1in", "2mm").
</p>
         */
        public static final int actionSheetTextSize=0x7f01000c;
        /** 菜单从哪边出来，分为LEFT、RIGHT、LEFT_RIGHT，分别为左、右、左右，均有效果的3个值 
         <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>left</code></td><td>0</td><td></td></tr>
<tr><td><code>right</code></td><td>1</td><td></td></tr>
<tr><td><code>left_right</code></td><td>2</td><td></td></tr>
</table>
         */
        public static final int slidingMode=0x7f01000d;
        /** 正常状态视图的布局ID 
         <p>This is a reference to a resource that must refer to the <code>layout</code>
type.
</p><p>Note this may also be specified as a resource reference
to a theme attribute in the form <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>.
</p>
         */
        public static final int viewAbove=0x7f01000e;
        /** 菜单内容的布局ID 
         <p>This is a reference to a resource that must refer to the <code>layout</code>
type.
</p><p>Note this may also be specified as a resource reference
to a theme attribute in the form <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>.
</p>
         */
        public static final int viewBehind=0x7f01000f;
        /** 菜单打开后，正常视图露出的宽度 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
generic dimension (followed by an SI unit, such as "5px",
"1in", "2mm").
</p>
         */
        public static final int behindOffset=0x7f010010;
        /** 菜单内容的宽度 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
generic dimension (followed by an SI unit, such as "5px",
"1in", "2mm").
</p>
         */
        public static final int behindWidth=0x7f010011;
        /** 菜单移动的比例，目前0.00 - 1.00有效果 
         <p>May be a floating point value, such as "<code>1.2</code>".
</p>
         */
        public static final int behindScrollScale=0x7f010012;
        /** 正常状态下的触摸方式，可为TOUCHMODE_MARGIN(从边缘向中间滑动)、TOUCHMODE_FULLSCREEN(全屏触摸)和TOUCHMODE_NONE(无效果) 
         <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
<tr><td><code>none</code></td><td>2</td><td></td></tr>
</table>
         */
        public static final int touchModeAbove=0x7f010013;
        /** 菜单的触摸方式，可为TOUCHMODE_MARGIN(从边缘向中间滑动)、TOUCHMODE_FULLSCREEN(全屏触摸)和TOUCHMODE_NONE(无效果) 
         <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
<tr><td><code>none</code></td><td>2</td><td></td></tr>
</table>
         */
        public static final int touchModeBehind=0x7f010014;
        /** 菜单打开后，与菜单接壤处的阴影 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int shadowDrawable=0x7f010015;
        /** 阴影的宽度 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
generic dimension (followed by an SI unit, such as "5px",
"1in", "2mm").
</p>
         */
        public static final int shadowWidth=0x7f010016;
        /** 是否启用“淡入淡出”效果的开关 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
</p><p>This may also be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
theme attribute (in the form
<code>"?[package:][type:]name"</code>) containing a value of this type.
</p>
         */
        public static final int fadeEnabled=0x7f010017;
        /** 调整“淡入淡出”的程度，目前0.00 - 1.00有效果 
         <p>May be a floating point value, such as "<code>1.2</code>".
</p>
         */
        public static final int fadeDegree=0x7f010018;
        /** 是否启用选中指示 */
        public static final int selectorEnabled=0x7f010019;
        /** 选中指示的Drawable 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int selectorDrawable=0x7f01001a;
        /** 自定义覆盖在主内容上的颜色 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int overlayColor=0x7f01002e;
        /** 自定义下拉框的背景颜色 */
        public static final int ptrRefreshableViewBackground=0x7f01001b;
        /** 自定义刷新头部的背景颜色 */
        public static final int ptrHeaderBackground=0x7f01001c;
        /** 自定义刷新头部的文字颜色 */
        public static final int ptrHeaderTextColor=0x7f01001d;
        /** 自定义刷新头部的辅助文字颜色 */
        public static final int ptrHeaderSubTextColor=0x7f01001e;
        /** 刷新方式 
         <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>disabled</code></td><td>0</td><td>不设置刷新功能</td></tr>
<tr><td><code>pullFromStart</code></td><td>1</td><td>从开始的地方下拉刷新</td></tr>
<tr><td><code>pullFromEnd</code></td><td>2</td><td>从结束位置下拉刷新</td></tr>
<tr><td><code>both</code></td><td>3</td><td>上下都可以刷新</td></tr>
<tr><td><code>manualOnly</code></td><td>4</td><td></td></tr>
<tr><td><code>pullDownFromTop</code></td><td>5</td><td></td></tr>
<tr><td><code>pullUpFromBottom</code></td><td>6</td><td></td></tr>
<tr><td><code>flip</code></td><td>7</td><td></td></tr>
<tr><td><code>rotate</code></td><td>8</td><td></td></tr>
</table>
         */
        public static final int ptrMode=0x7f01001f;
        /** 刷新的时候是否显示刷新指示器 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
</p><p>This may also be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
theme attribute (in the form
<code>"?[package:][type:]name"</code>) containing a value of this type.
</p>
         */
        public static final int ptrShowIndicator=0x7f010020;
        /** 刷新头部的默认背景图，可以为颜色和Drawable 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int ptrDrawable=0x7f010021;
        /** 下拉刷新的图标 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int ptrDrawableStart=0x7f010022;
        /** 上拉刷新的图标 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int ptrDrawableEnd=0x7f010023;
        /** 当刷新超过边界的时候 */
        public static final int ptrOverScroll=0x7f010024;
        /** 头文字的样式 */
        public static final int ptrHeaderTextAppearance=0x7f010025;
        /**  副标题的样式 */
        public static final int ptrSubHeaderTextAppearance=0x7f010026;
        /** 滚动的动画样式 */
        public static final int ptrAnimationStyle=0x7f010027;
        /** 刷新时是否允许滚动 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
</p><p>This may also be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
theme attribute (in the form
<code>"?[package:][type:]name"</code>) containing a value of this type.
</p>
         */
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f010028;
        /** 是否对ListView特殊处理 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
</p><p>This may also be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
theme attribute (in the form
<code>"?[package:][type:]name"</code>) containing a value of this type.
</p>
         */
        public static final int ptrListViewExtrasEnabled=0x7f010029;
        /** 下拉时是否旋转图标 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
</p><p>This may also be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
theme attribute (in the form
<code>"?[package:][type:]name"</code>) containing a value of this type.
</p>
         */
        public static final int ptrRotateDrawableWhilePulling=0x7f01002a;
        /** 刷新的时候列表的背景色 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int ptrAdapterViewBackground=0x7f01002b;
        /** 顶部刷新的图标 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int ptrDrawableTop=0x7f01002c;
        /** 底部刷新的图标 
         <p>This may be a reference to a resource (in the form
<code>"@[package:]type:name"</code>) or
<code>"?[package:][type:]name"</code>
to reference an attribute in the current theme) or a
plain color in the format <code>"#rgb"</code> (example: <code>"#F00"</code>),
<code>"#argb"</code>, <code>"#rrggbb"</code>, or <code>"#aarrggbb"</code>.
</p>
         */
        public static final int ptrDrawableBottom=0x7f01002d;
    }
    public static final class color {
        public static final int white=0x7f080000;
        public static final int radio_button_selected_color=0x7f080001;
        public static final int radio_button_unselected_color=0x7f080002;
        public static final int msg_dialog_btn_color=0x7f080003;
        public static final int msg_dialog_btn_color_disable=0x7f080004;
        public static final int msg_dialog_line=0x7f080005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
        /** Indicator corner radius. */
        public static final int indicator_corner_radius=0x7f090003;
        /** Indicator external right padding. */
        public static final int indicator_right_padding=0x7f090002;
        /** Indicator internal padding. */
        public static final int indicator_internal_padding=0x7f090004;
        public static final int header_footer_left_right_padding=0x7f090005;
        public static final int header_footer_top_bottom_padding=0x7f090006;
        public static final int radio_button_conner_radius=0x7f090007;
        public static final int button_margin=0x7f090008;
        public static final int pciture_view_pager_margin=0x7f090009;
        public static final int picture_action_bar_button_margin=0x7f09000a;
        public static final int picture_action_bar_height=0x7f09000b;
        public static final int picture_album_title_text_size=0x7f09000d;
        public static final int picture_reload_text_size=0x7f09000c;
        public static final int picture_count_text_size=0x7f09000e;
        public static final int picture_album_view_margin=0x7f09000f;
        public static final int picture_album_view_margin_bottom=0x7f090010;
        public static final int picture_album_text_margin=0x7f090011;
        public static final int picture_album_column_margin=0x7f090012;
        public static final int picture_album_top_margin=0x7f090013;
        public static final int picture_album_item_title_height=0x7f090014;
        public static final int picture_action_bar_page_index_text_size=0x7f090015;
        public static final int picture_user_guide_margin=0x7f090016;
        public static final int picture_loading_text_top_margin=0x7f090017;
        public static final int picture_pull_to_refresh_loading_text_size=0x7f090018;
        public static final int picture_pull_to_refresh_last_update_time_text_size=0x7f090019;
        public static final int picture_pull_to_refresh_last_update_time_top_margin=0x7f09001a;
        public static final int picture_pull_to_refresh_footer_height=0x7f09001b;
    }
    public static final class drawable {
        public static final int indicator_arrow=0x7f02022c;
        public static final int indicator_bg_top=0x7f02022f;
        public static final int indicator_bg_bottom=0x7f02022e;
        public static final int ic_launcher=0x7f0201f2;
        public static final int xsearch_msg_pull_arrow_down=0x7f020362;
        public static final int dialog_bg=0x7f02005d;
        public static final int checkswitch_bottom=0x7f020051;
        public static final int checkswitch_btn_pressed=0x7f020052;
        public static final int checkswitch_btn_unpressed=0x7f020053;
        public static final int checkswitch_frame=0x7f020054;
        public static final int checkswitch_mask=0x7f020055;
        /** Default progress images */
        public static final int default_ptr_flip=0x7f020059;
        public static final int default_ptr_rotate=0x7f02005a;
        /** actionsheet style for ios7 */
        public static final int actionsheet_top_normal=0x7f020006;
        public static final int actionsheet_top_pressed=0x7f020007;
        public static final int actionsheet_middle_normal=0x7f020002;
        public static final int actionsheet_middle_pressed=0x7f020003;
        public static final int actionsheet_bottom_normal=0x7f020000;
        public static final int actionsheet_bottom_pressed=0x7f020001;
        public static final int actionsheet_single_normal=0x7f020004;
        public static final int actionsheet_single_pressed=0x7f020005;
        public static final int alert_btn_single_pressed=0x7f02000b;
        public static final int alert_btn_left_pressed=0x7f020009;
        public static final int alert_btn_right_pressed=0x7f02000a;
        public static final int alertdialog_single_selector=0x7f02000e;
        public static final int alertdialog_left_selector=0x7f02000c;
        public static final int alertdialog_right_selector=0x7f02000d;
        public static final int slt_as_ios7_cancel_bt=0x7f0202a7;
        public static final int slt_as_ios7_other_bt_bottom=0x7f0202a8;
        public static final int slt_as_ios7_other_bt_middle=0x7f0202a9;
        public static final int slt_as_ios7_other_bt_single=0x7f0202aa;
        public static final int slt_as_ios7_other_bt_top=0x7f0202ab;
        public static final int trans_bg=0x7f02035a;
        public static final int xsearch_loading=0x7f020361;
        public static final int ikan_welcome=0x7f02022a;
        public static final int radio_unchecked_left=0x7f020268;
        public static final int radio_unchecked_middle=0x7f020269;
        public static final int radio_unchecked_right=0x7f02026a;
        public static final int radio_unchecked_default=0x7f020267;
        public static final int radio_checked_left=0x7f020264;
        public static final int radio_checked_middle=0x7f020265;
        public static final int radio_checked_right=0x7f020266;
        public static final int radio_checked_default=0x7f020263;
    }
    public static final class id {
        public static final int left=0x7f0a0007;
        public static final int right=0x7f0a0008;
        public static final int fullscreen=0x7f0a0009;
        public static final int margin=0x7f0a000a;
        public static final int both=0x7f0a000b;
        public static final int disabled=0x7f0a000c;
        public static final int manualOnly=0x7f0a000d;
        public static final int pullDownFromTop=0x7f0a000e;
        public static final int pullFromEnd=0x7f0a000f;
        public static final int pullFromStart=0x7f0a0010;
        public static final int pullUpFromBottom=0x7f0a0011;
        public static final int flip=0x7f0a0012;
        public static final int rotate=0x7f0a0013;
        /** View Type
         */
        public static final int webview=0x7f0a0002;
        public static final int scrollview=0x7f0a0003;
        public static final int gridview=0x7f0a0001;
        public static final int selected_view=0x7f0a0000;
        public static final int pull_to_refresh_image=0x7f0a0338;
        public static final int pull_to_refresh_progress=0x7f0a0339;
        public static final int pull_to_refresh_text=0x7f0a033a;
        public static final int pull_to_refresh_sub_text=0x7f0a033b;
        public static final int pull_webview=0x7f0a0336;
        public static final int fl_inner=0x7f0a0337;
        public static final int slidingmenumain=0x7f0a0368;
        public static final int progress_dialog_root=0x7f0a0365;
        public static final int progress_dialog_progress=0x7f0a0366;
        public static final int img_line=0x7f0a0363;
        public static final int progress_dialog_msg=0x7f0a0367;
        public static final int msg_dialog_root=0x7f0a035c;
        public static final int msg_dialog_text_root=0x7f0a035d;
        /** 对话框标题 */
        public static final int msg_dialog_title=0x7f0a035e;
        public static final int msg_dialog_detail_msg=0x7f0a035f;
        /** 内容区域 */
        public static final int msg_dialog_content_layout=0x7f0a0360;
        /** 下部按钮区域 */
        public static final int msg_dialog_btn_root=0x7f0a0361;
        /** 对话框左边的按钮 */
        public static final int msg_dialog_btn_left=0x7f0a0362;
        /** 对话框右边的按钮 */
        public static final int msg_dialog_btn_right=0x7f0a0364;
    }
    public static final class layout {
        public static final int pull_refresh_webview=0x7f0300c0;
        public static final int pull_to_refresh_header_horizontal=0x7f0300c1;
        public static final int pull_to_refresh_header_vertical=0x7f0300c2;
        public static final int yi_slidingmenumain=0x7f0300d9;
        public static final int yi_dialog_template=0x7f0300d7;
        public static final int yi_progress_dialog_template=0x7f0300d8;
    }
    public static final class string {
        /** Pull to refresh 
 正常状态，下拉刷新，上拉刷新，刷新中...
         */
        public static final int pull_to_refresh_header_hint_normal=0x7f060067;
        public static final int pull_to_refresh_header_hint_normal2=0x7f060068;
        public static final int pull_to_refresh_header_hint_ready=0x7f060069;
        public static final int pull_to_refresh_header_hint_loading=0x7f06006a;
        public static final int pull_to_refresh_header_last_time=0x7f06006b;
        public static final int pull_to_refresh_footer_hint_ready=0x7f06006c;
        public static final int pull_to_refresh_no_more_data=0x7f06006d;
        public static final int pull_to_refresh_network_error=0x7f06006e;
        public static final int picture_save_succeed=0x7f06006f;
        public static final int picture_save_fail=0x7f060070;
        public static final int picture_previous_album=0x7f060072;
        public static final int picture_next_album=0x7f060071;
        public static final int action_settings=0x7f060073;
        public static final int hello_world=0x7f060074;
        public static final int str_loading=0x7f060075;
        public static final int str_ok=0x7f060076;
        public static final int str_back=0x7f060077;
        public static final int str_title=0x7f060078;
        public static final int pull_to_refresh_pull_label=0x7f060079;
        public static final int pull_to_refresh_release_label=0x7f06007a;
        public static final int pull_to_refresh_refreshing_label=0x7f06007b;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f06007c;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f06007d;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f06007e;
        public static final int pushmsg_center_no_more_msg=0x7f06005e;
        public static final int pushmsg_center_pull_up_text=0x7f06005f;
        public static final int pushmsg_center_pull_down_text=0x7f060060;
        public static final int pushmsg_center_pull_release_text=0x7f060061;
        public static final int pushmsg_center_pull_down_update_time=0x7f060062;
        public static final int pushmsg_center_load_more_ongoing_text=0x7f060063;
        public static final int xsearch_loading=0x7f060064;
        public static final int picture_load_image_failed=0x7f060065;
        public static final int picture_image_loading=0x7f060066;
    }
    public static final class style {
        public static final int ActionSheetStyleIOS7=0x7f070000;
        public static final int UpadteDialogStyle=0x7f070004;
        public static final int AlertDialogStyle=0x7f070003;
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f070001;
        /** Application theme. */
        public static final int AppTheme=0x7f070002;
        public static final int Custom_Dialog=0x7f070005;
        public static final int Custom_Dialog_Dim=0x7f070006;
    }
    public static final class styleable {
        /** 动作条样式。 */
        public static final int[] ActionSheets={
            /**  用于指定动作条的风格。
              <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>IOS7</code></td><td>0</td><td></td></tr>
</table>
              */
            0x7f010000
        };
        /* Pull-to-Refresh values */
        public static final int[] PullToRefresh={
            /** 自定义下拉框的背景颜色 */
            0x7f01001b,
            /** 自定义刷新头部的背景颜色 */
            0x7f01001c,
            /** 自定义刷新头部的文字颜色 */
            0x7f01001d,
            /** 自定义刷新头部的辅助文字颜色 */
            0x7f01001e,
            /** 刷新方式 
 <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>disabled</code></td><td>0</td><td>不设置刷新功能</td></tr>
<tr><td><code>pullFromStart</code></td><td>1</td><td>从开始的地方下拉刷新</td></tr>
<tr><td><code>pullFromEnd</code></td><td>2</td><td>从结束位置下拉刷新</td></tr>
<tr><td><code>both</code></td><td>3</td><td>上下都可以刷新</td></tr>
<tr><td><code>manualOnly</code></td><td>4</td><td></td></tr>
<tr><td><code>pullDownFromTop</code></td><td>5</td><td></td></tr>
<tr><td><code>pullUpFromBottom</code></td><td>6</td><td></td></tr>
<tr><td><code>flip</code></td><td>7</td><td></td></tr>
<tr><td><code>rotate</code></td><td>8</td><td></td></tr>
</table>
              */
            0x7f01001f,
            /** 刷新的时候是否显示刷新指示器 */
            0x7f010020,
            /** 刷新头部的默认背景图，可以为颜色和Drawable */
            0x7f010021,
            /** 下拉刷新的图标 */
            0x7f010022,
            /** 上拉刷新的图标 */
            0x7f010023,
            /** 当刷新超过边界的时候 */
            0x7f010024,
            /** 头文字的样式 */
            0x7f010025,
            /**  副标题的样式 */
            0x7f010026,
            /** 滚动的动画样式 */
            0x7f010027,
            /** 刷新时是否允许滚动 */
            0x7f010028,
            /** 是否对ListView特殊处理 */
            0x7f010029,
            /** 下拉时是否旋转图标 */
            0x7f01002a,
            /** 刷新的时候列表的背景色 */
            0x7f01002b,
            /** 顶部刷新的图标 */
            0x7f01002c,
            /** 底部刷新的图标 */
            0x7f01002d
        };
        public static final int[] Overlay={
            /** 自定义覆盖在主内容上的颜色 */
            0x7f01002e
        };
        public static final int[] ActionSheet={
            /** 动作条背景,默认ios7的背景 */
            0x7f010001,
            /** 取消按钮背景，默认ios7的背景 */
            0x7f010002,
            /** 其他按钮背景:多个的时候，上方 */
            0x7f010003,
            /** 其他按钮背景:多个的时候，中间 */
            0x7f010004,
            /** 其他按钮背景:多个的时候，下方 */
            0x7f010005,
            /** 其他按钮背景:1个的时候 */
            0x7f010006,
            /** 取消按钮文本颜色 */
            0x7f010007,
            /** 其他按钮文本颜色 */
            0x7f010008,
            /** 动作条的内边距。可用于指定与屏幕四周的距离 */
            0x7f010009,
            /** 其他按钮间隔 */
            0x7f01000a,
            /** 取消按钮距离上方其他按钮的间隔距离 */
            0x7f01000b,
            /** 按钮文本大小 */
            0x7f01000c
        };
        /**
          * 滑动菜单的属性集合
          */
        public static final int[] SlidingMenu={
            /** 菜单从哪边出来，分为LEFT、RIGHT、LEFT_RIGHT，分别为左、右、左右，均有效果的3个值 
 <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>left</code></td><td>0</td><td></td></tr>
<tr><td><code>right</code></td><td>1</td><td></td></tr>
<tr><td><code>left_right</code></td><td>2</td><td></td></tr>
</table>
              */
            0x7f01000d,
            /** 正常状态视图的布局ID */
            0x7f01000e,
            /** 菜单内容的布局ID */
            0x7f01000f,
            /** 菜单打开后，正常视图露出的宽度 */
            0x7f010010,
            /** 菜单内容的宽度 */
            0x7f010011,
            /** 菜单移动的比例，目前0.00 - 1.00有效果 */
            0x7f010012,
            /** 正常状态下的触摸方式，可为TOUCHMODE_MARGIN(从边缘向中间滑动)、TOUCHMODE_FULLSCREEN(全屏触摸)和TOUCHMODE_NONE(无效果) 
 <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
<tr><td><code>none</code></td><td>2</td><td></td></tr>
</table>
              */
            0x7f010013,
            /** 菜单的触摸方式，可为TOUCHMODE_MARGIN(从边缘向中间滑动)、TOUCHMODE_FULLSCREEN(全屏触摸)和TOUCHMODE_NONE(无效果) 
 <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td></td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
<tr><td><code>none</code></td><td>2</td><td></td></tr>
</table>
              */
            0x7f010014,
            /** 菜单打开后，与菜单接壤处的阴影 */
            0x7f010015,
            /** 阴影的宽度 */
            0x7f010016,
            /** 是否启用“淡入淡出”效果的开关 */
            0x7f010017,
            /** 调整“淡入淡出”的程度，目前0.00 - 1.00有效果 */
            0x7f010018,
            /** 是否启用选中指示 */
            0x7f010019,
            /** 选中指示的Drawable */
            0x7f01001a
        };
        /**
          * ActionSheets的"actionSheetStyle"属性。
          * 用于指定动作条的风格。
          */
        public static final int ActionSheets_actionSheetStyle=0;
        /**
          * ActionSheet的"actionSheetBackground"属性，动作条背景。
          */
        public static final int ActionSheet_actionSheetBackground=0;
        /**
          * ActionSheet的"cancelButtonBackground"属性，取消按钮背景，默认ios7的背景。
          */
        public static final int ActionSheet_cancelButtonBackground=1;
        /**
          * ActionSheet的"otherButtonTopBackground"属性，其他按钮背景:多个的时候，上方。
          */
        public static final int ActionSheet_otherButtonTopBackground=2;
        /**
          * ActionSheet的"otherButtonMiddleBackground"属性，其他按钮背景:多个的时候，中间。
          */
        public static final int ActionSheet_otherButtonMiddleBackground=3;
        /**
          * ActionSheet的"otherButtonBottomBackground"属性，其他按钮背景:多个的时候，下方。
          */
        public static final int ActionSheet_otherButtonBottomBackground=4;
        /**
          * ActionSheet的"otherButtonSingleBackground"属性，其他按钮背景:1个的时候。
          */
        public static final int ActionSheet_otherButtonSingleBackground=5;
        /**
          * ActionSheet的"cancelButtonTextColor"属性，取消按钮文本颜色。
          */
        public static final int ActionSheet_cancelButtonTextColor=6;
        /**
          * ActionSheet的"otherButtonTextColor"属性，其他按钮文本颜色。
          */
        public static final int ActionSheet_otherButtonTextColor=7;
        /**
          * ActionSheet的"actionSheetPadding"属性，动作条的内边距。可用于指定与屏幕四周的距离。
          */
        public static final int ActionSheet_actionSheetPadding=8;
        /**
          * ActionSheet的"otherButtonSpacing"属性，其他按钮间隔。
          */
        public static final int ActionSheet_otherButtonSpacing=9;
        /**
          * ActionSheet的"cancelButtonMarginTop"属性，取消按钮距离上方其他按钮的间隔距离。
          */
        public static final int ActionSheet_cancelButtonMarginTop=10;
        /**
          * ActionSheet的"actionSheetTextSize"属性，按钮文本大小。
          */
        public static final int ActionSheet_actionSheetTextSize=11;
        /**
          * 滑动菜单SlidingMenu的"slidingMode"属性。
          * 菜单从哪边出来，分为LEFT、RIGHT、LEFT_RIGHT，分别为左、右、左右，均有效果的3个值
          */
        public static final int SlidingMenu_slidingMode=0;
        /**
          * 滑动菜单SlidingMenu的"viewAbove"属性。
          * 正常状态视图的布局ID
          */
        public static final int SlidingMenu_viewAbove=1;
        /**
          * 滑动菜单SlidingMenu的"viewBehind"属性。
          * 菜单内容的布局ID
          */
        public static final int SlidingMenu_viewBehind=2;
        /**
          * 滑动菜单SlidingMenu的"behindOffset"属性。
          * 菜单打开后，正常视图露出的宽度
          */
        public static final int SlidingMenu_behindOffset=3;
        /**
          * 滑动菜单SlidingMenu的"behindWidth"属性。
          * 菜单内容的宽度
          */
        public static final int SlidingMenu_behindWidth=4;
        /**
          * 滑动菜单SlidingMenu的"behindScrollScale"属性。
          * 菜单移动的比例，目前0.00 - 1.00有效果
          */
        public static final int SlidingMenu_behindScrollScale=5;
        /**
          * 滑动菜单SlidingMenu的"touchModeAbove"属性。
          * 正常状态下的触摸方式，可为TOUCHMODE_MARGIN(从边缘向中间滑动)、TOUCHMODE_FULLSCREEN(全屏触摸)和TOUCHMODE_NONE(无效果)
          */
        public static final int SlidingMenu_touchModeAbove=6;
        /**
          * 滑动菜单SlidingMenu的"touchModeBehind"属性。
          * 菜单的触摸方式，可为TOUCHMODE_MARGIN(从边缘向中间滑动)、TOUCHMODE_FULLSCREEN(全屏触摸)和TOUCHMODE_NONE(无效果)
          */
        public static final int SlidingMenu_touchModeBehind=7;
        /**
          * 滑动菜单SlidingMenu的"shadowDrawable"属性。
          * 菜单打开后，与菜单接壤处的阴影
          */
        public static final int SlidingMenu_shadowDrawable=8;
        /**
          * 滑动菜单SlidingMenu的"shadowWidth"属性。
          * 阴影的宽度
          */
        public static final int SlidingMenu_shadowWidth=9;
        /**
          * 滑动菜单SlidingMenu的"fadeEnabled"属性。
          * 是否启用“淡入淡出”效果的开关
          */
        public static final int SlidingMenu_fadeEnabled=10;
        /**
          * 滑动菜单SlidingMenu的"fadeDegree"属性。
          * 调整“淡入淡出”的程度，目前0.00 - 1.00有效果
          */
        public static final int SlidingMenu_fadeDegree=11;
        /**
          * 滑动菜单SlidingMenu的"selectorEnabled"属性。
          */
        public static final int SlidingMenu_selectorEnabled=12;
        /**
          * 滑动菜单SlidingMenu的"selectorDrawable"属性。
          */
        public static final int SlidingMenu_selectorDrawable=13;
        /**
          * 下拉刷新属性PullToRefresh的"ptrRefreshableViewBackground"属性。
          * 自定义下拉框的背景颜色
          */
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        /**
          * 下拉刷新属性PullToRefresh的"ptrHeaderBackground"属性。
          * 自定义刷新头部的背景颜色
          */
        public static final int PullToRefresh_ptrHeaderBackground=1;
        /**
          * 下拉刷新属性PullToRefresh的"ptrHeaderTextColor"属性。
          * 自定义刷新头部的文字颜色
          */
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        /**
          * 下拉刷新属性PullToRefresh的"ptrHeaderSubTextColor"属性。
          * 自定义刷新头部的辅助文字颜色
          */
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        /**
          * 下拉刷新属性PullToRefresh的"ptrMode"属性。
          * 刷新方式
0 0x0 表示不设置刷新功能
 1 0x1 表示从开始的地方下拉刷新
 2 0x2 表示从结束位置下拉刷新
 3 0x3 表示上下都可以刷新
 4 0x4
 5 0x5
 6 0x6
 7 0x7
 8 0x8
          */
        public static final int PullToRefresh_ptrMode=4;
        /**
          * 下拉刷新属性PullToRefresh的"ptrShowIndicator"属性。
          * 刷新的时候是否显示刷新指示器
          */
        public static final int PullToRefresh_ptrShowIndicator=5;
        /**
          * 下拉刷新属性PullToRefresh的"ptrDrawable"属性。
          * 刷新头部的默认背景图，可以为颜色和Drawable
          */
        public static final int PullToRefresh_ptrDrawable=6;
        /**
          * 下拉刷新属性PullToRefresh的"ptrDrawableStart"属性。
          * 下拉刷新的图标
          */
        public static final int PullToRefresh_ptrDrawableStart=7;
        /**
          * 下拉刷新属性PullToRefresh的"ptrDrawableEnd"属性。
          * 上拉刷新的图标
          */
        public static final int PullToRefresh_ptrDrawableEnd=8;
        /**
          * 下拉刷新属性PullToRefresh的"ptrOverScroll"属性。
          * 当刷新超过边界的时候
          */
        public static final int PullToRefresh_ptrOverScroll=9;
        /**
          * 下拉刷新属性PullToRefresh的"ptrHeaderTextAppearance"属性。
          * 头文字的样式
          */
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        /**
          * 下拉刷新属性PullToRefresh的"ptrSubHeaderTextAppearance"属性。
          *  副标题的样式
          */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
        /**
          * 下拉刷新属性PullToRefresh的"ptrAnimationStyle"属性。
          * 滚动的动画样式
          */
        public static final int PullToRefresh_ptrAnimationStyle=12;
        /**
          * 下拉刷新属性PullToRefresh的"ptrScrollingWhileRefreshingEnabled"属性。
          * 刷新时是否允许滚动
          */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        /**
          * 下拉刷新属性PullToRefresh的"ptrListViewExtrasEnabled"属性。
          * 是否对ListView特殊处理
          */
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        /**
          * 下拉刷新属性PullToRefresh的"ptrRotateDrawableWhilePulling"属性。
          * 下拉时是否旋转图标
          */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        /**
          * 下拉刷新属性PullToRefresh的"ptrAdapterViewBackground"属性。
          * 刷新的时候列表的背景色
          */
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        /**
          * 下拉刷新属性PullToRefresh的"ptrDrawableTop"属性。
          * 顶部刷新的图标
          */
        public static final int PullToRefresh_ptrDrawableTop=17;
        /**
          * 下拉刷新属性PullToRefresh的"ptrDrawableBottom"属性。
          * 底部刷新的图标
          */
        public static final int PullToRefresh_ptrDrawableBottom=18;
        /**
          * 覆盖层Overlay的"overlayColor"属性。
          */
        public static final int Overlay_overlayColor=0;
    }
}
