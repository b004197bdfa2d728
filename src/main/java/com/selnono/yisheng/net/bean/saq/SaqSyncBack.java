/*
 * Brings back three separate lists, of issues, questions and answers, each null when a reply
 * leaves it out; the class does not link answers to their questions, so any matching is left to
 * the caller.
 */
package com.selnono.yisheng.net.bean.saq;

import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.Question;
import java.util.List;

/**
 * Reply of issue/download_issue.
 */
public class SaqSyncBack {

    private List<Issue> issue;
    private List<Question> question;
    private List<Answer> answer;

    public List<Issue> getIssue() {
        return issue;
    }

    public void setIssue(List<Issue> issue) {
        this.issue = issue;
    }

    public List<Question> getQuestion() {
        return question;
    }

    public void setQuestion(List<Question> question) {
        this.question = question;
    }

    public List<Answer> getAnswer() {
        return answer;
    }

    public void setAnswer(List<Answer> answer) {
        this.answer = answer;
    }
}
