/*
 * Request bean for a system event, made only of public fields, with no accessors. The type field
 * starts at 2, the new-user value.
 */
package com.selnono.yisheng.net.bean;

public class SysEventBean extends BasePostBean {

    /**
     * 1=老用户  2=新用户
     */
    public int type = 2;
    /**
     * 设备名称
     */
    public String device_name;
    /**
     * 安卓版本号
     */
    public String android_version;
    /**
     * app版本号
     */
    public String app_version ;
    /**
     * 分辨率标志
     */
    public int resolut_sign;

}
