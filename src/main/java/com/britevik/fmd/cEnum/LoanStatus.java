/*
 * Gives each loan stage, from no order through repayment, a fixed number from 0 to 3, which getVal
 * reads back.
 */
package com.britevik.fmd.cEnum;

/** The status of the user's loan, as the server numbers it. */
public enum LoanStatus {
    NoOrder(0), Applying(1), Advanceing(2), Repayment(3);

    private final int val;

    LoanStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
