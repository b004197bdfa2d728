/*
 * Response bean that extends BaseError with two int counts, letter_num and estimate_num, each left
 * at 0 when not set.
 */
package com.selnono.yisheng.net.bean;

public class InitCallBack extends BaseError {
    private int letter_num;
    private int estimate_num;

    public int getEstimate_num() {
        return estimate_num;
    }

    public void setEstimate_num(int estimate_num) {
        this.estimate_num = estimate_num;
    }

    public int getLetter_num() {
        return letter_num;
    }

    public void setLetter_num(int letter_num) {
        this.letter_num = letter_num;
    }


}
