/*
 * Request body for group sync. It holds two pairs of parallel id and version lists, one pair for
 * created groups and one for protected groups, plus the user id, user type and token. It does not
 * extend BasePostBean, so it carries its own identity fields. The lists start empty, and each
 * setter replaces the list reference with the caller's list without copying it.
 */
package com.selnono.yisheng.net.bean.group;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步群组信息
 */
public class GroupSyncPost  {

    /**
     * Each id list pairs with the version list after it; this class does not check that their
     * lengths match.
     */
    private List<Integer> d_id_list = new ArrayList<>();//	Array	是    创建群id
    private List<Integer> d_ver_list = new ArrayList<>();//	Array	是    版本号
    private List<Integer> p_id_list = new ArrayList<>();//	Array	是    保护群id
    private List<Integer> p_ver_list = new ArrayList<>();//	Array	是    版本号

    /**
     * 用户id：医生id or 用户id
     */
    private int user_id;

    /**
     * 用户类型：1 医生 2 用户
     */
    private int user_type = 1;
    /**
     * 用户token
     */
    private String token;


    public List<Integer> getD_id_list() {
        return d_id_list;
    }

    public void setD_id_list(List<Integer> d_id_list) {
        this.d_id_list = d_id_list;
    }

    public List<Integer> getD_ver_list() {
        return d_ver_list;
    }

    public void setD_ver_list(List<Integer> d_ver_list) {
        this.d_ver_list = d_ver_list;
    }

    public List<Integer> getP_id_list() {
        return p_id_list;
    }

    public void setP_id_list(List<Integer> p_id_list) {
        this.p_id_list = p_id_list;
    }

    public List<Integer> getP_ver_list() {
        return p_ver_list;
    }

    public void setP_ver_list(List<Integer> p_ver_list) {
        this.p_ver_list = p_ver_list;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
