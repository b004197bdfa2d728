/*
 * Holds the data for one synced group as package-private fields, each with a getter and setter. It
 * does not extend BasePostBean. Several fields start with non-zero defaults, so a fresh instance
 * reads as a valid group with an empty name and a fee marked as unreviewed. Other classes in the
 * group package can read these fields without the accessors.
 */
package com.selnono.yisheng.net.bean.group;

/**
 * 同步群组信息
 */
public class GroupSyncBean {
    /**
     * 0 is the default, so an unset group reads as valid.
     */
    int status = 0;// 群是否有效0有效1无效
    int main_id;// 主键
    int owner_id;// 群主id
    int friend_id;// 群聊id
    int type_id;// 版本标号
    /**
     * Starts empty rather than null, so getGroup_name returns a non-null value until it is set to
     * null.
     */
    String group_name= "";// 群名
    long create_time;// 创建时间
    String relate_file;// 群主品牌
    String user_tag_img;// 群主标签
    /**
     * Starts at -1, so a fee that was never set reads as an account not yet reviewed rather than
     * as free.
     */
    int sf_price = -1;// 咨询费，-1 代表账户未审核
    String desc;// 群描述

    public int getMain_id() {
        return main_id;
    }

    public void setMain_id(int main_id) {
        this.main_id = main_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public String getUser_tag_img() {
        return user_tag_img;
    }

    public void setUser_tag_img(String user_tag_img) {
        this.user_tag_img = user_tag_img;
    }

    public int getSf_price() {
        return sf_price;
    }

    public void setSf_price(int sf_price) {
        this.sf_price = sf_price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUser_tag() {
        return user_tag;
    }

    public void setUser_tag(String user_tag) {
        this.user_tag = user_tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Declared after the accessors but is an ordinary field like the others, null until set.
     */
    String user_tag ;// user_tag_img不为空，传递文字群主标签


}
