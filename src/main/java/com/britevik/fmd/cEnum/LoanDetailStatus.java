/*
 * Maps the loans list's two shown states onto LoanStatus numbers, so Status_Audit carries 1 and
 * Status_Passed carries 2.
 */
package com.britevik.fmd.cEnum;

/** A loan's status in the loans list: the same numbers as LoanStatus. */
public enum LoanDetailStatus {
    Status_Audit(LoanStatus.Applying.getVal()), Status_Passed(LoanStatus.Advanceing.getVal());

    private final int val;

    LoanDetailStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
