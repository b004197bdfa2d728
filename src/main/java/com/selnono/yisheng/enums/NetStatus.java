/*
 * SUCCESS maps to 0, and the two error states map to the negative codes -101 and -102.
 */
package com.selnono.yisheng.enums;

public enum NetStatus {
    SUCCESS(0),
    NETERROR(-101),
    JSONEXCEPTION(-102);
    private int status;

    private NetStatus(int st) {
        status = st;
    }

    public int getIndex() {
        return status;
    }
}
