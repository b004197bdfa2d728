/*
 * Holder for one record that pairs a sending id with a receiving id and carries names, department,
 * title, logo, content text, a file string and a patient id. Each field has a getter and setter
 * that store and return the value unchanged. On a new object every string is null and every int is
 * 0. That differs from ClientPerson and DocPerson, where most strings start as empty text, so
 * readers here must handle null.
 */
package com.selnono.yisheng.domain.referral;

public class ReferralDetail {

    private String doc_name;
    private String department;
    private String title;
    private String logo;
    /**
     * is_receive is an int rather than a boolean, so any value the caller stores is kept. This
     * class gives no meaning to particular values.
     */
    private int is_receive;
    private String contents;
    private int recv_doc_id;
    private int send_doc_id;
    private String real_name;
    /**
     * Held as a single string, the same type as relate_file in ActionRelateFileEntity, DocPerson
     * and MDGroups, and never parsed here.
     */
    private String relate_file;
    private int patient_id;

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getRecv_doc_id() {
        return recv_doc_id;
    }

    public void setRecv_doc_id(int recv_doc_id) {
        this.recv_doc_id = recv_doc_id;
    }

    public int getSend_doc_id() {
        return send_doc_id;
    }

    public void setSend_doc_id(int send_doc_id) {
        this.send_doc_id = send_doc_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }
}
