/*
 * A plain data holder for one answer to one question of a questionnaire, with a getter and setter
 * per field and no logic of its own. issue_id and question_id tie it to an Issue and a Question,
 * while main_id identifies the local row.
 */
package com.selnono.yisheng.domain;

/**
 * One answer of a patient (or of the doctor) to one question of a questionnaire.
 */
public class Answer {

    private int main_id; // local row id
    /**
     * Matches Issue.issue_id of the questionnaire the answer belongs to.
     */
    private int issue_id;
    /**
     * Matches Question.question_id, which is how an answer is paired with its question.
     */
    private int question_id;
    private int patient_id;
    private String user_name;
    private String answer;
    /**
     * Held as a long number, the same type the other domain classes use for create_time.
     */
    private long create_time;
    private int user_type;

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

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }
}
