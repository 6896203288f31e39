/*
 * Holds one loan of the user's list behind getters only; being Serializable, it can travel in an
 * Intent or a Bundle.
 */
package com.britevik.fmd.model;

import java.io.Serializable;

/** A loan of the user's loans list. */
public class BorrowModel implements Serializable {
    private int ID;
    /**
     * Compared with LoanStatus numbers; the tests also see 5 here after a row's action is
     * confirmed.
     */
    private int loanStatus;
    private int money;
    private String addTime;
    private String statusText;

    public int getID() {
        return ID;
    }

    public int getLoanStatus() {
        return loanStatus;
    }

    public int getMoney() {
        return money;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getStatusText() {
        return statusText;
    }
}
