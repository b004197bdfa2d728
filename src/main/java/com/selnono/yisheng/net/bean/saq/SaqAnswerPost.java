/*
 * Pairs an issue id with the list of Answer objects for it; the setter keeps the list reference it
 * is given, so later changes to that list show up here.
 */
package com.selnono.yisheng.net.bean.saq;

import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.net.bean.BasePostBean;
import java.util.List;

/**
 * Request that submits the answers to a system questionnaire.
 */
public class SaqAnswerPost extends BasePostBean {

    private int issue_id;
    private List<Answer> answer_list;

    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public List<Answer> getAnswer_list() {
        return answer_list;
    }

    public void setAnswer_list(List<Answer> answer_list) {
        this.answer_list = answer_list;
    }
}
