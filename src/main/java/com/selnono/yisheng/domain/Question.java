/*
 * A plain data holder for one questionnaire question, with a getter and setter per field.
 * question_type is a plain int and cand_item raw JSON text; both are stored as given and
 * interpreted elsewhere.
 */
package com.selnono.yisheng.domain;

/**
 * One question of a questionnaire (question_type: QuestionTypeEnum; cand_item a JSON array text).
 */
public class Question {

    private int main_id; // local row id
    private int question_id;
    private int question_type;
    private String title;
    private String cand_item;

    public int getMain_id() {
        return main_id;
    }

    public void setMain_id(int main_id) {
        this.main_id = main_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCand_item() {
        return cand_item;
    }

    public void setCand_item(String cand_item) {
        this.cand_item = cand_item;
    }
}
