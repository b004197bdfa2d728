/*
 * Plain mutable holder for a weight range, three per-phase values and an id; getMgDetail sets only
 * the three phase values and leaves the rest 0.
 */
package com.selnono.yisheng.utils.xlttools;

public class mg_mebs {

    /**
     * 最小体重
     */
    public float min_weight;
    /**
     * 最大体重
     */
    public float max_weight;
    /**
     * 术前
     */
    public float before_surgery;
    /**
     * 术中
     */
    public float middle_surgery;
    /**
     * 术后
     */
    public float later_surgery;

    /**
     * 主键
     */
    public int main_id;

}
