/*
 * Holds the fields of one referral application on top of BasePostBean: its id, text contents, a
 * doctor id and a patient id, a related file string, an int condition and a refusal reason. Every
 * field is set and read only through its own plain getter and setter, with no validation.
 */
package com.selnono.yisheng.net.bean.referral;

import com.selnono.yisheng.net.bean.BasePostBean;

public class ReferralApply extends BasePostBean {

    private int refer_apply_id;
    /**
     * The String fields contents, relate_file and refusal_reason start at null until set.
     */
    private String contents;
    private int doc_id;
    private int pat_id;
    private String relate_file;
    /**
     * Starts at 0 until set; this class does not define what each number means.
     */
    private int condition;
    private String refusal_reason;

    public int getRefer_apply_id() {
        return refer_apply_id;
    }

    public void setRefer_apply_id(int refer_apply_id) {
        this.refer_apply_id = refer_apply_id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(int doc_id) {
        this.doc_id = doc_id;
    }

    public int getPat_id() {
        return pat_id;
    }

    public void setPat_id(int pat_id) {
        this.pat_id = pat_id;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getRefusal_reason() {
        return refusal_reason;
    }

    public void setRefusal_reason(String refusal_reason) {
        this.refusal_reason = refusal_reason;
    }
}
