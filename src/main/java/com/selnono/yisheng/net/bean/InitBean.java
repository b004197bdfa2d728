/*
 * Request bean for app start-up that adds device, version and resolution details and three long
 * dates to BasePostBean. Most fields are public and also have accessors, so direct writes and
 * setter calls change the same value. The ints and longs start at 0 except mobile_type, which
 * starts at 2.
 */
package com.selnono.yisheng.net.bean;

public class InitBean extends BasePostBean {


    /**
     * 1=Android  2=Ios
     */
    public int mobile_type = 2;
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
    /**
     * These three dates are longs with no unit shown; each stays 0 until its setter runs.
     */
    private long group_begin_date;
    private long system_begin_date;
    private long login_begin_date;

    public long getGroup_begin_date() {
        return group_begin_date;
    }

    public void setGroup_begin_date(long group_begin_date) {
        this.group_begin_date = group_begin_date;
    }

    public long getSystem_begin_date() {
        return system_begin_date;
    }

    public void setSystem_begin_date(long system_begin_date) {
        this.system_begin_date = system_begin_date;
    }

    public long getLogin_begin_date() {
        return login_begin_date;
    }

    public void setLogin_begin_date(long login_begin_date) {
        this.login_begin_date = login_begin_date;
    }

    public int getResolut_sign() {
        return resolut_sign;
    }

    public void setResolut_sign(int resolut_sign) {
        this.resolut_sign = resolut_sign;
    }




    /**
     * Returns 2 unless the field or setter was changed.
     */
    public int getMobile_type() {
        return mobile_type;
    }

    public void setMobile_type(int mobile_type) {
        this.mobile_type = mobile_type;
    }

    /**
     * Overrides the BasePostBean accessor so that reads come from this class's public app_version
     * field.
     */
    @Override
    public String getApp_version() {
        return app_version;
    }

    /**
     * Writes this class's app_version field, so getApp_version here returns the value set.
     */
    @Override
    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }
}
