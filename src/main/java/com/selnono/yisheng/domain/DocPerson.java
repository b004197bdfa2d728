/*
 * Public-field record with no methods, so every field is read and written directly. Strings such
 * as email, mobile, real_name and logo start as empty text. token, passwd, tech_title,
 * relate_file, call_list, clinic_notice, notice, qr_code and invitation_code start null, so
 * readers of those must handle null. Numbers start at 0 except sex and zx_hz, which start at 1.
 */
package com.selnono.yisheng.domain;

public class DocPerson{

    public int user_id;
    public String token;
    public int auth_status;
    public int online_status;
    public long last_login_time;
    public String passwd;
    public String email = "";
    public String mobile = "";
    public String real_name = "";
    public int sex = 1;
    public String recommender = "";
    public String province = "";
    public String city = "";
    public String hospital = "";
    public String department = "";
    public String sub_department = "";
    public String specialty = "";
    public String summary = "";
    public String title = "";
    public String tech_title;
    public String sign = "";
    public long create_time;
    public long modify_time;
    public String relate_file;
    public int use_status;
    public int refer_apply;
    public String logo = "";
    public int Level;

    public int estimate_num;
    public int letter_num;

    public String auth_reason = "";
    /**
     * auth_money and refer_proportion are bare ints, so any scaling into money or percentages is
     * done outside this class.
     */
    public int auth_money;
    public int refer_proportion;
    public int open_service; // 开通的服务
    public String call_list;
    public String nickname = "";
    public String xiaomai_id = "";
    public long end_time;
    public int sf_apply_switch;
    public int sf_price;
    public String clinic_notice;
    public int sf_sms_remind;
    public int sf_status;
    public String notice;
    public String qr_code;
    public String invitation_code;
    public String part_activity = "";
    public int zx_hz = 1;
}
