package com.selnono.yisheng.utils.xlttools;

/**
 * Inputs to CrusadeCalcuate. When sex is 0, 8 points are added and clearance is scaled by 0.85.
 */
public class tjncal_mebs {
    public float xxbrj;
    /**
     * 单位：mg/dl
     * 肌酐清除率 = (140 -age) * weight / (72 * mgdl ) *0.85 ( if female.)
     */
    public float mgdl;
    /**
     * 体重
     */
    public float weight;
    public float xl;
    /**
     * 收缩压
     */
    public float hg;
    /**
     * 年龄
     */
    public int age;
    /**
     * 是否有心力衰竭
     */
    public boolean isheartfail;
    /**
     * 是否有外周血管疾病
     */
    public boolean ispvd;
    /**
     * 是否有糖尿病
     */
    public boolean isdiabetes;
    /**
     * 1:男  0：女
     */
    public int sex;


}
