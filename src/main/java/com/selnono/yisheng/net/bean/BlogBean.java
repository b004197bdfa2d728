/*
 * Holds one doctor blog article as plain private fields, each with a getter and setter and no
 * other logic. Unlike most beans in this package it does not extend BasePostBean. Every int and
 * long starts at 0 and every String at null until a setter runs, so a freshly built instance reads
 * as article 0 by doctor 0.
 */
package com.selnono.yisheng.net.bean;

/**
 * 医生个人博客信息
 */
public class BlogBean {

    private int article_id;//	需要获取的文章id值
    private int doctor_id;//	医生id
    /**
     * Because an int field defaults to 0, an instance whose setter was never called reads as not
     * liked.
     */
    private int like_selected;//	当前用户是否点赞0未点赞，1已点赞
    /**
     * No comment says what this name refers to; it is a free String that stays null until set.
     */
    private String name;
    private String department;
    private String article_title;//	博客标题
    private String front_cover;//	博客图标路径
    private String article_summary;//	博客摘要
    private String article_content;//	博客正文内容
    private String permission;//	访问权限
    /**
     * Starts at 0; nothing here changes it when like_selected changes, so the two are kept in step
     * only by whoever sets them.
     */
    private int like_count;//	被点赞数
    /**
     * Stored as a long with no unit shown; 0 until set.
     */
    private long create_time;//	创建时间

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getLike_selected() {
        return like_selected;
    }

    public void setLike_selected(int like_selected) {
        this.like_selected = like_selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getFront_cover() {
        return front_cover;
    }

    public void setFront_cover(String front_cover) {
        this.front_cover = front_cover;
    }

    public String getArticle_summary() {
        return article_summary;
    }

    public void setArticle_summary(String article_summary) {
        this.article_summary = article_summary;
    }

    public String getArticle_content() {
        return article_content;
    }

    public void setArticle_content(String article_content) {
        this.article_content = article_content;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
