/*
 * A plain data holder for one questionnaire, with a getter and setter per field and no logic.
 * main_id is the local row id and issue_id the questionnaire's own id, which Answer.issue_id
 * refers to.
 */
package com.selnono.yisheng.domain;

/**
 * A questionnaire; question_id lists the ids of its questions.
 */
public class Issue {

    private int main_id; // local row id
    private int issue_id;
    private int doctor_id;
    private String title;
    private String description;
    /**
     * A String holding several question ids, unlike the int Question.question_id; this class
     * neither splits nor checks its format.
     */
    private String question_id;
    private int status;
    private long create_time;

    public int getMain_id() {
        return main_id;
    }

    public void setMain_id(int main_id) {
        this.main_id = main_id;
    }

    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
