/*
 * Holds the title, description and questions of a questionnaire to be created; its reply is read
 * into SaqIssueBack.
 */
package com.selnono.yisheng.net.bean.saq;

import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.net.bean.BasePostBean;
import java.util.List;

/**
 * Request of issue/submit_issue.
 */
public class SaqIssueSubmit extends BasePostBean {

    private String title;
    private String description;
    /**
     * The list reference is stored as given, not copied.
     */
    private List<Question> question_list;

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

    public List<Question> getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(List<Question> question_list) {
        this.question_list = question_list;
    }
}
