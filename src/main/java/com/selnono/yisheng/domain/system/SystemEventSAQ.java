/*
 * Carries one questionnaire offer as plain fields: an id plus a title and body text for display.
 */
package com.selnono.yisheng.domain.system;

/**
 * A system questionnaire offered to the doctor.
 */
public class SystemEventSAQ {

    /**
     * A primitive int, so an unset id reads as 0; this is the value to send back when the
     * questionnaire is opened.
     */
    private int issue_id;
    private String description_title;
    private String description;

    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public String getDescription_title() {
        return description_title;
    }

    public void setDescription_title(String description_title) {
        this.description_title = description_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
