package com.selnono.yisheng;

public final class R {
	public static final class anim {
		public static final int alpha_in = 0x7f040000;
		public static final int alpha_out = 0x7f040001;
		public static final int fade_in = 0x7f040002;
		public static final int fade_out = 0x7f040003;
		public static final int head_in = 0x7f040004;
		public static final int head_out = 0x7f040005;
		public static final int hold = 0x7f040006;

		public static final int progress_medium = 0x7f040007;

		public static final int push_bottom_in = 0x7f040008;

		public static final int push_bottom_out = 0x7f040009;

		public static final int push_top_in = 0x7f04000a;

		public static final int push_top_in2 = 0x7f04000b;

		public static final int push_top_out = 0x7f04000c;

		public static final int push_top_out2 = 0x7f04000d;

		public static final int scale_in = 0x7f04000e;

		public static final int scale_out = 0x7f04000f;

		public static final int slide_in_from_bottom = 0x7f040010;

		public static final int slide_in_from_left = 0x7f040011;

		public static final int slide_in_from_right = 0x7f040012;

		public static final int slide_in_from_top = 0x7f040013;

		public static final int slide_out_to_bottom = 0x7f040014;

		public static final int slide_out_to_left = 0x7f040015;

		public static final int slide_out_to_right = 0x7f040016;

		public static final int slide_out_to_top = 0x7f040017;

		public static final int viewrotae = 0x7f040018;

		public static final int voice_from_icon = 0x7f040019;

		public static final int voice_to_icon = 0x7f04001a;

	}

	public static final class attr {

		public static final int border_inside_color = 0x7f01001c;

		public static final int border_outside_color = 0x7f01001d;
		public static final int border_thickness = 0x7f01001b;
		public static final int max = 0x7f010018;
		public static final int ptrAdapterViewBackground = 0x7f010010;

		public static final int ptrAnimationStyle = 0x7f01000c;

		public static final int ptrDrawable = 0x7f010006;

		public static final int ptrDrawableBottom = 0x7f010012;

		public static final int ptrDrawableEnd = 0x7f010008;

		public static final int ptrDrawableStart = 0x7f010007;

		public static final int ptrDrawableTop = 0x7f010011;

		public static final int ptrHeaderBackground = 0x7f010001;

		public static final int ptrHeaderSubTextColor = 0x7f010003;

		public static final int ptrHeaderTextAppearance = 0x7f01000a;

		public static final int ptrHeaderTextColor = 0x7f010002;

		public static final int ptrListViewExtrasEnabled = 0x7f01000e;

		public static final int ptrMode = 0x7f010004;

		public static final int ptrOverScroll = 0x7f010009;

		public static final int ptrRefreshableViewBackground = 0x7f010000;

		public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;

		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;

		public static final int ptrShowIndicator = 0x7f010005;

		public static final int ptrSubHeaderTextAppearance = 0x7f01000b;

		public static final int roundColor = 0x7f010013;
		public static final int roundProgressColor = 0x7f010014;
		public static final int roundWidth = 0x7f010015;
		public static final int textColor = 0x7f010016;
		public static final int textSize = 0x7f010017;
		public static final int style = 0x7f01001a;
		public static final int textIsDisplayable = 0x7f010019;

	}

	public static final class color {
		public static final int bg_alerdialog = 0x7f0a0023;

		public static final int bg_color = 0x7f0a0026;

		public static final int black = 0x7f0a0006;

		public static final int blog_gray = 0x7f0a001a;
		public static final int blog_read = 0x7f0a001b;

		public static final int blue_tint = 0x7f0a000f;

		public static final int bottom_bar_normal_bg = 0x7f0a0008;
		public static final int bottom_text_color_normal = 0x7f0a004c;
		public static final int btn_blue_normal = 0x7f0a0054;
		public static final int btn_blue_pressed = 0x7f0a0055;
		public static final int btn_gray_normal = 0x7f0a0051;
		public static final int btn_gray_pressed = 0x7f0a0053;
		public static final int btn_gray_pressed_status = 0x7f0a0052;
		public static final int btn_green_noraml = 0x7f0a004f;
		public static final int btn_green_pressed = 0x7f0a0050;
		public static final int btn_login_normal = 0x7f0a0042;
		public static final int btn_login_pressed = 0x7f0a0043;
		public static final int btn_logout_normal = 0x7f0a0044;
		public static final int btn_logout_pressed = 0x7f0a0045;

		public static final int btn_pressed_green_solid = 0x7f0a0048;
		public static final int btn_register_normal = 0x7f0a0046;
		public static final int btn_register_pressed = 0x7f0a0047;
		public static final int btn_white_normal = 0x7f0a004d;
		public static final int btn_white_pressed = 0x7f0a004e;
		public static final int chattempcolor = 0x7f0a0025;
		public static final int common_background_color = 0x7f0a000c;
		public static final int common_bg = 0x7f0a0007;
		public static final int common_bottom_bar_normal_bg = 0x7f0a000b;
		public static final int common_bottom_bar_selected_bg = 0x7f0a000a;
		public static final int common_botton_bar_blue = 0x7f0a0009;
		public static final int common_top_bar_blue = 0x7f0a0041;
		public static final int contents_text = 0x7f0a0027;
		public static final int divider_list = 0x7f0a0049;
		public static final int encode_view = 0x7f0a0028;
		public static final int error_item_color = 0x7f0a004b;
		public static final int gray = 0x7f0a001c;
		public static final int gray_line = 0x7f0a0020;
		public static final int gray_line_light = 0x7f0a0021;
		public static final int gray_normal = 0x7f0a0059;
		public static final int gray_pressed = 0x7f0a0058;
		public static final int gray_tint = 0x7f0a001f;
		public static final int gray_tjn = 0x7f0a001e;
		public static final int gray_txt = 0x7f0a001d;
		public static final int green = 0x7f0a0018;
		public static final int grgray = 0x7f0a0040;
		public static final int grid_state_focused = 0x7f0a005b;
		public static final int grid_state_pressed = 0x7f0a005a;
		public static final int header = 0x7f0a003f;
		public static final int help_button_view = 0x7f0a0029;
		public static final int help_view = 0x7f0a002a;
		public static final int hitcolor = 0x7f0a0022;

		public static final int item_select = 0x7f0a0014;
		public static final int item_select2 = 0x7f0a0015;
		public static final int item_water = 0x7f0a0016;
		public static final int lightblack = 0x7f0a0000;

		public static final int login_submit = 0x7f0a0012;
		public static final int login_top_blue = 0x7f0a000e;

		public static final int login_top_blue_press = 0x7f0a0011;
		public static final int login_top_white = 0x7f0a0010;
		public static final int main_botton_text_color = 0x7f0a0062;
		public static final int mybackground = 0x7f0a0019;
		public static final int orange = 0x7f0a0056;
		public static final int orange_yellow = 0x7f0a0003;
		public static final int orange_yellow2 = 0x7f0a0004;
		public static final int possible_result_points = 0x7f0a002b;
		public static final int red = 0x7f0a0001;
		public static final int white = 0x7f0a0002;

		public static final int white_press = 0x7f0a0005;
		public static final int reg_sumbit_no = 0x7f0a0013;
		public static final int result_image_border = 0x7f0a002c;

		public static final int result_minor_text = 0x7f0a002d;
		public static final int result_points = 0x7f0a002e;
		public static final int result_text = 0x7f0a002f;
		public static final int result_view = 0x7f0a0030;
		public static final int sbc_header_text = 0x7f0a0031;
		public static final int sbc_header_view = 0x7f0a0032;
		public static final int sbc_layout_view = 0x7f0a0034;
		public static final int sbc_list_item = 0x7f0a0033;
		public static final int sbc_page_number_text = 0x7f0a0035;
		public static final int sbc_snippet_text = 0x7f0a0036;
		public static final int share_text = 0x7f0a0037;
		public static final int share_view = 0x7f0a0038;

		public static final int status_text = 0x7f0a003a;
		public static final int status_view = 0x7f0a0039;

		public static final int tabfontcolor = 0x7f0a000d;

		public static final int tjn_green = 0x7f0a0060;

		public static final int tjn_orange = 0x7f0a005d;
		public static final int tjn_palegreen = 0x7f0a005f;
		public static final int tjn_red = 0x7f0a005c;
		public static final int tjn_startblue = 0x7f0a0061;
		public static final int tjn_yellow = 0x7f0a005e;

		public static final int top_bar_normal_bg = 0x7f0a004a;
		public static final int translucent_black = 0x7f0a0024;

		public static final int transparent = 0x7f0a003b;
		public static final int txt_gray = 0x7f0a0017;
		public static final int viewfinder_frame = 0x7f0a003c;
		public static final int viewfinder_laser = 0x7f0a003d;

		public static final int viewfinder_mask = 0x7f0a003e;

		public static final int yellow = 0x7f0a0057;
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 0x7f070005;

		public static final int activity_vertical_margin = 0x7f070006;
		public static final int call_button_padding_left = 0x7f07001b;
		public static final int call_button_padding_right = 0x7f07001c;
		public static final int call_button_padding_vertical = 0x7f07001a;
		public static final int field_margin_right = 0x7f070019;
		public static final int field_textsize = 0x7f070018;
		public static final int group_item_image_heght = 0x7f070009;
		public static final int group_item_tips_heght = 0x7f07000b;
		public static final int group_list_item_image_heght = 0x7f07000a;
		public static final int header_footer_left_right_padding = 0x7f070003;
		public static final int header_footer_top_bottom_padding = 0x7f070004;

		public static final int indicator_corner_radius = 0x7f070001;

		public static final int indicator_internal_padding = 0x7f070002;

		public static final int indicator_right_padding = 0x7f070000;

		public static final int margin_chat_activity = 0x7f070017;

		public static final int height_row_weixin = 0x7f070015;

		public static final int height_top_bar = 0x7f070013;

		public static final int image_thumbnail_size = 0x7f07001e;

		public static final int image_thumbnail_spacing = 0x7f07001f;

		public static final int margintop_spacing = 0x7f070020;

		public static final int padding_large = 0x7f07000e;
		public static final int padding_medium = 0x7f07000d;
		public static final int padding_search_bar = 0x7f070014;
		public static final int padding_small = 0x7f07000c;
		public static final int padding_xlarger = 0x7f07000f;
		public static final int sidebar_text_size = 0x7f07001d;
		public static final int size_avatar = 0x7f070016;
		public static final int spacing_large = 0x7f070012;
		public static final int spacing_medium = 0x7f070011;
		public static final int spacing_small = 0x7f070010;

		public static final int thumnail_default_height = 0x7f070008;

		public static final int thumnail_default_width = 0x7f070007;
	}

	public static final class drawable {

		public static final int actionbar_camera_icon = 0x7f020000;

		public static final int add = 0x7f020001;
		public static final int add_add = 0x7f020002;
		public static final int add_blue = 0x7f020003;

		public static final int add_car100 = 0x7f020004;
		public static final int add_client = 0x7f020005;

		public static final int add_client_health1 = 0x7f020006;
		public static final int add_client_health2 = 0x7f020007;
		public static final int add_client_health_select = 0x7f020008;
		public static final int add_creat_grout = 0x7f020009;
		public static final int add_group_edit = 0x7f02000a;
		public static final int add_group_setting = 0x7f02000b;
		public static final int add_invite_client = 0x7f02000c;
		public static final int add_invite_tonghang = 0x7f02000d;
		public static final int add_msg_center = 0x7f02000e;
		public static final int add_my_acode = 0x7f02000f;
		public static final int add_my_scan = 0x7f020010;
		public static final int add_scan_code = 0x7f020011;
		public static final int add_seach = 0x7f020012;
		public static final int add_tonghang = 0x7f020013;
		public static final int add_tonghang_blue = 0x7f020014;

		public static final int add_tonghang_small = 0x7f020015;
		public static final int add_workmate = 0x7f020016;

		public static final int addbutton = 0x7f020017;
		public static final int answer_blue = 0x7f020018;

		public static final int answer_empty = 0x7f020019;

		public static final int answer_gray = 0x7f02001a;
		public static final int answer_little = 0x7f02001b;
		public static final int app_panel_video_icon = 0x7f02001c;
		public static final int app_pref_bg = 0x7f02001d;
		public static final int appitem_del_btn = 0x7f02001e;
		public static final int appitem_del_btn_normal = 0x7f02001f;
		public static final int appitem_del_btn_pressed = 0x7f020020;
		public static final int ask_card = 0x7f020021;
		public static final int back = 0x7f020022;
		public static final int back_after = 0x7f020023;
		public static final int bank_car = 0x7f020024;
		public static final int banks_bg = 0x7f020025;
		public static final int bg_add_mybank = 0x7f020026;

		public static final int bg_blue = 0x7f020027;

		public static final int bg_boy_select = 0x7f020028;
		public static final int bg_btn_white_1 = 0x7f020029;
		public static final int bg_btn_white_2 = 0x7f02002a;

		public static final int bg_bubble_orige = 0x7f02002b;
		public static final int bg_dialog = 0x7f02002c;
		public static final int bg_edittext = 0x7f02002d;
		public static final int bg_edittext_normal = 0x7f02002e;
		public static final int bg_gril_select = 0x7f02002f;
		public static final int bg_ibtn_select = 0x7f020030;
		public static final int bg_ibtn_select_shape = 0x7f020031;
		public static final int bg_ibtn_select_shape_red = 0x7f020032;

		public static final int bg_ibtn_select_shape_white = 0x7f020033;
		public static final int bg_ibtn_select_white = 0x7f020034;
		public static final int bg_ibtn_shape_gray = 0x7f020035;

		public static final int bg_item_select = 0x7f020036;

		public static final int bg_item_select_gray = 0x7f020037;

		public static final int bg_item_select_gray_tint = 0x7f020038;

		public static final int bg_item_select_water = 0x7f020039;
		public static final int bg_login_normal = 0x7f02003a;
		public static final int bg_login_normal_red = 0x7f02003b;
		public static final int bg_login_normal_white = 0x7f02003c;
		public static final int bg_login_press = 0x7f02003d;
		public static final int bg_login_press_red = 0x7f02003e;
		public static final int bg_my_bank = 0x7f02003f;
		public static final int bg_register_subno = 0x7f020040;
		public static final int bg_round_backtime = 0x7f020041;
		public static final int bg_tag_blue = 0x7f020042;
		public static final int bg_tag_green = 0x7f020043;

		public static final int bg_tag_little_blue = 0x7f020044;
		public static final int bg_tag_red = 0x7f020045;
		public static final int bg_tag_yellow = 0x7f020046;

		public static final int bg_whilte_circle = 0x7f020047;
		public static final int bg_whilte_circle_press = 0x7f020048;
		public static final int bg_whilte_circle_select = 0x7f020049;
		public static final int bg_white_shape = 0x7f02004a;
		public static final int blog_like = 0x7f02004b;
		public static final int blog_like_click = 0x7f02004c;
		public static final int blog_like_selector = 0x7f02004d;
		public static final int blue_add = 0x7f02004e;
		public static final int blue_point = 0x7f02004f;
		public static final int bottom_chat_line = 0x7f020050;
		public static final int boy_gray = 0x7f020051;
		public static final int boy_select = 0x7f020052;

		public static final int boy_tag_white = 0x7f020053;
		public static final int btn_add_select = 0x7f020054;
		public static final int btn_blue_normal_shape = 0x7f020055;

		public static final int btn_blue_pressed_shape = 0x7f020056;
		public static final int btn_blue_selector = 0x7f020057;
		public static final int btn_bottom_selector = 0x7f020058;

		public static final int btn_cancel_bj = 0x7f020059;

		public static final int btn_cancel_normal_shape = 0x7f02005a;

		public static final int btn_cancel_pressed_shape = 0x7f02005b;
		public static final int btn_gray_normal_shape = 0x7f02005c;
		public static final int btn_gray_pressed_shape = 0x7f02005d;
		public static final int btn_gray_selector = 0x7f02005e;
		public static final int btn_keyboard_key = 0x7f02005f;
		public static final int btn_logout_normal_shape = 0x7f020060;
		public static final int btn_logout_pressed_shape = 0x7f020061;
		public static final int btn_style_alert_dialog_background = 0x7f020062;
		public static final int btn_style_alert_dialog_special = 0x7f020063;
		public static final int btnsuifang = 0x7f020064;
		public static final int btnsuifang_select = 0x7f020065;
		public static final int btntonghang = 0x7f020066;
		public static final int btntonghang_select = 0x7f020067;

		public static final int button_bg = 0x7f020068;
		public static final int button_normal_shape = 0x7f020069;
		public static final int button_selector_shape = 0x7f02006a;
		public static final int car_my = 0x7f02006b;
		public static final int cert_card_big1 = 0x7f02006c;

		public static final int cert_card_big2 = 0x7f02006d;
		public static final int cert_card_little1 = 0x7f02006e;
		public static final int cert_card_little2 = 0x7f02006f;
		public static final int chat_client = 0x7f020070;
		public static final int chat_doc = 0x7f020071;

		public static final int chat_edit = 0x7f020072;
		public static final int chat_edit_normal = 0x7f020073;
		public static final int chat_error_item_bg = 0x7f020074;
		public static final int chat_face_normal = 0x7f020075;
		public static final int chat_face_pressed = 0x7f020076;
		public static final int chat_face_selector = 0x7f020077;
		public static final int chat_fastrequest_selector = 0x7f020078;

		public static final int chat_file_normal = 0x7f020079;
		public static final int chat_file_pressed = 0x7f02007a;
		public static final int chat_file_selector = 0x7f02007b;

		public static final int chat_health_normal = 0x7f02007c;
		public static final int chat_health_pressed = 0x7f02007d;
		public static final int chat_health_selector = 0x7f02007e;

		public static final int chat_image_normal = 0x7f02007f;
		public static final int chat_image_pressed = 0x7f020080;
		public static final int chat_image_selector = 0x7f020081;
		public static final int chat_item_file = 0x7f020082;
		public static final int chat_item_papercar = 0x7f020083;

		public static final int chat_item_questionnaire = 0x7f020084;
		public static final int chat_item_record = 0x7f020085;
		public static final int chat_location_noraml = 0x7f020086;
		public static final int chat_location_pressed = 0x7f020087;
		public static final int chat_location_selector = 0x7f020088;
		public static final int chat_paperca_normal = 0x7f020089;

		public static final int chat_papercar_pressed = 0x7f02008a;
		public static final int chat_papercar_selector = 0x7f02008b;
		public static final int chat_press_speak_btn = 0x7f02008c;
		public static final int chat_press_speak_btn_normal = 0x7f02008d;
		public static final int chat_press_speak_btn_pressed = 0x7f02008e;
		public static final int chat_questionnaire_normal = 0x7f02008f;

		public static final int chat_questionnaire_pressed = 0x7f020090;
		public static final int chat_questionnaire_selector = 0x7f020091;
		public static final int chat_referral_normal = 0x7f020092;
		public static final int chat_referral_pressed = 0x7f020093;
		public static final int chat_referral_selector = 0x7f020094;
		public static final int chat_rihgt_setting = 0x7f020095;
		public static final int chat_send_btn_normal = 0x7f020096;
		public static final int chat_send_btn_pressed = 0x7f020097;

		public static final int chat_send_btn_selector = 0x7f020098;
		public static final int chat_setting_doc = 0x7f020099;
		public static final int chat_takepic_normal = 0x7f02009a;
		public static final int chat_takepic_pressed = 0x7f02009b;
		public static final int chat_takepic_selector = 0x7f02009c;
		public static final int chat_video_mask_to = 0x7f02009d;
		public static final int chat_video_normal = 0x7f02009e;
		public static final int chat_video_pressed = 0x7f02009f;
		public static final int chat_video_selector = 0x7f0200a0;
		public static final int chatfrom_bg = 0x7f0200a1;
		public static final int chatfrom_bg_focused = 0x7f0200a2;
		public static final int chatfrom_bg_focused_img = 0x7f0200a3;
		public static final int chatfrom_bg_normal = 0x7f0200a4;
		public static final int chatfrom_bg_normal_img = 0x7f0200a5;
		public static final int chatfrom_img_bg = 0x7f0200a6;
		public static final int chatfrom_voice_playing = 0x7f0200a7;

		public static final int chatfrom_voice_playing_f1 = 0x7f0200a8;
		public static final int chatfrom_voice_playing_f2 = 0x7f0200a9;
		public static final int chatfrom_voice_playing_f3 = 0x7f0200aa;
		public static final int chatting_biaoqing_btn_enable = 0x7f0200ab;
		public static final int chatting_biaoqing_btn_normal = 0x7f0200ac;
		public static final int chatting_setmode_keyboard_btn = 0x7f0200ad;
		public static final int chatting_setmode_keyboard_btn_normal = 0x7f0200ae;
		public static final int chatting_setmode_keyboard_btn_pressed = 0x7f0200af;
		public static final int chatting_setmode_morebtn = 0x7f0200b0;

		public static final int chatting_setmode_voice_btn = 0x7f0200b1;
		public static final int chatting_setmode_voice_btn_normal = 0x7f0200b2;
		public static final int chatting_setmode_voice_btn_pressed = 0x7f0200b3;

		public static final int chatto_bg = 0x7f0200b4;
		public static final int chatto_bg_focused = 0x7f0200b5;
		public static final int chatto_bg_focused_img = 0x7f0200b6;

		public static final int chatto_bg_normal = 0x7f0200b7;
		public static final int chatto_bg_normal_img = 0x7f0200b8;
		public static final int chatto_img_bg = 0x7f0200b9;

		public static final int chatto_voice_playing = 0x7f0200ba;
		public static final int chatto_voice_playing_f1 = 0x7f0200bb;
		public static final int chatto_voice_playing_f2 = 0x7f0200bc;
		public static final int chatto_voice_playing_f3 = 0x7f0200bd;
		public static final int check_box_selector = 0x7f0200be;
		public static final int check_box_selector_smart = 0x7f0200bf;
		public static final int check_select = 0x7f0200c0;
		public static final int check_unselect = 0x7f0200c1;

		public static final int checkbox_bg_gray_selector = 0x7f0200c2;
		public static final int checkbox_bg_selector = 0x7f0200c3;
		public static final int checkbox_many_selector = 0x7f0200c4;
		public static final int checkbox_selector = 0x7f0200c5;

		public static final int checkbox_single_selector = 0x7f0200c6;
		public static final int checkbox_time_selector = 0x7f0200c7;
		public static final int checked_many = 0x7f0200c8;
		public static final int checked_single = 0x7f0200c9;
		public static final int checknull_many = 0x7f0200ca;
		public static final int checknull_single = 0x7f0200cb;
		public static final int choise_delete = 0x7f0200cc;

		public static final int choise_down = 0x7f0200cd;
		public static final int choise_up = 0x7f0200ce;
		public static final int choosedtug = 0x7f0200cf;
		public static final int client_askmsg = 0x7f0200d0;
		public static final int client_chat_right = 0x7f0200d1;
		public static final int client_defualt_avar = 0x7f0200d2;
		public static final int client_defualt_avar_help = 0x7f0200d3;
		public static final int client_grade_evaluate = 0x7f0200d4;
		public static final int client_per_bg = 0x7f0200d5;
		public static final int client_perview_bg = 0x7f0200d6;

		public static final int client_rdassessment = 0x7f0200d7;
		public static final int client_teach = 0x7f0200d8;

		public static final int client_teacher = 0x7f0200d9;
		public static final int commit_head_eg = 0x7f0200da;
		public static final int common_tab_bg = 0x7f0200db;
		public static final int complete_car = 0x7f0200dc;
		public static final int complete_chahao = 0x7f0200dd;

		public static final int complete_docper_ok = 0x7f0200de;
		public static final int complete_inform = 0x7f0200df;
		public static final int complete_sfclient_prices = 0x7f0200e0;
		public static final int confirm_dialog_bg2 = 0x7f0200e1;

		public static final int confirm_dialog_bottom_bg = 0x7f0200e2;
		public static final int confirm_dialog_top_bg = 0x7f0200e3;
		public static final int contach_qrcode = 0x7f0200e4;

		public static final int contact_blue = 0x7f0200e5;
	}
}
