package com.selnono.yisheng;

public final class R {
    public static final class menu {
        public static final int context_contact_list=0x7f0c0000;
        public static final int delete_contact=0x7f0c0001;
        public static final int delete_message=0x7f0c0002;
        public static final int main=0x7f0c0003;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f090006;
        public static final int attach_file=0x7f090018;
        public static final int attach_location=0x7f090017;
        public static final int attach_picture=0x7f090015;
        public static final int attach_questionnaire=0x7f090019;
        public static final int attach_smile=0x7f090014;
        public static final int attach_take_pic=0x7f090016;
        public static final int back=0x7f090010;
        public static final int button_add=0x7f09003e;
        public static final int button_cancel=0x7f09003b;
        public static final int button_logout=0x7f09002c;
        public static final int button_pushtotalk=0x7f090012;
        public static final int button_save=0x7f09003c;
        public static final int button_search=0x7f09003d;
        public static final int button_send=0x7f090013;
        public static final int button_uploadlog=0x7f09002d;
        public static final int call_num=0x7f090022;
        public static final int cancel=0x7f09002f;
        public static final int cancel_num=0x7f090024;
        public static final int clear_all_records=0x7f090032;
        public static final int clear_records=0x7f090031;
        public static final int confirm_forward_to=0x7f090043;
        public static final int confirm_resend=0x7f090027;
        public static final int connect_conflict=0x7f090049;
        public static final int connect_failuer_toast=0x7f090028;
        public static final int copy=0x7f09002a;
        public static final int copy_message=0x7f09001f;
        public static final int delete=0x7f090025;
        public static final int delete_message=0x7f09001e;
        public static final int delete_video=0x7f090021;
        public static final int delete_voice=0x7f090020;
        public static final int dissolution_group_hint=0x7f090047;
        public static final int donot_has_sdcard=0x7f09000c;
        public static final int exit_group=0x7f090048;
        public static final int exit_group_hint=0x7f090046;
        public static final int file=0x7f09003a;
        public static final int forgetpwd=0x7f090009;
        public static final int forward=0x7f09002b;
        public static final int image_count=0x7f09000d;
        public static final int loaded_fail=0x7f09000b;
        public static final int location_message=0x7f090034;
        public static final int location_prefix=0x7f090036;
        public static final int location_recv=0x7f090033;
        public static final int login=0x7f090007;
        public static final int logout=0x7f090044;
        public static final int logout_hint=0x7f090045;
        public static final int main_my=0x7f09000a;
        public static final int move_up_to_cancel=0x7f09001b;
        public static final int network_isnot_available=0x7f090040;
        public static final int network_unavailable=0x7f090029;
        public static final int no_images=0x7f09000e;
        public static final int ok=0x7f09002e;
        public static final int picture=0x7f090038;
        public static final int prompt=0x7f090030;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f090003;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f090005;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f090004;
        public static final int pull_to_refresh_pull_label=0x7f090000;
        public static final int pull_to_refresh_refreshing_label=0x7f090002;
        public static final int pull_to_refresh_release_label=0x7f090001;
        public static final int recoding_fail=0x7f090041;
        public static final int recording_video=0x7f090035;
        public static final int register=0x7f090008;
        public static final int release_to_cancel=0x7f09001c;
        public static final int resend=0x7f090026;
        public static final int save=0x7f090011;
        public static final int save_num=0x7f090023;
        public static final int search_header=0x7f09003f;
        public static final int select_contacts=0x7f090042;
        public static final int send_fail=0x7f09001d;
        public static final int text_ack_msg=0x7f09000f;
        public static final int user_card=0x7f09001a;
        public static final int video=0x7f090039;
        public static final int voice=0x7f090037;
    }
    public static final class style {
        public static final int AnimAlpha=0x7f0b000a;
        public static final int AnimBottom=0x7f0b000c;
        public static final int AnimFade=0x7f0b0007;
        public static final int AnimFade2=0x7f0b0008;
        public static final int AnimHead=0x7f0b000f;
        public static final int AnimScale=0x7f0b0009;
        public static final int AnimScaleActivity=0x7f0b000b;
        public static final int AnimTop=0x7f0b000d;
        public static final int AnimTop2=0x7f0b000e;
        public static final int Anim_style=0x7f0b0010;
        public static final int Anim_style2=0x7f0b0011;
        public static final int AppTheme=0x7f0b0002;
        public static final int BlankTheme=0x7f0b0003;
        public static final int ContantStyleTop=0x7f0b0016;
        public static final int ContantStyleTop2=0x7f0b0017;
        public static final int CustomDialog=0x7f0b0028;
        public static final int CustomProgressDialog=0x7f0b0029;
        public static final int CustomTheme=0x7f0b0000;
        public static final int DatePickerTheme=0x7f0b001c;
        public static final int HeadScale=0x7f0b0018;
        public static final int LightTheme=0x7f0b001d;
        public static final int MyAlertDialog=0x7f0b0014;
        public static final int MyDialogStyle=0x7f0b0013;
        public static final int MyDialogStyleBottom=0x7f0b0015;
        public static final int MyDialogStyleTop=0x7f0b001b;
        public static final int back_after=0x7f0b0021;
        public static final int big_title=0x7f0b0022;
        public static final int blue_bottom_btn=0x7f0b0027;
        public static final int bottom_line_edit_text_style=0x7f0b001a;
        public static final int chat_content_date_style=0x7f0b0004;
        public static final int chat_text_date_style=0x7f0b0006;
        public static final int chat_text_name_style=0x7f0b0005;
        public static final int devide_line_eee=0x7f0b0019;
        public static final int grid_health_style=0x7f0b001f;
        public static final int grid_helpcenter_style=0x7f0b0020;
        public static final int horizontal_slide=0x7f0b0012;
        public static final int left_right_btn=0x7f0b0025;
        public static final int left_right_imgbtn=0x7f0b0026;
        public static final int line_between=0x7f0b0023;
        public static final int line_between_light=0x7f0b0024;
        public static final int ratingBar=0x7f0b0001;
        public static final int seach_box=0x7f0b001e;
    }
    public static final class styleable {
        public static final int[] PullToRefresh={
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int[] RoundProgressBar={
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
                0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a
        };
        public static final int[] roundedimageview={
                0x7f01001b, 0x7f01001c, 0x7f01001d
        };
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
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
        public static final int RoundProgressBar_roundColor=0;
        public static final int RoundProgressBar_roundProgressColor=1;
        public static final int RoundProgressBar_roundWidth=2;
        public static final int RoundProgressBar_textColor=3;
        public static final int RoundProgressBar_textSize=4;
        public static final int RoundProgressBar_max=5;
        public static final int RoundProgressBar_textIsDisplayable=6;
        public static final int RoundProgressBar_style=7;
        public static final int roundedimageview_border_thickness=0;
        public static final int roundedimageview_border_inside_color=1;
        public static final int roundedimageview_border_outside_color=2;
    }
    public static final class xml {
        public static final int symbols=0x7f050000;
    }
}
