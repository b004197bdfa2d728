/*
 * Carries one referral-accepting doctor as plain fields with getters and setters. It holds display
 * text only and does no checks, so every String may be null when the source leaves it out.
 */
package com.selnono.yisheng.domain.referral;

/**
 * A doctor who accepts referrals, with his referral notice.
 */
public class BaseReferralDoc {

    /**
     * A primitive int, so an absent id reads as 0 rather than null.
     */
    private int doctor_id;
    private String real_name;
    private String logo;
    private String hospital;
    private String department;
    private String title;
    /**
     * Notice text for this doctor, the counterpart of SelfReferral.contents for other doctors.
     */
    private String contents;
    /**
     * Held as a String, not a number, so any percentage arithmetic must parse it first.
     */
    private String refer_proportion;

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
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

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getRefer_proportion() {
        return refer_proportion;
    }

    public void setRefer_proportion(String refer_proportion) {
        this.refer_proportion = refer_proportion;
    }
}
