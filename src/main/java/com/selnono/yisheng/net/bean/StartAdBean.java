/*
 * Request bean for the start-up ad that adds a user type and a resolution sign to BasePostBean.
 */
package com.selnono.yisheng.net.bean;

public class StartAdBean extends BasePostBean {
    /**
     * 1=老用户  2=新用户
     */
    private int type = 2;
    private int resolut_sign;//	分辨率标识

    public int getResolut_sign() {
        return resolut_sign;
    }

    public void setResolut_sign(int resolut_sign) {
        this.resolut_sign = resolut_sign;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
