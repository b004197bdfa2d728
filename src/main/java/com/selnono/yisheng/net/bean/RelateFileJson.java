/*
 * Holds the doctor's image references grouped by kind as plain fields. Any of the groups may be
 * null when the JSON leaves it out.
 */
package com.selnono.yisheng.net.bean;

import java.util.List;

/**
 * The doctor's images (md5s) kept in DocPerson.relate_file.
 */
public class RelateFileJson {

    /**
     * The first three groups are arrays, so their sizes are fixed once set.
     */
    private String[] header_icon;
    private String[] license;
    private String[] certificate;
    /**
     * Unlike the other three groups this is a List, so it can grow after it is set.
     */
    private List<String> work_card;

    public String[] getHeader_icon() {
        return header_icon;
    }

    public void setHeader_icon(String[] header_icon) {
        this.header_icon = header_icon;
    }

    public String[] getLicense() {
        return license;
    }

    public void setLicense(String[] license) {
        this.license = license;
    }

    public String[] getCertificate() {
        return certificate;
    }

    public void setCertificate(String[] certificate) {
        this.certificate = certificate;
    }

    public List<String> getWork_card() {
        return work_card;
    }

    public void setWork_card(List<String> work_card) {
        this.work_card = work_card;
    }
}
