/*
 * Holds a single Issue and the list of its Question objects, both null until set; unlike
 * SaqSyncBack, issue here is one object, not a list.
 */
package com.selnono.yisheng.net.bean.saq;

import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.Question;
import java.util.List;

/**
 * Reply of issue/submit_issue: the new questionnaire and its questions.
 */
public class SaqIssueBack {

    private Issue issue;
    private List<Question> question;

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public List<Question> getQuestion() {
        return question;
    }

    public void setQuestion(List<Question> question) {
        this.question = question;
    }
}
