/*
 * Request bean that carries one reason string on top of BasePostBean.
 */
package com.selnono.yisheng.net.bean;

public class LoginOut extends BasePostBean {

    /**
     * 退出原因
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Package-private, so classes in this package can also read or write it directly.
     */
    String name;

}
