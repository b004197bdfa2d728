/*
 * Describes one questionnaire: its id, owning doctor, texts, creation time and questions; it has
 * no base class, so it carries none of the BasePostBean fields.
 */
package com.selnono.yisheng.net.bean.saq;

import com.selnono.yisheng.domain.Question;
import java.util.List;

/**
 * A questionnaire with its questions, as sent to a patient or read from the server.
 */
public class SaqSendBean {

    /**
     * Both ids are ints that read as 0 when unset.
     */
    private int issue_id;
    private int doctor_id;
    private String title;
    private String description;
    /**
     * question_id is one String, while question_array holds the Question objects; the class does
     * not keep the two in step.
     */
    private String question_id;
    /**
     * create_time is a long that stays 0 until set.
     */
    private long create_time;
    private List<Question> question_array;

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

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public List<Question> getQuestion_array() {
        return question_array;
    }

    public void setQuestion_array(List<Question> question_array) {
        this.question_array = question_array;
    }
}
