/*
 * Carries the user's own referral notice text and a status code as two plain fields.
 */
package com.selnono.yisheng.domain.referral;

/**
 * My own referral notice and its status.
 */
public class SelfReferral {

    private String contents;
    /**
     * A bare int with no meaning mapped here; it reads as 0 if never set.
     */
    private int status;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
