/*
 * Request bean selecting an account by id plus a long condition value, on top of BasePostBean.
 */
package com.selnono.yisheng.net.bean;

public class GetMyBankCar extends BasePostBean {

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    /**
     * 1主账户  2收益账户
     */
    private int account_id;

    public long getCondition() {
        return condition;
    }

    public void setCondition(long condition) {
        this.condition = condition;
    }

    /**
     * No meaning is documented for this value; it is 0 until set.
     */
    private long condition;
}
