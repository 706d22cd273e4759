package com.bririrex.xiaokebao;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        /** 从底部弹入
         */
        public static final int in_bottom_to_top=0x7f040000;
        /** 从底部弹入
         */
        public static final int in_bottom_to_top_2=0x7f040001;
        /** 渐变
         */
        public static final int in_fade=0x7f040002;
        /** 自左向右平移弹入
         */
        public static final int in_left_to_right=0x7f040003;
        public static final int in_right_to_left=0x7f040004;
        public static final int large_image_title_fadein=0x7f040005;
        public static final int large_image_title_fadeout=0x7f040006;
        public static final int out_bottom_to_top=0x7f040007;
        /** 渐变
         */
        public static final int out_fade=0x7f040008;
        /** 自左向右平移退出
         */
        public static final int out_left_to_right=0x7f040009;
        /** 自右向左平移退出
         */
        public static final int out_right_to_left=0x7f04000a;
        public static final int out_top_to_bottom=0x7f04000b;
        public static final int out_top_to_bottom_2=0x7f04000c;
        public static final int sns_trans_in=0x7f04000d;
        public static final int sns_trans_out=0x7f04000e;
        public static final int top_to_bottom=0x7f04000f;
        public static final int voice_from_icon=0x7f040010;
        public static final int voice_to_icon=0x7f040011;
    }
    public static final class attr {
        public static final int behindOffset=0x7f01001d;
        public static final int behindScrollScale=0x7f01001f;
        public static final int behindWidth=0x7f01001e;
        public static final int borderColor=0x7f010002;

        /** Used to set the number of grid columns to use.
         */
        public static final int columns=0x7f010000;
        public static final int cornerRadius=0x7f010019;
        public static final int fadeDegree=0x7f010025;
        public static final int fadeEnabled=0x7f010024;
        public static final int mode=0x7f01001a;
        public static final int paged=0x7f010029;
        public static final int ptrAdapterViewBackground=0x7f010016;
        public static final int ptrAnimationStyle=0x7f010012;
        public static final int ptrDrawable=0x7f01000c;
        public static final int ptrDrawableBottom=0x7f010018;
        public static final int ptrDrawableEnd=0x7f01000e;
        public static final int ptrDrawableStart=0x7f01000d;
        public static final int ptrDrawableTop=0x7f010017;
        public static final int ptrHeaderBackground=0x7f010007;
        public static final int ptrHeaderSubTextColor=0x7f010009;
        public static final int ptrHeaderTextAppearance=0x7f010010;
        public static final int ptrHeaderTextColor=0x7f010008;
        public static final int ptrListViewExtrasEnabled=0x7f010014;
        public static final int ptrMode=0x7f01000a;
        public static final int ptrOverScroll=0x7f01000f;
        public static final int ptrRefreshableViewBackground=0x7f010006;
        public static final int ptrRotateDrawableWhilePulling=0x7f010015;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f010013;
        public static final int ptrShowIndicator=0x7f01000b;
        public static final int ptrSubHeaderTextAppearance=0x7f010011;
        public static final int rows=0x7f010001;
        public static final int selectorDrawable=0x7f010027;
        public static final int selectorEnabled=0x7f010026;
        public static final int shadowDrawable=0x7f010022;
        public static final int shadowWidth=0x7f010023;
        public static final int snapBounce=0x7f010004;
        public static final int textColor=0x7f010003;
        public static final int touchModeAbove=0x7f010020;
        public static final int touchModeBehind=0x7f010021;
        public static final int viewAbove=0x7f01001b;
        public static final int viewBehind=0x7f01001c;
        public static final int vpiTabPageIndicatorStyle=0x7f010028;
        public static final int withShadow=0x7f010005;
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int blue=0x7f060001;
        public static final int code_color=0x7f060002;

        /**
         * 背景灰
         */
        public static final int common_bg=0x7f060003;
        public static final int common_text_color=0x7f060004;
        public static final int content_color=0x7f060005;
        public static final int dialog_background=0x7f060006;
        public static final int gray33=0x7f060007;
        public static final int gray44=0x7f060008;
        public static final int gray55=0x7f060009;
        public static final int gray66=0x7f06000a;
        public static final int gray88=0x7f06000b;
        public static final int gray99=0x7f06000c;
        public static final int gray_1=0x7f06000d;
        public static final int gray_2=0x7f06000e;
        public static final int gray_3=0x7f06000f;
        public static final int gray_4=0x7f060010;
        public static final int gray_5=0x7f060011;
        public static final int gray_6=0x7f060012;
        public static final int gray_7=0x7f060013;
        public static final int graycc=0x7f060014;

        /**
         * 标准文字绿色
         */
        public static final int green=0x7f060015;
        public static final int input=0x7f060016;
        public static final int input_emotion_tab_color=0x7f060017;
        public static final int loading_image_progress=0x7f060018;
        public static final int mine_gray=0x7f060019;

        /**
         * 导航背景灰
         */
        public static final int navi_bar=0x7f06001a;
        public static final int percent_green=0x7f06001b;
        public static final int percent_orange=0x7f06001c;
        public static final int percent_red=0x7f06001d;
        public static final int person_text_color=0x7f06001e;
        public static final int place_holder=0x7f06001f;
        public static final int position_bg_color=0x7f060020;
        public static final int position_text_color=0x7f060021;
        public static final int pull_refresh_header_background=0x7f060022;
        public static final int pull_refresh_header_textcolor=0x7f060023;

        /**
         * 标准文字红色
         */
        public static final int red=0x7f060024;
        public static final int service_green=0x7f060025;
        public static final int subposition_text_color=0x7f060026;
        public static final int text_blue=0x7f060027;
        public static final int text_gray=0x7f060028;
        public static final int theme_blue=0x7f060029;
        public static final int theme_red=0x7f06002a;
        public static final int title_gray=0x7f06002b;
        public static final int title_green=0x7f06002c;
        public static final int title_red=0x7f06002d;

        /**
         * 白色
         */
        public static final int white=0x7f06002e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int arrow_margin_right_2=0x7f080002;
        public static final int arrow_margin_right_3=0x7f080003;
        public static final int avatar_cover_height_big=0x7f080004;
        public static final int avatar_cover_width_big=0x7f080005;
        public static final int avatar_height_big=0x7f080006;
        public static final int avatar_margin_left=0x7f080007;
        public static final int avatar_margin_left_notice=0x7f080008;
        public static final int avatar_margin_top=0x7f080009;
        public static final int avatar_margin_top_notice=0x7f08000a;
        public static final int avatar_width_big=0x7f08000b;
        public static final int call_button_padding_left=0x7f08000c;
        public static final int call_button_padding_right=0x7f08000d;
        public static final int call_button_padding_vertical=0x7f08000e;
        public static final int commo_bid_gap=0x7f08000f;
        public static final int commo_bid_logo_distance=0x7f080010;
        public static final int commo_bid_logo_width=0x7f080011;
        public static final int commo_merge_item_height=0x7f080012;
        public static final int commo_merge_item_left_right_height=0x7f080013;
        public static final int commo_merge_item_left_right_width=0x7f080014;
        public static final int commo_merge_item_padding=0x7f080015;
        public static final int commo_merge_item_width=0x7f080016;
        public static final int compose_photo_margin_top=0x7f080017;
        public static final int dimen_10_dp=0x7f080018;
        public static final int dotsize=0x7f080019;
        public static final int emoji_size=0x7f08001a;
        public static final int emotion_column_width=0x7f08001b;
        public static final int emotion_size=0x7f08001c;
        public static final int emotions_margin_top=0x7f08001d;
        public static final int emotions_margin_top2=0x7f08001e;
        public static final int emotions_padding_bottom=0x7f08001f;
        public static final int emotions_padding_top=0x7f080020;
        public static final int field_margin_right=0x7f080021;
        public static final int field_textsize=0x7f080022;
        public static final int header_footer_left_right_padding=0x7f080023;
        public static final int header_footer_top_bottom_padding=0x7f080024;
        public static final int header_mapview_height=0x7f080025;
        public static final int height_ev_search=0x7f080026;
        public static final int height_face_item=0x7f080027;
        public static final int height_face_item_action=0x7f080028;
        public static final int height_line_action=0x7f080029;
        public static final int height_row_weixin=0x7f08002a;
        public static final int height_title_bar=0x7f08002b;
        public static final int height_top_bar=0x7f08002c;
        public static final int hyper_quan_gap=0x7f08002d;
        public static final int hyper_quan_icon=0x7f08002e;
        public static final int image_thumbnail_size=0x7f08002f;
        public static final int image_thumbnail_spacing=0x7f080030;
        public static final int indicator_corner_radius=0x7f080031;
        public static final int indicator_internal_padding=0x7f080032;
        public static final int indicator_right_padding=0x7f080033;
        public static final int input_emoji_column_width=0x7f080034;
        public static final int input_panel_height=0x7f080035;
        public static final int input_panel_width=0x7f080036;
        public static final int item_doing_bg_color_radius=0x7f080037;
        public static final int item_doing_bg_gray_radius=0x7f080038;
        public static final int item_doing_image_radius=0x7f080039;
        public static final int list_item_height=0x7f08003a;
        public static final int logo37_margin_left=0x7f08003b;
        public static final int logo37_margin_right=0x7f08003c;
        public static final int logo37_margin_top=0x7f08003d;
        public static final int logo_recommand_margin_left=0x7f08003e;
        public static final int logo_recommand_margin_right=0x7f08003f;
        public static final int logo_recommand_margin_top=0x7f080040;
        public static final int margin_chat_activity=0x7f080041;
        public static final int margin_left_ev_search=0x7f080042;
        public static final int margin_right_ev_search=0x7f080043;
        public static final int margin_top_ev_search=0x7f080044;
        public static final int mtop=0x7f080045;
        public static final int navibar_height=0x7f080046;
        public static final int notice_item_circle_padding=0x7f080047;
        public static final int padding_search_bar=0x7f080048;
        public static final int page_send_ugc_main_freind_left_gap_poi=0x7f080049;
        public static final int page_send_ugc_main_friend_top_gap_poi=0x7f08004a;
        public static final int page_send_ugc_main_left_gap_word_friend=0x7f08004b;
        public static final int page_send_ugc_main_middle_gap_poi=0x7f08004c;
        public static final int page_send_ugc_main_middle_gap_poi_word=0x7f08004d;
        public static final int page_send_ugc_main_photo_top_gap_dinner=0x7f08004e;
        public static final int page_send_ugc_main_right_gap_poi=0x7f08004f;
        public static final int page_send_ugc_main_top_gap_poi=0x7f080050;
        public static final int page_send_ugc_main_top_gap_poi_index0=0x7f080051;
        public static final int page_send_ugc_main_top_gap_with_poi=0x7f080052;
        public static final int page_send_ugc_word_top_gap_poi=0x7f080053;
        public static final int person_gap=0x7f080054;
        public static final int person_medal_distance=0x7f080055;
        public static final int person_medal_width=0x7f080056;
        public static final int poi_name_margin_top_no_address=0x7f080057;
        public static final int poi_name_margin_top_with_address=0x7f080058;
        public static final int progress_left=0x7f080059;
        public static final int progress_size=0x7f08005a;
        public static final int progress_top=0x7f08005b;
        public static final int round_corner_radius=0x7f08005c;
        public static final int send_ugc_logo_margin_left=0x7f08005d;
        public static final int send_ugc_logo_margin_top=0x7f08005e;

        /**
         * 侧边栏的TextView中textSize
         */
        public static final int sidebar_text_size=0x7f08005f;
        public static final int size_avatar=0x7f080060;

        /**
         * tabbar
         */
        public static final int tab_bottom_margin_top=0x7f080061;
        public static final int tabbar_height=0x7f080062;
        public static final int tabbar_height2=0x7f080063;
        public static final int taskqueue_list_max_height=0x7f080064;
        public static final int text_size_12_sp=0x7f080065;
        public static final int text_size_14_sp=0x7f080066;
        public static final int text_size_16_sp=0x7f080067;
        public static final int text_size_22_sp=0x7f080068;
        public static final int toast_min_height=0x7f080069;

        /**
         *  toast最小宽度
         */
        public static final int toast_min_width=0x7f08006a;
        public static final int toast_text_padding=0x7f08006b;
        public static final int toast_text_width=0x7f08006c;
        public static final int with_word_tv_carrot_left=0x7f08006d;
        public static final int with_word_tv_carrot_top=0x7f08006e;
    }
    public static final class drawable {
        public static final int accept_invitation_btn=0x7f020000;
        public static final int anim_loading=0x7f020001;
        public static final int avatar_default=0x7f020002;
        public static final int avatar_frame=0x7f020003;
        public static final int bg_msg_shortmsg_detail_left=0x7f020004;
        public static final int bg_msg_shortmsg_detail_left_pressed=0x7f020005;
        public static final int bg_msg_shortmsg_detail_right=0x7f020006;
        public static final int bg_msg_shortmsg_detail_right_pressed=0x7f020007;
        public static final int blue_bg=0x7f020008;
        public static final int bottom_item_bg=0x7f020009;
        public static final int btn_group_left_bg=0x7f02000a;
        public static final int btn_group_right_bg=0x7f02000b;
        public static final int case_video_banner=0x7f02000c;
        public static final int case_video_tips=0x7f02000d;
        public static final int chat_add=0x7f02000e;
        public static final int chat_position_bg=0x7f02000f;
        public static final int chat_video_mask_to=0x7f020010;
        public static final int chat_voice=0x7f020011;
        public static final int chatfrom_bg=0x7f020012;
        public static final int chatfrom_bg_focused=0x7f020013;
        public static final int chatfrom_bg_normal=0x7f020014;
        public static final int chatfrom_voice_playing=0x7f020015;
        public static final int chatfrom_voice_playing_f1=0x7f020016;
        public static final int chatfrom_voice_playing_f2=0x7f020017;
        public static final int chatfrom_voice_playing_f3=0x7f020018;
        public static final int chatting_biaoqing_btn_enable=0x7f020019;
        public static final int chatto_bg=0x7f02001a;
        public static final int chatto_bg_focused=0x7f02001b;
        public static final int chatto_bg_normal=0x7f02001c;
        public static final int chatto_voice_playing=0x7f02001d;
        public static final int chatto_voice_playing_f1=0x7f02001e;
        public static final int chatto_voice_playing_f2=0x7f02001f;
        public static final int chatto_voice_playing_f3=0x7f020020;
        public static final int checked_process=0x7f020021;
        public static final int common_border=0x7f020022;
        public static final int common_btn_bg=0x7f020023;
        public static final int common_cell_bg=0x7f020024;
        public static final int common_dash=0x7f020025;
        public static final int common_divider=0x7f020026;
        public static final int current_process=0x7f020027;
        public static final int default_avatar=0x7f020028;
        public static final int default_image=0x7f020029;
        public static final int default_img=0x7f02002a;
        public static final int default_ptr_flip=0x7f02002b;
        public static final int delete_expression=0x7f02002c;
        public static final int dialog_bg=0x7f02002d;
        public static final int disabled_btn_bg=0x7f02002e;
        public static final int discovery_cell_bg=0x7f02002f;
        public static final int dot_select=0x7f020030;
        public static final int dot_unselect=0x7f020031;
        public static final int dotted_line=0x7f020032;
        public static final int ee_1=0x7f020033;
        public static final int ee_10=0x7f020034;
        public static final int ee_11=0x7f020035;
        public static final int ee_12=0x7f020036;
        public static final int ee_13=0x7f020037;
        public static final int ee_14=0x7f020038;
        public static final int ee_15=0x7f020039;
        public static final int ee_16=0x7f02003a;
        public static final int ee_17=0x7f02003b;
        public static final int ee_18=0x7f02003c;
        public static final int ee_19=0x7f02003d;
        public static final int ee_2=0x7f02003e;
        public static final int ee_20=0x7f02003f;
        public static final int ee_21=0x7f020040;
        public static final int ee_22=0x7f020041;
        public static final int ee_23=0x7f020042;
        public static final int ee_24=0x7f020043;
        public static final int ee_25=0x7f020044;
        public static final int ee_26=0x7f020045;
        public static final int ee_27=0x7f020046;
        public static final int ee_28=0x7f020047;
        public static final int ee_29=0x7f020048;
        public static final int ee_3=0x7f020049;
        public static final int ee_30=0x7f02004a;
        public static final int ee_31=0x7f02004b;
        public static final int ee_32=0x7f02004c;
        public static final int ee_33=0x7f02004d;
        public static final int ee_34=0x7f02004e;
        public static final int ee_35=0x7f02004f;
        public static final int ee_4=0x7f020050;
        public static final int ee_5=0x7f020051;
        public static final int ee_6=0x7f020052;
        public static final int ee_7=0x7f020053;
        public static final int ee_8=0x7f020054;
        public static final int ee_9=0x7f020055;
        public static final int empty_top=0x7f020056;
        public static final int exp_divider=0x7f020057;
        public static final int forget_password=0x7f020058;
        public static final int gray_bg=0x7f020059;
        public static final int gray_border=0x7f02005a;
        public static final int guide1=0x7f02005b;
        public static final int guide2=0x7f02005c;
        public static final int guide3=0x7f02005d;
        public static final int hiring=0x7f02005e;
        public static final int ic_add_job=0x7f02005f;
        public static final int ic_camera=0x7f020060;
        public static final int ic_cellphone=0x7f020061;
        public static final int ic_chat_pressed=0x7f020062;
        public static final int ic_code=0x7f020063;
        public static final int ic_company=0x7f020064;
        public static final int ic_company_info=0x7f020065;
        public static final int ic_degree=0x7f020066;
        public static final int ic_dropdown=0x7f020067;
        public static final int ic_edu=0x7f020068;
        public static final int ic_edu_exp=0x7f020069;
        public static final int ic_eye=0x7f02006a;
        public static final int ic_gray_pencil=0x7f02006b;
        public static final int ic_interested=0x7f02006c;
        public static final int ic_launcher=0x7f02006d;
        public static final int ic_like=0x7f02006e;
        public static final int ic_like_pressed=0x7f02006f;
        public static final int ic_location=0x7f020070;
        public static final int ic_lock=0x7f020071;
        public static final int ic_microphone=0x7f020072;
        public static final int ic_mobile=0x7f020073;
        public static final int ic_pencil=0x7f020074;
        public static final int ic_position=0x7f020075;
        public static final int ic_product=0x7f020076;
        public static final int ic_prompt=0x7f020077;
        public static final int ic_published_job=0x7f020078;
        public static final int ic_resume=0x7f020079;
        public static final int ic_salary=0x7f02007a;
        public static final int ic_share=0x7f02007b;
        public static final int ic_wechat=0x7f02007c;
        public static final int ic_work_exp=0x7f02007d;
        public static final int ic_work_year=0x7f02007e;
        public static final int ic_yuan=0x7f02007f;
        public static final int icon_refresh=0x7f020080;
        public static final int indicator_arrow=0x7f020081;
        public static final int indicator_bg_bottom=0x7f020082;
        public static final int indicator_bg_top=0x7f020083;
        public static final int input_bg=0x7f020084;
        public static final int intro_video_banner=0x7f020085;
        public static final int intro_video_tips=0x7f020086;
        public static final int item_checked=0x7f020087;
        public static final int keyboard=0x7f020088;
        public static final int left_white_corner_bg=0x7f020089;
        public static final int loading1_03=0x7f02008a;
        public static final int loading2_03=0x7f02008b;
        public static final int loading_dialog_bg=0x7f02008c;
        public static final int loading_page=0x7f02008d;
        public static final int loading_still=0x7f02008e;
        public static final int login_input_bg=0x7f02008f;
        public static final int login_top=0x7f020090;
        public static final int mini_avatar_shadow=0x7f020091;
        public static final int more_cell_item_bg=0x7f020092;
        public static final int mp1=0x7f020093;
        public static final int mp2=0x7f020094;
        public static final int mp3=0x7f020095;
        public static final int mp4=0x7f020096;
        public static final int mp5=0x7f020097;
        public static final int mp6=0x7f020098;
        public static final int mp7=0x7f020099;
        public static final int msg_count_bg=0x7f02009a;
        public static final int msg_state_fail_resend=0x7f02009b;
        public static final int msg_state_fail_resend_pressed=0x7f02009c;
        public static final int msg_state_failed_resend=0x7f02009d;
        public static final int navi_back=0x7f02009e;
        public static final int navi_bg=0x7f02009f;
        public static final int no_video=0x7f0200a0;
        public static final int notice_like=0x7f0200a1;
        public static final int notice_new=0x7f0200a2;
        public static final int notice_view=0x7f0200a3;
        public static final int pay_item_bg=0x7f0200a4;
        public static final int pay_item_text_color=0x7f0200a5;
        public static final int percent_bg=0x7f0200a6;
        public static final int play_cover=0x7f0200a7;
        public static final int position_btn_bg=0x7f0200a8;
        public static final int position_count_bg=0x7f0200a9;
        public static final int position_text_color=0x7f0200aa;
        public static final int preview_top_bg=0x7f0200ab;
        public static final int push=0x7f0200ac;
        public static final int record_touch_bg=0x7f0200ad;
        public static final int red_bg=0x7f0200ae;
        public static final int register_back=0x7f0200af;
        public static final int register_btn=0x7f0200b0;
        public static final int register_role_bg=0x7f0200b1;
        public static final int register_top=0x7f0200b2;
        public static final int reject_invitation_bg=0x7f0200b3;
        public static final int right_arrow=0x7f0200b4;
        public static final int right_white_corner_bg=0x7f0200b5;
        public static final int role_text_color=0x7f0200b6;
        public static final int round_dialog_bg=0x7f0200b7;
        public static final int selected_position_bg=0x7f0200b8;
        public static final int send_code_bg=0x7f0200b9;
        public static final int service_confirm_btn_bg=0x7f0200ba;
        public static final int service_green_border=0x7f0200bb;
        public static final int setting=0x7f0200bc;
        public static final int shining_bg=0x7f0200bd;
        public static final int slide_dot_selected=0x7f0200be;
        public static final int slip_blue=0x7f0200bf;
        public static final int slip_btn=0x7f0200c0;
        public static final int slip_gray=0x7f0200c1;
        public static final int tab_chat=0x7f0200c2;
        public static final int tab_chat_selected=0x7f0200c3;
        public static final int tab_discover=0x7f0200c4;
        public static final int tab_discover_selected=0x7f0200c5;
        public static final int tab_discovery_bg=0x7f0200c6;
        public static final int tab_me=0x7f0200c7;
        public static final int tab_me_selected=0x7f0200c8;
        public static final int tab_message_bg=0x7f0200c9;
        public static final int tab_mine_bg=0x7f0200ca;
        public static final int tab_text_color=0x7f0200cb;
        public static final int text_color=0x7f0200cc;
        public static final int toast_fail=0x7f0200cd;
        public static final int toast_succeed=0x7f0200ce;
        public static final int top_item_bg=0x7f0200cf;
        public static final int transparent_bg=0x7f0200d0;
        public static final int transparent_white=0x7f0200df;
        public static final int type_select_btn_nor=0x7f0200d1;
        public static final int upcoming_process=0x7f0200d2;
        public static final int upload_card=0x7f0200d3;
        public static final int verified=0x7f0200d4;
        public static final int verify_tips=0x7f0200d5;
        public static final int video_add=0x7f0200d6;
        public static final int video_case=0x7f0200d7;
        public static final int video_intro=0x7f0200d8;
        public static final int video_play=0x7f0200d9;
        public static final int voice_unread=0x7f0200da;
        public static final int wheel_bg=0x7f0200db;
        public static final int wheel_val=0x7f0200dc;
        public static final int white_right_arrow=0x7f0200dd;
        public static final int white_round_corner_bg=0x7f0200de;
    }
    public static final class id {
        public static final int accept_btn=0x7f0701be;
        public static final int add_btn=0x7f070035;
        public static final int add_edu_exp_btn=0x7f0700a1;
        public static final int add_work_exp_btn=0x7f07009e;
        public static final int addition_btn=0x7f07010a;
        public static final int addition_layout=0x7f07010b;
        public static final int address_layout=0x7f07005e;
        public static final int app_logo=0x7f070149;
        public static final int app_logo_province=0x7f07014a;
        public static final int app_name=0x7f07014b;
        public static final int app_name_title=0x7f070148;
        public static final int app_need_size=0x7f07014e;
        public static final int app_progress=0x7f07014f;
        public static final int app_size=0x7f07014d;
        public static final int app_version=0x7f07014c;
        public static final int auto_focus=0x7f07000d;
        public static final int auto_login_cb=0x7f070086;
        public static final int avatar_img=0x7f07003f;
        public static final int avatar_layout=0x7f0700c5;
        public static final int back_img=0x7f07003d;
        public static final int bg_img=0x7f07003c;
        public static final int boss_btn=0x7f0700c3;
        public static final int boss_info_tv=0x7f0700a6;
        public static final int boss_name_tv=0x7f0700a5;
        public static final int boss_position_tv=0x7f0700ce;
        public static final int boss_tv=0x7f070050;
        public static final int both=0x7f070003;
        public static final int brief_tv=0x7f07007d;
        public static final int call_btn=0x7f07010e;
        public static final int cancel_btn=0x7f07010f;
        public static final int card_img=0x7f0700c0;
        public static final int case_cover_img=0x7f070074;
        public static final int case_img=0x7f070073;
        public static final int center_img=0x7f070181;
        public static final int center_layout=0x7f07017f;
        public static final int center_tv=0x7f070180;
        public static final int chat_bar=0x7f070046;
        public static final int chat_bg_img=0x7f070047;
        public static final int chat_img=0x7f070103;
        public static final int chat_input_layout=0x7f07004c;
        public static final int chat_layout=0x7f070102;
        public static final int chatting_click_area=0x7f0701c5;
        public static final int chatting_content_iv=0x7f0701c6;
        public static final int chatting_length_iv=0x7f0701c9;
        public static final int chatting_size_iv=0x7f0701c8;
        public static final int chatting_status_btn=0x7f0701cb;
        public static final int chatting_video_data_area=0x7f0701c7;
        public static final int check_img=0x7f0700f6;
        public static final int choose_role_step_img=0x7f0701ad;
        public static final int choose_role_tv=0x7f0701aa;
        public static final int city_layout=0x7f07005c;
        public static final int city_tv=0x7f07007b;
        public static final int city_wheel=0x7f070038;
        public static final int click_down=0x7f07015b;
        public static final int click_down_img=0x7f07015c;
        public static final int click_upload=0x7f070150;
        public static final int close=0x7f070177;
        public static final int company_addr_layout=0x7f0700e4;
        public static final int company_addr_tv=0x7f0700a9;
        public static final int company_address_layout=0x7f07005d;
        public static final int company_brief_tv=0x7f0700e0;
        public static final int company_desc_tv=0x7f0700aa;
        public static final int company_description_layout=0x7f07005a;
        public static final int company_description_tv=0x7f0700e1;
        public static final int company_fullname_layout=0x7f0700e3;
        public static final int company_info_layout=0x7f0700db;
        public static final int company_info_step_img=0x7f0701af;
        public static final int company_info_tv=0x7f0701ac;
        public static final int company_layout=0x7f070030;
        public static final int company_name_layout=0x7f070057;
        public static final int company_name_tv=0x7f0700a8;
        public static final int company_short_name_layout=0x7f070056;
        public static final int company_size_layout=0x7f070059;
        public static final int company_size_tv=0x7f07007e;
        public static final int company_trade_layout=0x7f070058;
        public static final int company_trade_tv=0x7f07007f;
        public static final int confirm_btn=0x7f0700b3;
        public static final int confirm_password_et=0x7f070095;
        public static final int container_layout=0x7f07017b;
        public static final int container_status_btn=0x7f0701ca;
        public static final int content_et=0x7f0700b2;
        public static final int content_layout=0x7f0700eb;
        public static final int content_tv=0x7f0700e9;
        public static final int count_tv=0x7f0700be;
        public static final int current_status_layout=0x7f070097;
        public static final int date_tv=0x7f0700ec;
        public static final int date_wheel=0x7f0701d3;
        public static final int decode=0x7f07000e;
        public static final int decode_failed=0x7f07000f;
        public static final int decode_succeeded=0x7f070010;
        public static final int degree_layout=0x7f070066;
        public static final int degree_tv=0x7f07006c;
        public static final int department_layout=0x7f070031;
        public static final int department_tv=0x7f0701a2;
        public static final int description_layout=0x7f070034;
        public static final int description_tv=0x7f0700de;
        public static final int disabled=0x7f070000;
        public static final int discovery_img=0x7f07008c;
        public static final int discovery_layout=0x7f07008b;
        public static final int divider_view=0x7f0701a4;
        public static final int down_click_linearLayout=0x7f070156;
        public static final int downlaod_progress_horizontal=0x7f070198;
        public static final int download_app_name=0x7f070196;
        public static final int download_app_version=0x7f070197;
        public static final int download_layout=0x7f070192;
        public static final int duration_tv=0x7f0700f7;
        public static final int edit_img=0x7f0700f2;
        public static final int edu_exp_divider=0x7f07009f;
        public static final int edu_exp_layout=0x7f0700a0;
        public static final int edu_experience_layout=0x7f070076;
        public static final int edu_label=0x7f070117;
        public static final int edu_level_layout=0x7f07006a;
        public static final int edu_tv=0x7f07007c;
        public static final int emoji_img=0x7f070108;
        public static final int emoji_vp=0x7f07010c;
        public static final int employee_btn=0x7f0700c4;
        public static final int employee_tv=0x7f070051;
        public static final int encode_failed=0x7f070011;
        public static final int encode_succeeded=0x7f070012;
        public static final int end_time_layout=0x7f070061;
        public static final int end_time_tv=0x7f070062;
        public static final int end_wheel=0x7f0700bc;
        public static final int exp_tv=0x7f0700f1;
        public static final int expandable=0x7f070013;
        public static final int expandable_toggle_button=0x7f070014;
        public static final int experience_label=0x7f070116;
        public static final int first_time_tv=0x7f070092;
        public static final int flip=0x7f070008;
        public static final int forgot_img=0x7f070179;
        public static final int fragment_container=0x7f07008a;
        public static final int fullscreen=0x7f07000c;
        public static final int gender_layout=0x7f0700b1;
        public static final int get_identifying_code_btn=0x7f0700b6;
        public static final int getui_big_bigtext_defaultView=0x7f070143;
        public static final int getui_big_bigview_defaultView=0x7f070142;
        public static final int getui_big_defaultView=0x7f07013a;
        public static final int getui_big_default_Content=0x7f070139;
        public static final int getui_big_imageView_headsup=0x7f070137;
        public static final int getui_big_imageView_headsup2=0x7f070132;
        public static final int getui_big_notification=0x7f07013e;
        public static final int getui_big_notification_content=0x7f070141;
        public static final int getui_big_notification_date=0x7f07013c;
        public static final int getui_big_notification_icon=0x7f07013b;
        public static final int getui_big_notification_icon2=0x7f07013d;
        public static final int getui_big_notification_title=0x7f07013f;
        public static final int getui_big_notification_title_center=0x7f070140;
        public static final int getui_big_text_headsup=0x7f070138;
        public static final int getui_bigview_banner=0x7f07012f;
        public static final int getui_bigview_expanded=0x7f07012e;
        public static final int getui_headsup_banner=0x7f070131;
        public static final int getui_icon_headsup=0x7f070133;
        public static final int getui_message_headsup=0x7f070136;
        public static final int getui_notification__style2_title=0x7f070128;
        public static final int getui_notification_bg=0x7f070120;
        public static final int getui_notification_date=0x7f070122;
        public static final int getui_notification_download_content=0x7f07012c;
        public static final int getui_notification_download_progressbar=0x7f07012d;
        public static final int getui_notification_headsup=0x7f070130;
        public static final int getui_notification_icon=0x7f070121;
        public static final int getui_notification_icon2=0x7f070123;
        public static final int getui_notification_style1=0x7f070124;
        public static final int getui_notification_style1_content=0x7f070126;
        public static final int getui_notification_style1_title=0x7f070125;
        public static final int getui_notification_style2=0x7f070127;
        public static final int getui_notification_style3=0x7f070129;
        public static final int getui_notification_style3_content=0x7f07012a;
        public static final int getui_notification_style4=0x7f07012b;
        public static final int getui_time_headsup=0x7f070135;
        public static final int getui_title_headsup=0x7f070134;
        public static final int gridview=0x7f070015;
        public static final int header_layout=0x7f07003a;
        public static final int hiring_img=0x7f0700d1;
        public static final int hour_wheel=0x7f0701d4;
        public static final int icon_img=0x7f070146;
        public static final int ideal_city_layout=0x7f0701b2;
        public static final int ideal_job_layout=0x7f070098;
        public static final int ideal_location_layout=0x7f07009a;
        public static final int ideal_position_layout=0x7f0701b1;
        public static final int ideal_salary_layout=0x7f0701b3;
        public static final int ideal_trade_layout=0x7f070099;
        public static final int ideal_trade_tv=0x7f07006f;
        public static final int identifying_code_et=0x7f0700b5;
        public static final int image_gv=0x7f070079;
        public static final int info_et=0x7f0700bd;
        public static final int info_layout=0x7f0700cd;
        public static final int info_tv=0x7f0700ef;
        public static final int input_et=0x7f070105;
        public static final int interview_address=0x7f070081;
        public static final int interview_position_tv=0x7f070080;
        public static final int interview_remark_tv=0x7f070083;
        public static final int interview_time_tv=0x7f070082;
        public static final int interviewer_tv=0x7f0700ee;
        public static final int intested_layout=0x7f0700d8;
        public static final int introduce_cover_img=0x7f070072;
        public static final int introduce_img=0x7f070071;
        public static final int introduce_video_img=0x7f0701b4;
        public static final int introduce_video_tips_tv=0x7f070112;
        public static final int introduce_video_tv=0x7f070113;
        public static final int item_name=0x7f070016;
        public static final int item_name_tv=0x7f07010d;
        public static final int item_value=0x7f070017;
        public static final int item_value_tv=0x7f0700c6;
        public static final int iv_expression=0x7f0701b7;
        public static final int iv_sendPicture=0x7f0701c1;
        public static final int iv_unread_voice=0x7f0701ce;
        public static final int iv_userhead=0x7f0701b9;
        public static final int iv_voice=0x7f0701cc;
        public static final int large_img=0x7f0700ca;
        public static final int launch_product_query=0x7f070018;
        public static final int left=0x7f070009;
        public static final int left_img=0x7f07017e;
        public static final int left_layout=0x7f07017c;
        public static final int left_tv=0x7f07017d;
        public static final int like_img=0x7f0700f8;
        public static final int like_layout=0x7f0700a2;
        public static final int like_notifier_img=0x7f0700f9;
        public static final int listView=0x7f070045;
        public static final int listview=0x7f070019;
        public static final int ll_click_area=0x7f0701c4;
        public static final int ll_loading=0x7f0701c2;
        public static final int location_tv=0x7f070044;
        public static final int login_btn=0x7f070088;
        public static final int logout_btn=0x7f0700b9;
        public static final int m_background=0x7f070147;
        public static final int manage_app=0x7f070158;
        public static final int manualOnly=0x7f070004;
        public static final int margin=0x7f07000b;
        public static final int max_salary_wheel=0x7f070054;
        public static final int maybe=0x7f07015d;
        public static final int maybe_list=0x7f07015e;
        public static final int message_img=0x7f07008e;
        public static final int message_layout=0x7f07008d;
        public static final int min_salary_wheel=0x7f070053;
        public static final int mine_img=0x7f070091;
        public static final int mine_layout=0x7f070090;
        public static final int minu_wheel=0x7f0701d5;
        public static final int modify_password_layout=0x7f0700b7;
        public static final int modify_personal_info_tv=0x7f0700da;
        public static final int more_tv=0x7f07017a;
        public static final int msg_count_tv=0x7f07008f;
        public static final int msg_status=0x7f0701bd;
        public static final int name_layout=0x7f0700b0;
        public static final int name_tv=0x7f070041;
        public static final int navi_bar=0x7f070025;
        public static final int new_img=0x7f0700fd;
        public static final int new_layout=0x7f0700fc;
        public static final int new_notice_layout=0x7f0700a4;
        public static final int new_notifier_img=0x7f0700fe;
        public static final int new_password_et=0x7f070094;
        public static final int next_btn=0x7f070052;
        public static final int next_time=0x7f07015a;
        public static final int notification_background=0x7f070185;
        public static final int notification_diffsize=0x7f07018f;
        public static final int notification_fullsize=0x7f07018e;
        public static final int notification_icon=0x7f070187;
        public static final int notification_layout=0x7f070186;
        public static final int notification_name=0x7f07018b;
        public static final int notification_right=0x7f070188;
        public static final int notification_right_left=0x7f070189;
        public static final int notification_right_top_left=0x7f07018a;
        public static final int notification_right_under_left=0x7f07018d;
        public static final int notification_update_icon=0x7f070190;
        public static final int notification_update_text=0x7f070191;
        public static final int notification_version=0x7f07018c;
        public static final int old_password_et=0x7f070093;
        public static final int other_operation=0x7f070157;
        public static final int other_position_layout=0x7f0700ab;
        public static final int page_img=0x7f070144;
        public static final int password_et=0x7f070085;
        public static final int pb_sending=0x7f0701bc;
        public static final int percent_tv=0x7f0700d3;
        public static final int percentage=0x7f0701c3;
        public static final int personal_info_divider=0x7f070096;
        public static final int personal_info_step_img=0x7f0701ae;
        public static final int personal_info_tv=0x7f0701ab;
        public static final int phone_et=0x7f0700b4;
        public static final int phone_number_et=0x7f070084;
        public static final int phone_number_layout=0x7f070048;
        public static final int phone_number_tv=0x7f070049;
        public static final int position_count_tv=0x7f070042;
        public static final int position_description_tv=0x7f0700cf;
        public static final int position_layout=0x7f07002f;
        public static final int position_listView=0x7f07004f;
        public static final int position_list_layout=0x7f0700d7;
        public static final int position_list_tv=0x7f0700e8;
        public static final int position_name_tv=0x7f070100;
        public static final int position_tv=0x7f070043;
        public static final int position_type_layout=0x7f070065;
        public static final int position_type_tv=0x7f0700f3;
        public static final int preview_layout=0x7f0700dc;
        public static final int privacy_tv=0x7f070087;
        public static final int product_description_layout=0x7f07005b;
        public static final int product_introduce_title_tv=0x7f0700e5;
        public static final int product_introduce_tv=0x7f0700e6;
        public static final int product_layout=0x7f070064;
        public static final int progressBar=0x7f0700cc;
        public static final int progress_bar=0x7f07007a;
        public static final int progress_tv=0x7f0700ba;
        public static final int progressbar=0x7f0700c9;
        public static final int province_wheel=0x7f070037;
        public static final int publish_new_job_tv=0x7f0700d9;
        public static final int pullDownFromTop=0x7f070005;
        public static final int pullFromEnd=0x7f070002;
        public static final int pullFromStart=0x7f070001;
        public static final int pullUpFromBottom=0x7f070006;
        public static final int quit=0x7f07001a;
        public static final int ranking_layout=0x7f0700dd;
        public static final int rec_install1=0x7f070161;
        public static final int rec_install2=0x7f070167;
        public static final int rec_install3=0x7f07016d;
        public static final int rec_install4=0x7f070173;
        public static final int recent_tv=0x7f0700ff;
        public static final int recommend1=0x7f070164;
        public static final int recommend2=0x7f07016a;
        public static final int recommend3=0x7f070170;
        public static final int recommend4=0x7f070176;
        public static final int recommend_length_tv=0x7f070029;
        public static final int recommend_lin1=0x7f07015f;
        public static final int recommend_lin2=0x7f070165;
        public static final int recommend_lin3=0x7f07016b;
        public static final int recommend_lin4=0x7f070171;
        public static final int recommend_logo1=0x7f070160;
        public static final int recommend_logo2=0x7f070166;
        public static final int recommend_logo3=0x7f07016c;
        public static final int recommend_logo4=0x7f070172;
        public static final int recommend_pro1=0x7f070162;
        public static final int recommend_pro2=0x7f070168;
        public static final int recommend_pro3=0x7f07016e;
        public static final int recommend_pro4=0x7f070174;
        public static final int record_tv=0x7f07002c;
        public static final int record_voice_layout=0x7f070106;
        public static final int recording_anim_layout=0x7f07004d;
        public static final int recording_img=0x7f07004e;
        public static final int register_btn=0x7f070089;
        public static final int register_tips_tv=0x7f0700c8;
        public static final int reject_btn=0x7f0701bf;
        public static final int remark_layout=0x7f070063;
        public static final int required_percent_tv=0x7f0700d4;
        public static final int restart_preview=0x7f07001b;
        public static final int resume_layout=0x7f070114;
        public static final int return_scan_result=0x7f07001c;
        public static final int right=0x7f07000a;
        public static final int right_arrow_img=0x7f0700c7;
        public static final int right_img=0x7f070184;
        public static final int right_layout=0x7f070182;
        public static final int right_tv=0x7f070183;
        public static final int rl_picture=0x7f0701d1;
        public static final int role_layout=0x7f0700c2;
        public static final int rotate=0x7f070007;
        public static final int row_recv_pic=0x7f0701c0;
        public static final int salary_explanation_layout=0x7f070068;
        public static final int salary_explanation_tv=0x7f0700d0;
        public static final int salary_label=0x7f070115;
        public static final int salary_layout=0x7f070036;
        public static final int salary_tv=0x7f07006d;
        public static final int save_btn=0x7f070039;
        public static final int school_layout=0x7f070069;
        public static final int school_tv=0x7f07019f;
        public static final int scrollView=0x7f070055;
        public static final int scrollview=0x7f07001d;
        public static final int search_book_contents_failed=0x7f07001e;
        public static final int search_book_contents_succeeded=0x7f07001f;
        public static final int selected_position_layout=0x7f0700df;
        public static final int selected_view=0x7f070020;
        public static final int send_btn=0x7f070109;
        public static final int setting_img=0x7f0700d2;
        public static final int setup_app_name=0x7f07019a;
        public static final int setup_app_version=0x7f07019b;
        public static final int setup_icon=0x7f07019d;
        public static final int setup_layout=0x7f070199;
        public static final int setup_message=0x7f07019c;
        public static final int setup_text=0x7f07019e;
        public static final int share_holder_img=0x7f07003b;
        public static final int share_img=0x7f07003e;
        public static final int slideDotView=0x7f070078;
        public static final int start=0x7f0700ae;
        public static final int start_btn=0x7f070145;
        public static final int start_time_layout=0x7f07005f;
        public static final int start_time_tv=0x7f070060;
        public static final int start_wheel=0x7f0700bb;
        public static final int status=0x7f070193;
        public static final int status1=0x7f070163;
        public static final int status2=0x7f070169;
        public static final int status3=0x7f07016f;
        public static final int status4=0x7f070175;
        public static final int status_img=0x7f070194;
        public static final int status_tv=0x7f07006e;
        public static final int status_txt=0x7f070195;
        public static final int stop=0x7f0700af;
        public static final int submit_btn=0x7f0700c1;
        public static final int subposition_tv=0x7f0700f4;
        public static final int subpositions_tv=0x7f070101;
        public static final int summary_layout=0x7f07009b;
        public static final int summary_tv=0x7f0701b0;
        public static final int surfaceview=0x7f0700ad;
        public static final int sys_img=0x7f0700f5;
        public static final int tag_cell=0x7f070021;
        public static final int tag_follow=0x7f070022;
        public static final int tag_index=0x7f070023;
        public static final int test_video_tv=0x7f07002e;
        public static final int time_range_layout=0x7f070033;
        public static final int time_range_tv=0x7f0701a0;
        public static final int time_tv=0x7f0700ed;
        public static final int timestamp=0x7f0701b8;
        public static final int tips_tv=0x7f0700bf;
        public static final int title_tv=0x7f0701b6;
        public static final int top_img=0x7f070178;
        public static final int trade_layout=0x7f070032;
        public static final int trade_tv=0x7f0701a1;
        public static final int ts_tv=0x7f0700ea;
        public static final int tv_ack=0x7f0701cf;
        public static final int tv_chatcontent=0x7f0701ba;
        public static final int tv_delivered=0x7f0701d0;
        public static final int tv_length=0x7f0701cd;
        public static final int tv_userid=0x7f0701bb;
        public static final int type_tv=0x7f0700f0;
        public static final int update=0x7f070152;
        public static final int update_msg=0x7f070153;
        public static final int update_msg1=0x7f070154;
        public static final int update_msg2=0x7f070155;
        public static final int upload_status=0x7f070151;
        public static final int upload_tv=0x7f07002d;
        public static final int user_info_layout=0x7f07011a;
        public static final int verified_img=0x7f070040;
        public static final int verify_container=0x7f0700d5;
        public static final int verify_layout=0x7f070118;
        public static final int verify_tips_img=0x7f070119;
        public static final int verify_tips_tv=0x7f0700d6;
        public static final int version_layout=0x7f0700b8;
        public static final int video1_cover_img=0x7f07011d;
        public static final int video1_img=0x7f07011c;
        public static final int video2_cover_img=0x7f07011f;
        public static final int video2_img=0x7f07011e;
        public static final int video_banner_img=0x7f070026;
        public static final int video_cover_img=0x7f0701b5;
        public static final int video_description_tv=0x7f070028;
        public static final int video_img=0x7f07002a;
        public static final int video_name_tv=0x7f070027;
        public static final int video_tips_img=0x7f07002b;
        public static final int video_tips_layout=0x7f07011b;
        public static final int video_tv=0x7f070070;
        public static final int view13=0x7f0701a6;
        public static final int view152=0x7f070111;
        public static final int view215=0x7f0701a9;
        public static final int view303=0x7f0701a8;
        public static final int view348=0x7f070024;
        public static final int view42=0x7f0701a5;
        public static final int view72=0x7f0701a7;
        public static final int view9=0x7f070110;
        public static final int viewPager=0x7f070077;
        public static final int view_img=0x7f0700fa;
        public static final int view_layout=0x7f0700a3;
        public static final int view_more_brief_layout=0x7f0700e2;
        public static final int view_more_product_layout=0x7f0700e7;
        public static final int view_more_tv=0x7f0701d2;
        public static final int view_notifier_img=0x7f0700fb;
        public static final int view_other_position_tv=0x7f0700ac;
        public static final int voice_btn=0x7f070104;
        public static final int voice_touch_tips_tv=0x7f070107;
        public static final int webview=0x7f0700cb;
        public static final int weixin_layout=0x7f07004a;
        public static final int weixin_tv=0x7f07004b;
        public static final int wifi_download=0x7f070159;
        public static final int work_desc_tv=0x7f0700a7;
        public static final int work_description_tv=0x7f0701a3;
        public static final int work_exp_divider=0x7f07009c;
        public static final int work_exp_layout=0x7f07009d;
        public static final int work_experience_layout=0x7f070075;
        public static final int work_year_layout=0x7f070067;
        public static final int work_year_tv=0x7f07006b;
    }
    public static final class integer {

        /**
         * Activity
         *  Animation
         *  Duration
         */
        public static final int config_activity_animation_duration=0x7f090000;
    }
    public static final class layout {
        public static final int activity_add_video=0x7f030000;
        public static final int activity_add_work_exp=0x7f030001;
        public static final int activity_address=0x7f030002;
        public static final int activity_boss_info=0x7f030003;
        public static final int activity_cancel_interview=0x7f030004;
        public static final int activity_chat=0x7f030005;
        public static final int activity_choose_position=0x7f030006;
        public static final int activity_choose_role=0x7f030007;
        public static final int activity_choose_salary=0x7f030008;
        public static final int activity_choose_time=0x7f030009;
        public static final int activity_company_info=0x7f03000a;
        public static final int activity_edit_interview=0x7f03000b;
        public static final int activity_edit_position=0x7f03000c;
        public static final int activity_edu_level=0x7f03000d;
        public static final int activity_employee_profile=0x7f03000e;
        public static final int activity_guide=0x7f03000f;
        public static final int activity_image_list=0x7f030010;
        public static final int activity_interview_detail=0x7f030011;
        public static final int activity_list=0x7f030012;
        public static final int activity_loading_view=0x7f030013;
        public static final int activity_login=0x7f030014;
        public static final int activity_main=0x7f030015;
        public static final int activity_main_container=0x7f030016;
        public static final int activity_modify_password=0x7f030017;
        public static final int activity_my_resume=0x7f030018;
        public static final int activity_notify_setting=0x7f030019;
        public static final int activity_plain_list=0x7f03001a;
        public static final int activity_position_detail=0x7f03001b;
        public static final int activity_record_video=0x7f03001c;
        public static final int activity_register_company_info=0x7f03001d;
        public static final int activity_register_personal_info=0x7f03001e;
        public static final int activity_register_resume=0x7f03001f;
        public static final int activity_report=0x7f030020;
        public static final int activity_resume=0x7f030021;
        public static final int activity_retrieve_password=0x7f030022;
        public static final int activity_setting=0x7f030023;
        public static final int activity_show_video=0x7f030024;
        public static final int activity_time_range=0x7f030025;
        public static final int activity_update_user_info=0x7f030026;
        public static final int activity_upload_card=0x7f030027;
        public static final int activity_user_info=0x7f030028;
        public static final int activity_user_register=0x7f030029;
        public static final int activity_view_large_image=0x7f03002a;
        public static final int activity_web=0x7f03002b;
        public static final int boss_info_selected_position=0x7f03002c;
        public static final int boss_mine=0x7f03002d;
        public static final int cell_boss_discovery=0x7f03002e;
        public static final int cell_choose_position=0x7f03002f;
        public static final int cell_company_brief=0x7f030030;
        public static final int cell_conversation=0x7f030031;
        public static final int cell_discovery=0x7f030032;
        public static final int cell_interested=0x7f030033;
        public static final int cell_interview=0x7f030034;
        public static final int cell_notice=0x7f030035;
        public static final int cell_other_position=0x7f030036;
        public static final int cell_published_position=0x7f030037;
        public static final int cell_simple_published_job=0x7f030038;
        public static final int cell_subposition=0x7f030039;
        public static final int cell_sys_video=0x7f03003a;
        public static final int cell_system_image=0x7f03003b;
        public static final int cell_system_notification=0x7f03003c;
        public static final int cell_test=0x7f03003d;
        public static final int cell_top_position=0x7f03003e;
        public static final int chat_bar=0x7f03003f;
        public static final int chat_input_bar=0x7f030040;
        public static final int company_brief_single_line_item=0x7f030041;
        public static final int dialog_improve_ranking=0x7f030042;
        public static final int dialog_loading=0x7f030043;
        public static final int edit_position=0x7f030044;
        public static final int editable_item=0x7f030045;
        public static final int employee_mine=0x7f030046;
        public static final int empty_view=0x7f030047;
        public static final int error_view=0x7f030048;
        public static final int expression_gridview=0x7f030049;
        public static final int fragment_boss_discovery=0x7f03004a;
        public static final int fragment_boss_mine=0x7f03004b;
        public static final int fragment_discovery=0x7f03004c;
        public static final int fragment_list=0x7f03004d;
        public static final int fragment_message=0x7f03004e;
        public static final int fragment_mine=0x7f03004f;
        public static final int getui_notification=0x7f030050;
        public static final int guide_page=0x7f030051;
        public static final int icon_user_editable_item=0x7f030052;
        public static final int increment_popup_dialog=0x7f030053;
        public static final int input_editable_item=0x7f030054;
        public static final int item_divider=0x7f030055;
        public static final int login=0x7f030056;
        public static final int more_view=0x7f030057;
        public static final int multiline_editable_item=0x7f030058;
        public static final int multiline_input_item=0x7f030059;
        public static final int navi_bar=0x7f03005a;
        public static final int notification_inc=0x7f03005b;
        public static final int profile_edu_exp_item=0x7f03005c;
        public static final int profile_work_exp_item=0x7f03005d;
        public static final int pull_to_refresh_header_horizontal=0x7f03005e;
        public static final int pull_to_refresh_header_vertical=0x7f03005f;
        public static final int register=0x7f030060;
        public static final int register_procedure_header=0x7f030061;
        public static final int resume_cell_brief=0x7f030062;
        public static final int resume_cell_title=0x7f030063;
        public static final int resume_simple_line_item=0x7f030064;
        public static final int retrieve_password=0x7f030065;
        public static final int row_expression=0x7f030066;
        public static final int row_position=0x7f030067;
        public static final int row_received_interview_invite=0x7f030068;
        public static final int row_received_message=0x7f030069;
        public static final int row_received_picture=0x7f03006a;
        public static final int row_received_video=0x7f03006b;
        public static final int row_received_voice=0x7f03006c;
        public static final int row_sent_interview_invite=0x7f03006d;
        public static final int row_sent_message=0x7f03006e;
        public static final int row_sent_picture=0x7f03006f;
        public static final int row_sent_video=0x7f030070;
        public static final int row_sent_voice=0x7f030071;
        public static final int single_line_input_item=0x7f030072;
        public static final int single_line_item=0x7f030073;
        public static final int two_line_more_item=0x7f030074;
        public static final int user_info_editable_item=0x7f030075;
        public static final int user_info_item=0x7f030076;
        public static final int view_datetimewheel=0x7f030077;
    }
    public static final class string {

        /**
         * 接受邀约
         */
        public static final int accept_invitation=0x7f0a0000;
        public static final int action_settings=0x7f0a0001;
        public static final int add=0x7f0a0002;
        public static final int add_edu_exp=0x7f0a0003;
        public static final int add_work_exp=0x7f0a0004;
        public static final int app_name=0x7f0a0005;
        public static final int arrange_interview=0x7f0a0006;
        public static final int auto_login=0x7f0a0007;
        public static final int avatar=0x7f0a0008;
        public static final int back=0x7f0a0009;
        public static final int call_us=0x7f0a000a;
        public static final int cancel=0x7f0a000b;
        public static final int cant_attend_interview=0x7f0a000c;
        public static final int case_show=0x7f0a000d;
        public static final int category=0x7f0a000e;
        public static final int choose_role=0x7f0a000f;
        public static final int clear_and_logout=0x7f0a0010;
        public static final int click_to_input=0x7f0a0011;
        public static final int click_to_upload_avatar=0x7f0a0012;
        public static final int company_brief=0x7f0a0013;
        public static final int company_info=0x7f0a0014;
        public static final int company_other_position=0x7f0a0015;
        public static final int complete=0x7f0a0016;
        public static final int complete_register=0x7f0a0017;
        public static final int confirm=0x7f0a0018;
        public static final int confirm_modify=0x7f0a0019;
        public static final int confirm_new_password=0x7f0a001a;
        public static final int confirm_password=0x7f0a001b;
        public static final int detail=0x7f0a001c;
        public static final int edu_exp=0x7f0a001d;
        public static final int education_level=0x7f0a001e;
        public static final int end_time=0x7f0a001f;
        public static final int exit_tips=0x7f0a0020;
        public static final int first_modify_password_tips=0x7f0a0021;
        public static final int forgot_password=0x7f0a0022;
        public static final int get_identifying_code=0x7f0a0023;
        public static final int hello_world=0x7f0a0024;
        public static final int identifying_code=0x7f0a0025;
        public static final int im_boss=0x7f0a0026;
        public static final int im_salesman=0x7f0a0027;
        public static final int immediate_chat=0x7f0a0028;
        public static final int improve_ranking=0x7f0a0029;
        public static final int input_code=0x7f0a002a;
        public static final int interested=0x7f0a002b;
        public static final int interview_address=0x7f0a002c;
        public static final int interview_info=0x7f0a002d;
        public static final int interview_invitation=0x7f0a002e;
        public static final int interview_remark=0x7f0a002f;
        public static final int interview_time=0x7f0a0030;
        public static final int interviewed_position=0x7f0a0031;
        public static final int introduce_video=0x7f0a0032;
        public static final int login=0x7f0a0033;
        public static final int logout=0x7f0a0034;
        public static final int me=0x7f0a0035;
        public static final int modify=0x7f0a0036;
        public static final int modify_personal_info=0x7f0a0037;
        public static final int must_fill_in=0x7f0a0038;
        public static final int my_company=0x7f0a0039;
        public static final int my_introduce_video=0x7f0a003a;
        public static final int my_video=0x7f0a003b;
        public static final int new_password=0x7f0a003c;
        public static final int next_delivery=0x7f0a003d;
        public static final int next_step=0x7f0a003e;
        public static final int no_content=0x7f0a003f;
        public static final int no_recent_contact=0x7f0a0040;
        public static final int not_download=0x7f0a0041;
        public static final int not_finished=0x7f0a0042;
        public static final int old_password=0x7f0a0043;
        public static final int other=0x7f0a0044;
        public static final int other_info=0x7f0a0045;
        public static final int password=0x7f0a0046;
        public static final int personal_info=0x7f0a0047;
        public static final int phone_number=0x7f0a0048;
        public static final int phone_number_tips=0x7f0a0049;
        public static final int phone_tips=0x7f0a004a;
        public static final int play_video=0x7f0a004b;
        public static final int please_input_password=0x7f0a004c;
        public static final int position_description=0x7f0a004d;
        public static final int praise=0x7f0a004e;
        public static final int preview_my_info=0x7f0a004f;
        public static final int privacy_tips=0x7f0a0050;
        public static final int product_introduce=0x7f0a0051;
        public static final int publish_introduce_video=0x7f0a0052;
        public static final int publish_introduce_video_tips=0x7f0a0053;
        public static final int publish_new_job=0x7f0a0054;
        public static final int publish_this_job=0x7f0a0055;
        public static final int published_jobs=0x7f0a0056;
        public static final int recent_contact=0x7f0a0057;
        public static final int record=0x7f0a0058;
        public static final int register=0x7f0a0059;
        public static final int register_success=0x7f0a005a;
        public static final int register_tips=0x7f0a005b;

        /**
         * 拒绝接受
         */
        public static final int reject_invitation=0x7f0a005c;
        public static final int remark=0x7f0a005d;
        public static final int salary=0x7f0a005e;
        public static final int salary_explanation=0x7f0a005f;
        public static final int save=0x7f0a0060;
        public static final int save_changes=0x7f0a0061;
        public static final int self_introduce=0x7f0a0062;
        public static final int send=0x7f0a0063;
        public static final int share_phone_number=0x7f0a0064;
        public static final int share_weixin=0x7f0a0065;
        public static final int square=0x7f0a0066;
        public static final int start_time=0x7f0a0067;
        public static final int str35=0x7f0a0068;
        public static final int str36=0x7f0a0069;
        public static final int str37=0x7f0a006a;
        public static final int submit=0x7f0a006b;
        public static final int submit_to_verify=0x7f0a006c;
        public static final int text_ack_msg=0x7f0a006d;
        public static final int text_delivered_msg=0x7f0a006e;
        public static final int touch_to_speak=0x7f0a006f;
        public static final int upload=0x7f0a0070;
        public static final int upload_card_tips=0x7f0a0071;
        public static final int user_name=0x7f0a0072;
        public static final int verify_tips=0x7f0a0073;
        public static final int video_tips=0x7f0a0074;
        public static final int view_company_other_position=0x7f0a0075;
        public static final int view_more=0x7f0a0076;
        public static final int watch_case_video=0x7f0a0077;
        public static final int watch_intro_video=0x7f0a0078;
        public static final int work_desc=0x7f0a0079;
        public static final int work_exp=0x7f0a007a;
        public static final int work_experience=0x7f0a007b;
        public static final int work_info=0x7f0a007c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int DialogTheme=0x7f050002;
        public static final int DialogThemeNoAnim=0x7f050003;
        public static final int MyAnimation=0x7f050004;
        public static final int MyAnimation_Dialog=0x7f050005;
        public static final int StyleTabButton=0x7f050006;
        public static final int WaitingAlertDialog=0x7f050007;
        public static final int chat_content_date_style=0x7f050008;
        public static final int chat_text_date_style=0x7f050009;
        public static final int chat_text_name_style=0x7f05000a;
        public static final int commonButtonStyle=0x7f05000b;
        public static final int commonTextStyle=0x7f05000c;
        public static final int contentTextStyle=0x7f05000d;
        public static final int input_pad=0x7f05000e;
        public static final int titleRed=0x7f05000f;
    }
    public static final class styleable {
        /** Attributes that can be used with a ExcelLayout.
    	<p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #ExcelLayout_borderColor com.bririrex.xiaokebao:borderColor}</code></td><td> 边框色 </td></tr>
    	<tr><td><code>{@link #ExcelLayout_columns com.bririrex.xiaokebao:columns}</code></td><td>Used to set the number of grid columns to use.</td></tr>
    	<tr><td><code>{@link #ExcelLayout_rows com.bririrex.xiaokebao:rows}</code></td><td> 总行列 </td></tr>
    	<tr><td><code>{@link #ExcelLayout_textColor com.bririrex.xiaokebao:textColor}</code></td><td> 文字色 </td></tr>
    	</table>
    	@see #ExcelLayout_borderColor
    	@see #ExcelLayout_columns
    	@see #ExcelLayout_rows
    	@see #ExcelLayout_textColor
     */
        public static final int[] ExcelLayout={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };

        public static final int[] HorizontalSlider={
            0x7f010004, 0x7f010005
        };


        /**
    	 <p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrAdapterViewBackground com.bririrex.xiaokebao:ptrAdapterViewBackground}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrAnimationStyle com.bririrex.xiaokebao:ptrAnimationStyle}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrDrawable com.bririrex.xiaokebao:ptrDrawable}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrDrawableBottom com.bririrex.xiaokebao:ptrDrawableBottom}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrDrawableEnd com.bririrex.xiaokebao:ptrDrawableEnd}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrDrawableStart com.bririrex.xiaokebao:ptrDrawableStart}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrDrawableTop com.bririrex.xiaokebao:ptrDrawableTop}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrHeaderBackground com.bririrex.xiaokebao:ptrHeaderBackground}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrHeaderSubTextColor com.bririrex.xiaokebao:ptrHeaderSubTextColor}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrHeaderTextAppearance com.bririrex.xiaokebao:ptrHeaderTextAppearance}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrHeaderTextColor com.bririrex.xiaokebao:ptrHeaderTextColor}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrListViewExtrasEnabled com.bririrex.xiaokebao:ptrListViewExtrasEnabled}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrMode com.bririrex.xiaokebao:ptrMode}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrOverScroll com.bririrex.xiaokebao:ptrOverScroll}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrRefreshableViewBackground com.bririrex.xiaokebao:ptrRefreshableViewBackground}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrRotateDrawableWhilePulling com.bririrex.xiaokebao:ptrRotateDrawableWhilePulling}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrScrollingWhileRefreshingEnabled com.bririrex.xiaokebao:ptrScrollingWhileRefreshingEnabled}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrShowIndicator com.bririrex.xiaokebao:ptrShowIndicator}</code></td><td></td></tr>
    	<tr><td><code>{@link #PullToRefresh_ptrSubHeaderTextAppearance com.bririrex.xiaokebao:ptrSubHeaderTextAppearance}</code></td><td></td></tr>
    	</table>
    	@see #PullToRefresh_ptrAdapterViewBackground
    	@see #PullToRefresh_ptrAnimationStyle
    	@see #PullToRefresh_ptrDrawable
    	@see #PullToRefresh_ptrDrawableBottom
    	@see #PullToRefresh_ptrDrawableEnd
    	@see #PullToRefresh_ptrDrawableStart
    	@see #PullToRefresh_ptrDrawableTop
    	@see #PullToRefresh_ptrHeaderBackground
    	@see #PullToRefresh_ptrHeaderSubTextColor
    	@see #PullToRefresh_ptrHeaderTextAppearance
    	@see #PullToRefresh_ptrHeaderTextColor
    	@see #PullToRefresh_ptrListViewExtrasEnabled
    	@see #PullToRefresh_ptrMode
    	@see #PullToRefresh_ptrOverScroll
    	@see #PullToRefresh_ptrRefreshableViewBackground
    	@see #PullToRefresh_ptrRotateDrawableWhilePulling
    	@see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
    	@see #PullToRefresh_ptrShowIndicator
    	@see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int[] PullToRefresh={
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018
        };

        public static final int[] RoundedCornersImage={
            0x7f010019
        };

        public static final int[] SlidingMenu={
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
            0x7f010026, 0x7f010027
        };


        /**
    	 <p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #ViewPagerIndicator_vpiTabPageIndicatorStyle com.bririrex.xiaokebao:vpiTabPageIndicatorStyle}</code></td><td></td></tr>
    	</table>
    	@see #ViewPagerIndicator_vpiTabPageIndicatorStyle
         */
        public static final int[] ViewPagerIndicator={
            0x7f010028
        };


        /**
    	 <p>Includes the following attributes:</p>
    	<table>
    	<colgroup align="left" />
    	<colgroup align="left" />
    	<tr><th>Attribute</th><th>Description</th></tr>
    	<tr><td><code>{@link #pagedview_paged com.bririrex.xiaokebao:paged}</code></td><td></td></tr>
    	</table>
    	@see #pagedview_paged
         */
        public static final int[] pagedview={
            0x7f010029
        };

        /**
          <p>This symbol is the offset where the {@link com.bririrex.xiaokebao.R.attr#columns}
          attribute's value can be found in the {@link #ExcelLayout} array.
        */
        public static final int ExcelLayout_columns=0;
        public static final int ExcelLayout_borderColor=2;
        public static final int ExcelLayout_textColor=3;
        public static final int ExcelLayout_rows=1;
        public static final int HorizontalSlider_snapBounce=0;
        public static final int HorizontalSlider_withShadow=1;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableBottom=18;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableTop=17;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;

        /**
          <p>This symbol is the offset where the {@link com.bririrex.xiaokebao.R.attr#cornerRadius}
          attribute's value can be found in the {@link #RoundedCornersImage} array.
        */
        public static final int RoundedCornersImage_cornerRadius=0;

        /**
          <p>This symbol is the offset where the {@link com.bririrex.xiaokebao.R.attr#viewAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_viewAbove=1;
        public static final int SlidingMenu_behindWidth=4;
        public static final int SlidingMenu_viewBehind=2;
        public static final int SlidingMenu_mode=0;
        public static final int SlidingMenu_behindOffset=3;
        public static final int SlidingMenu_behindScrollScale=5;

        /**
          <p>This symbol is the offset where the {@link com.bririrex.xiaokebao.R.attr#selectorEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.
        */
        public static final int SlidingMenu_selectorEnabled=12;
        public static final int SlidingMenu_selectorDrawable=13;
        public static final int SlidingMenu_shadowDrawable=8;
        public static final int SlidingMenu_shadowWidth=9;
        public static final int SlidingMenu_touchModeAbove=6;
        public static final int SlidingMenu_touchModeBehind=7;
        public static final int SlidingMenu_fadeDegree=11;
        public static final int SlidingMenu_fadeEnabled=10;

        /**
         TabPageIndicator style
        */
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=0;

        /**
          <p>This symbol is the offset where the {@link com.bririrex.xiaokebao.R.attr#paged}
          attribute's value can be found in the {@link #pagedview} array.
        */
        public static final int pagedview_paged=0;
    };
}
